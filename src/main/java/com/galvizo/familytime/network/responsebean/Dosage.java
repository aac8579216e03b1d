package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;

/**
 * One medicine of a medicine record, as saved in its dosage JSON array.
 */
public class Dosage implements Serializable {
    private String name;
    private String dosage;

    public String getDosage() {
        return dosage;
    }

    public String getName() {
        return name;
    }
}
