package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;

/**
 * Count and score of one kind of record. The field names are the JSON keys.
 */
public class CommonResult implements Serializable {
    private int tid;
    private int count;
    private int score;

    public int getCount() {
        return count;
    }

    public int getScore() {
        return score;
    }

    public int getTid() {
        return tid;
    }
}
