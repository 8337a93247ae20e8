package com.obvelin.tv.models.settings;

import java.io.Serializable;

/**
 * Analytics grouping of a screen: ContentGroup is the group number appended to "contentGroup",
 * SourceSpec its value. Serializable because PostType holds it.
 */
public class AnalyticsSettings implements Serializable {
    public String ContentGroup;
    public String SourceSpec;

    public AnalyticsSettings(String contentGroup, String sourceSpec) {
        ContentGroup = contentGroup;
        SourceSpec = sourceSpec;
    }
}
