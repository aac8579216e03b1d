package com.galvizo.familytime.base;

import com.galvizo.familytime.fragment.RecordFragment;
import com.galvizo.familytime.fragment.TodoFragment;
import com.galvizo.familytime.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class TabFragmentFactory {

    private static BaseFragment currentFragment;
    private static Map<Integer, BaseFragment> fragmentCache = new HashMap<>();

    /**
     * Any state other than 0 or 1 leaves currentFragment untouched and returns the previous
     * result, which is null before the first valid call.
     */
    public static BaseFragment getFragment(int state) {

        switch (state) {
            case 0:
                if (fragmentCache.get(0) == null) {
                    currentFragment = new RecordFragment();
                    fragmentCache.put(0, currentFragment);
                } else {
                    currentFragment = fragmentCache.get(0);
                }
                break;
            case 1:
                if (fragmentCache.get(1) == null) {
                    currentFragment = new TodoFragment();
                    fragmentCache.put(1, currentFragment);
                } else {
                    currentFragment = fragmentCache.get(1);
                }
                break;

        }
        return currentFragment;
    }

    /**
     * A shown tab (one the system restored with a recreated Home included) takes its place in the
     * cache, so setContent reaches the list on screen.
     */
    public static void onAttached(int state, BaseFragment fragment) {
        fragmentCache.put(state, fragment);
    }

    public static void setContent(int state, String date) {
        switch (state) {
            case 0:
                if (fragmentCache.get(state) != null) {
                    ((RecordFragment)fragmentCache.get(state)).selectDate(date);
                    LogUtils.log("not null");
                }else {
                    LogUtils.log("null");
                    RecordFragment recordFragment = new RecordFragment();
                    recordFragment.selectDate(date);
                }
                break;
            default:
                if (fragmentCache.get(state) != null) {
                    ((TodoFragment)fragmentCache.get(state)).selectDate(date);
                }else {
                    TodoFragment todoFragment = new TodoFragment();
                    todoFragment.selectDate(date);
                }
                break;
        }

    }
}
