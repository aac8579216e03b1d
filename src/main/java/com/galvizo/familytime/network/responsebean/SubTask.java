/*
 * Serializable task entry with a title, an int is_done flag and three int ids.
 */
package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;

public class SubTask implements Serializable {

    /**
     * Sets only title and is_done; baby_id, user_id and id stay 0 until their setters run. There
     * is no no-argument constructor, so every instance needs both values.
     */
    public SubTask(String title, int is_done) {
        this.title = title;
        this.is_done = is_done;
    }

    private int baby_id;
    private int is_done;
    private int user_id;
    private String title;
    private int id;

    public int getBaby_id() {
        return baby_id;
    }

    public int getId() {
        return id;
    }

    public int getIs_done() {
        return is_done;
    }

    public String getTitle() {
        return title;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setBaby_id(int baby_id) {
        this.baby_id = baby_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_done(int is_done) {
        this.is_done = is_done;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
