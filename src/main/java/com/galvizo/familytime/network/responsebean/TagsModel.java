package com.galvizo.familytime.network.responsebean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One calendar tag: a day and the kind of record on it. Stored by TagsDao; the field names are
 * the JSON keys and the column names.
 */
@DatabaseTable(tableName = "tags")
public class TagsModel implements Serializable {
    @DatabaseField(id = true)
    private int id;
    /**
     * "yyyy-MM-dd".
     */
    @DatabaseField
    private String date;
    /**
     * "normal", "sick" or "todo".
     */
    @DatabaseField
    private String type;

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }
}
