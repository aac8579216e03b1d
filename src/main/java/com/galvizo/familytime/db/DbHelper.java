/*
 * ORMLite open helper for family.db with the baby and tags tables; one shared instance comes from
 * getInstance, and a version change wipes both tables.
 */
package com.galvizo.familytime.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galvizo.familytime.network.responsebean.BabyResponse;
import com.galvizo.familytime.network.responsebean.TagsModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库管理类，通过调用 @DbHelper.getInstance(this) 实例化
 */
public class DbHelper extends OrmLiteSqliteOpenHelper {

    public static final String DBNAME = "family.db";
    /**
     * Raising this number runs onUpgrade on existing installs, which drops and recreates both
     * tables, so every stored row is lost; for example, an install at version 3 opening version 4
     * gets empty tables.
     */
    public static final int DB_VERSION = 4;

    public DbHelper(Context context) {
        super(context, DBNAME, null, DB_VERSION);
    }

    private static DbHelper dbHelper = null;

    /**
     * Double-checked locking builds one helper; the context from the first call is the one kept,
     * and App supplies the Application.
     */
    public static DbHelper getInstance(Context context) {
        if (dbHelper == null) {
            synchronized (DbHelper.class) {
                if (dbHelper == null)
                    dbHelper = new DbHelper(context);
            }
        }
        return dbHelper;
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // 创建数据表
            TableUtils.createTable(connectionSource, BabyResponse.class);
            TableUtils.createTable(connectionSource, TagsModel.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // 删除再创建
            TableUtils.dropTable(connectionSource, BabyResponse.class, true);
            TableUtils.dropTable(connectionSource, TagsModel.class, true);

            onCreate(database, connectionSource);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
