package com.galvizo.familytime.listener;

/**
 * A signal with no arguments.
 */
public interface VoidCallback {
    void run();
}
