/*
 * Declares an empty public class with no fields or methods.
 */
package com.obvelin.tv.utils;

public class LyngroAnalytica {
}
