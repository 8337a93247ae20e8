/*
 * Two colour variants; the constants carry no data.
 */
package com.obvelin.tv.enums;

public enum ColorType {
    Dark,
    Light
}
