/*
 * Fixed set of five action type constants, with no state or behavior.
 */
package com.obvelin.tv.enums;

public enum ActionType {
    PLAYLIST,
    PLAYSERIES,
    DETAILS,
    DETAILS_TABS,
    PLAYPEERS
}
