package com.obvelin.tv.models.settings;

/**
 * Social links of the organisation, shown by SocialIcons.
 */
public class OrganizationInfo {
    public String youtube;
    public String facebook;
    public String twitter;
}
