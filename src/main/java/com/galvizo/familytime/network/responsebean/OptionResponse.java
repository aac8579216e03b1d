package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;

/**
 * One change to a todo: who did what, and how long ago.
 */
public class OptionResponse implements Serializable {
    private String content;
    /**
     * Seconds since the change.
     */
    private long time_passed;

    public String getContent() {
        return content;
    }

    public long getTime_passed() {
        return time_passed;
    }
}
