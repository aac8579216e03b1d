/*
 * Serializable bean for a user profile, where every field is private and reached only through its
 * own getter and setter. It holds identity fields such as name, mobile, role and avatar, a baby id
 * and a device id, and a list of Honor items. It also holds overall, last-week and this-week
 * WeekResult breakdowns alongside matching scores and rankings.
 */
package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;
import java.util.List;

public class UserInfoResponse implements Serializable {
    /**
     * all_result, last_week_result and this_week_result share the WeekResult shape, so each holds
     * the same six CommonResult categories; each is null until set.
     */
    private WeekResult all_result;
    private String avatar;
    /**
     * baby_id and device_id are ints, so they read as 0 when absent.
     */
    private int baby_id;
    /**
     * Timestamps are kept as raw strings; comparing or formatting them needs parsing by the
     * caller.
     */
    private String created_at;
    private int device_id;
    /**
     * getHonor returns this list itself, not a copy, so edits through it change this object.
     */
    private List<Honor> honor;
    private int id;
    /**
     * Ranking and score ints default to 0, so an unset value cannot be told apart from a real 0.
     */
    private int last_week_ranking;
    private WeekResult last_week_result;
    private int last_week_score;
    private int level;
    /**
     * mobile and wechat are plain strings with no format check in this class.
     */
    private String mobile;
    private String name;
    private String role;
    private int score;
    private int this_week_ranking;
    private WeekResult this_week_result;
    private String title;
    private String updated_at;
    private String wechat;
    /**
     * week_score sits beside score and last_week_score as a separate value; none is derived from
     * another here.
     */
    private int week_score;

    public WeekResult getAll_result() {
        return all_result;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getBaby_id() {
        return baby_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getDevice_id() {
        return device_id;
    }

    public List<Honor> getHonor() {
        return honor;
    }

    public int getId() {
        return id;
    }

    public int getLast_week_ranking() {
        return last_week_ranking;
    }

    public WeekResult getLast_week_result() {
        return last_week_result;
    }

    public int getLast_week_score() {
        return last_week_score;
    }

    public int getLevel() {
        return level;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public int getScore() {
        return score;
    }

    public int getThis_week_ranking() {
        return this_week_ranking;
    }

    public WeekResult getThis_week_result() {
        return this_week_result;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getWechat() {
        return wechat;
    }

    public int getWeek_score() {
        return week_score;
    }

    public void setAll_result(WeekResult all_result) {
        this.all_result = all_result;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBaby_id(int baby_id) {
        this.baby_id = baby_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public void setHonor(List<Honor> honor) {
        this.honor = honor;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLast_week_ranking(int last_week_ranking) {
        this.last_week_ranking = last_week_ranking;
    }

    public void setLast_week_result(WeekResult last_week_result) {
        this.last_week_result = last_week_result;
    }

    public void setLast_week_score(int last_week_score) {
        this.last_week_score = last_week_score;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setThis_week_ranking(int this_week_ranking) {
        this.this_week_ranking = this_week_ranking;
    }

    public void setThis_week_result(WeekResult this_week_result) {
        this.this_week_result = this_week_result;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public void setWeek_score(int week_score) {
        this.week_score = week_score;
    }
}
