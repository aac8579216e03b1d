package com.galvizo.familytime.network.responsebean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The baby's profile, as the server sends it and as BabyDao stores it. The field names are the
 * JSON keys and the column names.
 */
@DatabaseTable(tableName = "baby")
public class BabyResponse implements Serializable {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    /**
     * "yyyy-MM-dd".
     */
    @DatabaseField
    private String birthday;
    /**
     * "m" or "f".
     */
    @DatabaseField
    private String gender;
    /**
     * "father" or "mother".
     */
    @DatabaseField
    private String role;

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }
}
