package com.obvelin.tv.enums;

/**
 * Returned by the load and post helpers: NO_NETWORK when nothing was sent, RUNNING when the call
 * was queued.
 */
public enum LoadDataResult {
    NO_NETWORK,
    RUNNING
}
