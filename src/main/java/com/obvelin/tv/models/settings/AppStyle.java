package com.obvelin.tv.models.settings;

/**
 * Type of AppSettings.Styling. No member of it is read anywhere, so it declares no fields and Gson
 * skips the JSON content.
 */
public class AppStyle {
}
