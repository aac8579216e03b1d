package com.galvizo.familytime.network.responsebean;

import java.io.Serializable;

/**
 * An upload token for the file store.
 */
public class QNToken implements Serializable {
    private String token;

    public String getToken() {
        return token;
    }
}
