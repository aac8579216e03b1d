/*
 * Serializable bean pairing a type string with a boolean is_exit flag.
 */
package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;

public class IsExistResponse implements Serializable {
    private String type;
    private boolean is_exit;

    public String getType() {
        return type;
    }

    /**
     * The getter takes the field's own name, is_exit(); it returns false until set.
     */
    public boolean is_exit() {
        return is_exit;
    }

    public void setIs_exit(boolean is_exit) {
        this.is_exit = is_exit;
    }

    public void setType(String type) {
        this.type = type;
    }
}
