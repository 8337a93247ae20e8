/*
 * Fixed set of eight layout type constants, with no state or behavior.
 */
package com.obvelin.tv.enums;

public enum LayoutType {
    VerticalList,
    HorizontalList,
    HorizontalGrid,
    VerticalGrid,
    VerticalCarousel,
    HorizontalCarousel,
    SliderBig,
    Menu
}
