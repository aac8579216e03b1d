/*
 * Serializable bean for one record's details, exposed through plain getters and setters. It holds
 * name, dosage, amount, behavior, title and start and end times as strings, an int is_done flag,
 * and a list of SubTask entries.
 */
package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;
import java.util.List;

public class RecordItemDataInfo implements Serializable {
    private String name;
    private String dosage;
    private String amount;
    private String behavior;
    /**
     * Start and end times are kept as strings; no ordering between them is checked here.
     */
    private String start_time;
    private String end_time;
    private String title;
    /**
     * is_done is an int rather than a boolean, matching SubTask.is_done; it is 0 until set.
     */
    private int is_done;

    private List<SubTask> subtasks;
    public String getAmount() {
        return amount;
    }

    public String getBehavior() {
        return behavior;
    }

    public String getDosage() {
        return dosage;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getIs_done() {
        return is_done;
    }

    public String getName() {
        return name;
    }

    public String getStart_time() {
        return start_time;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object;
     * null if never set.
     */
    public List<SubTask> getSubtasks() {
        return subtasks;
    }

    public String getTitle() {
        return title;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setIs_done(int is_done) {
        this.is_done = is_done;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setSubtasks(List<SubTask> subtasks) {
        this.subtasks = subtasks;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
