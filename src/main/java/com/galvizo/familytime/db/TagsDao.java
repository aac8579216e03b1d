/*
 * Stores and queries tags through an ORMLite DAO built lazily from the DbHelper singleton; SQL
 * failures are printed and end in null results.
 */
package com.galvizo.familytime.db;

import com.galvizo.familytime.base.App;
import com.galvizo.familytime.network.responsebean.TagsModel;
import com.galvizo.familytime.util.LogUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class TagsDao {

    private static Dao<TagsModel, Integer> tagsDao;

    private static Dao<TagsModel, Integer> getDao() {
        try {
            if (tagsDao == null) {
                tagsDao = DbHelper.getInstance(App.getAppContext()).getDao(TagsModel.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tagsDao;
    }

    public static void saveTag(TagsModel tag) {
        try {
            // createIfNotExists inserts only when no row with the tag's id exists, so saving a
            // known tag again leaves the stored row unchanged.
            getDao().createIfNotExists(tag);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.log(e.getMessage());
        }
    }

    /**
     * saveTag handles SQL errors per tag; this outer catch only sees other exceptions, such as
     * from a null list, and then stops the loop.
     */
    public static void saveTags(List<TagsModel> tags){
        try {
            for (TagsModel tag : tags){
                saveTag(tag);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static List<TagsModel> queryByDate(String date) {
        List<TagsModel> tags = null;
        try {
            // Exact match on the date column; null if the query fails.
            tags = getDao().queryBuilder().where().eq("date", date).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tags;
    }

    public static void deleteAll(){
        try {
            // Loads every row and deletes them as one collection; an empty table deletes nothing.
            getDao().delete(getDao().queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
