/*
 * Holds per-widget view options as raw strings and converts action and colorMode into enum values.
 * Missing or unrecognized strings fall back to default values.
 */
package com.obvelin.tv.models.widget;

import com.obvelin.tv.enums.ActionType;
import com.obvelin.tv.enums.ColorType;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;

public class ViewOptions implements Serializable {
    public String coverimage;
    public String action;
    public String colorMode;
    public String itembackground;
    public String cropsize;

    /**
     * The action is compared ignoring case, so "PlayList" gives PLAYLIST. An absent or unlisted
     * value such as "play" falls through to DETAILS.
     */
    public ActionType getActionType() {
        if (Utils.exists(action)) {
            if (action.equalsIgnoreCase("playlist"))
                return ActionType.PLAYLIST;
            else if (action.equalsIgnoreCase("playpeers"))
                return ActionType.PLAYPEERS;
            else if (action.equalsIgnoreCase("playseries"))
                return ActionType.PLAYSERIES;
            else if (action.equalsIgnoreCase("detailstab"))
                return ActionType.DETAILS_TABS;
        }
        return ActionType.DETAILS;
    }

    public ColorType getColor() {
        // Only "dark", in any case, gives Dark. A null or any other colorMode gives Light.
        return (Utils.exists(colorMode) && colorMode.equalsIgnoreCase("dark"))?ColorType.Dark:ColorType.Light;
    }
}
