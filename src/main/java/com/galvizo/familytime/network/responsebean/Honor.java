package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;

/**
 * One honor: the record kind, the user's place for it and its label.
 */
public class Honor implements Serializable {
    /**
     * The record kind's number as a string, e.g. "5".
     */
    private String type;
    private int ranking;
    private String label;

    public String getLabel() {
        return label;
    }

    public int getRanking() {
        return ranking;
    }

    public String getType() {
        return type;
    }
}
