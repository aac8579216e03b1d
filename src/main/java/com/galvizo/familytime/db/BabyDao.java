/*
 * Reads and writes the baby record through an ORMLite DAO taken lazily from the DbHelper
 * singleton.
 */
package com.galvizo.familytime.db;

import com.galvizo.familytime.base.App;
import com.galvizo.familytime.network.responsebean.BabyResponse;
import com.galvizo.familytime.util.SpUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class BabyDao {

    private static Dao<BabyResponse, Integer> babyDao;

    /**
     * The DAO is cached after its first success; on SQLException the error is printed, null is
     * returned, and the next call tries again.
     */
    private static Dao<BabyResponse, Integer> getDao() {
        try {
            if (babyDao == null) {
                babyDao = DbHelper.getInstance(App.getAppContext()).getDao(BabyResponse.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return babyDao;
    }

    public static void saveBaby(BabyResponse baby) {
        try {
            // The id goes to the USER_INFO preferences before the database write, so it is kept
            // even if createOrUpdate, which inserts or updates by id, fails.
            SpUtils.putInt(App.getAppContext(), "USER_INFO", "baby_id_key", baby.getId());
            getDao().createOrUpdate(baby);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static BabyResponse getBaby(int id) {
        BabyResponse baby = null;
        try {
            // Null when no row has this id or the query fails.
            baby = getDao().queryBuilder().where().eq("id", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return baby;
    }

}
