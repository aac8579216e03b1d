/*
 * Serializable bean pairing a date string with a list of CommonResult scores.
 */
package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;
import java.util.List;

public class ScoreResponse implements Serializable {
    private String date;
    private List<CommonResult> score;

    public String getDate() {
        return date;
    }

    /**
     * Returns the stored list itself, or null if never set.
     */
    public List<CommonResult> getScore() {
        return score;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setScore(List<CommonResult> score) {
        this.score = score;
    }
}
