package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;

/**
 * The kind of a timeline entry. name is the record's display name.
 */
public class RecordItemType implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
