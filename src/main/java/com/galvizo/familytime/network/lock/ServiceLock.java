package com.galvizo.familytime.network.lock;

/**
 * The shared monitor the services synchronize on while building their singleton.
 */
public final class ServiceLock {

    private ServiceLock() {
    }
}
