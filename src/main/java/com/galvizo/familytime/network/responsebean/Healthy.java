/*
 * Serializable bean holding gender, height, weight, head and milk as strings plus an int week,
 * each read and written through a plain getter and setter.
 */
package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;

public class Healthy implements Serializable {
    public String getGender() {
        return gender;
    }

    public String getHead() {
        return head;
    }

    public String getHeight() {
        return height;
    }

    public String getMilk() {
        return milk;
    }

    /**
     * week defaults to 0 when never set, while the string fields default to null.
     */
    public int getWeek() {
        return week;
    }

    public String getWeight() {
        return weight;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHead(String head) {
        this.head = head;
    }

    /**
     * Height and the other measures are stored as text, so any arithmetic on them needs parsing by
     * the caller.
     */
    public void setHeight(String height) {
        this.height = height;
    }

    public void setMilk(String milk) {
        this.milk = milk;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    private String gender;
    private String height;
    private String weight;
    private String head;
    private String milk;
    private int week;
}
