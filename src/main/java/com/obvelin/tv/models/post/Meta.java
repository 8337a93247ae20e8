/*
 * Gson model of one key/value entry on a post, with order, code, title and icon. Post finds the
 * entry whose key lowercases to map.
 */
package com.obvelin.tv.models.post;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Meta implements Serializable {
    @SerializedName("Key")
    public String Key;
    @SerializedName("Value")
    public String Value;
    @SerializedName("Order")
    public int Order;
    @SerializedName("code")
    public String Code;
    @SerializedName("Title")
    public String Title;
    @SerializedName("Icon")
    public String Icon;
}
