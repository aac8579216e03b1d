package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;

/**
 * One leaderboard entry. The field names are the JSON keys.
 */
public class RankResponse implements Serializable {
    private String avatar;
    private String name;
    private String title;
    /**
     * Null when the user has no honor.
     */
    private Honor honor;
    private int week_score;
    private int last_week_score;

    public String getAvatar() {
        return avatar;
    }

    public Honor getHonor() {
        return honor;
    }

    public int getLast_week_score() {
        return last_week_score;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getWeek_score() {
        return week_score;
    }
}
