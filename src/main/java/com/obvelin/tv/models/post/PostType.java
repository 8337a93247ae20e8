package com.obvelin.tv.models.post;

import com.obvelin.tv.models.settings.AnalyticsSettings;

import java.io.Serializable;

/**
 * The type of a post, e.g. Code "infograph" or "pages". Serializable because Post travels in
 * Intents.
 */
public class PostType implements Serializable {
    public String Code;
    public String Name;
    public AnalyticsSettings SeoSettings;
}
