/*
 * Holds app-wide settings read through Gson, with the JSON key OrganizationInfo mapped onto
 * aboutUs, and builds the engage base URL from EngageConfigs.
 */
package com.obvelin.tv.models.settings;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.models.notification.NotificationTopicItem;
import com.obvelin.tv.utils.Utils;

import java.util.List;

public class AppSettings {

    @SerializedName("OrganizationInfo")
    public OrganizationInfo aboutUs;
    public AppStyle Styling;
    public List<NotificationTopicItem> Topics;
    public EngageConfigs EngageConfigs;

    public Menus Menus;

    /**
     * Returns APIURL with a slash appended only when it lacks one, so "api/v1" becomes "api/v1/".
     * Returns "" when EngageConfigs is null or Utils.exists rejects APIURL.
     */
    public String getEngageUrl(){
        return (EngageConfigs != null && Utils.exists(EngageConfigs.APIURL)) ?
                EngageConfigs.APIURL + (EngageConfigs.APIURL.endsWith("/") ? "" : "/") : "";
    }
}
