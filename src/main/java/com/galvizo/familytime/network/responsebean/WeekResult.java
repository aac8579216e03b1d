package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;

public class WeekResult implements Serializable {
    public CommonResult getDiet() {
        return diet;
    }

    public CommonResult getGrowth() {
        return growth;
    }

    public CommonResult getSick() {
        return sick;
    }

    public CommonResult getSleep() {
        return sleep;
    }

    public CommonResult getStool() {
        return stool;
    }

    public CommonResult getTodo() {
        return todo;
    }

    public void setDiet(CommonResult diet) {
        this.diet = diet;
    }

    public void setGrowth(CommonResult growth) {
        this.growth = growth;
    }

    public void setSick(CommonResult sick) {
        this.sick = sick;
    }

    public void setSleep(CommonResult sleep) {
        this.sleep = sleep;
    }

    public void setStool(CommonResult stool) {
        this.stool = stool;
    }

    public void setTodo(CommonResult todo) {
        this.todo = todo;
    }

    /**
     * Each field is null until set and getters hand it back unchanged, so callers must check
     * before reading into a CommonResult.
     */
    private CommonResult diet;
    private CommonResult growth;
    private CommonResult sick;
    private CommonResult sleep;
    private CommonResult stool;
    private CommonResult todo;
}
