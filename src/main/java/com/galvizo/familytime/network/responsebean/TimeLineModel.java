/*
 * Timeline entry built on BaseModel that pairs an event time, ids, a description and a role list
 * with a nested RecordItemDataInfo payload and a RecordItemType.
 */
package com.galvizo.familytime.network.responsebean;

import com.galvizo.familytime.base.BaseModel;

import java.util.List;

/**
 * Unlike the other beans here it does not declare Serializable itself; whether it is serializable
 * depends on BaseModel.
 */
public class TimeLineModel extends BaseModel {
    private String event_time;
    private int user_id;
    private int id;
    private int tid;
    private String description;
    /**
     * Through data_info an entry also reaches that record's SubTask list, so one TimeLineModel
     * carries the whole nested record.
     */
    private RecordItemDataInfo data_info;
    private RecordItemType type;
    /**
     * getRoles returns this list itself, so edits through it change the entry; null until set.
     */
    private List<String> roles;

    public RecordItemDataInfo getData_info() {
        return data_info;
    }

    public String getDescription() {
        return description;
    }

    public String getEvent_time() {
        return event_time;
    }

    public int getId() {
        return id;
    }

    public List<String> getRoles() {
        return roles;
    }

    public int getTid() {
        return tid;
    }

    public RecordItemType getType() {
        return type;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setData_info(RecordItemDataInfo data_info) {
        this.data_info = data_info;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEvent_time(String event_time) {
        this.event_time = event_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setType(RecordItemType type) {
        this.type = type;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

}
