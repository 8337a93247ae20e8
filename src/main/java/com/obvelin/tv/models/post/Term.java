/*
 * Gson model of a taxonomy term on a post. It builds the Intent that opens MainActivity as a list
 * filtered by this term.
 */
package com.obvelin.tv.models.post;

import android.content.Intent;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;

public class Term implements Serializable {
    @SerializedName("Code")
    public String code;
    @SerializedName("Name")
    public String name;
    @SerializedName("Taxonomy")
    public String taxonomy;
    @SerializedName("IsMain")
    public boolean isMain;

    /**
     * Filters with tags= for a tag term and term= otherwise, and adds &type= only when postType
     * passes Utils.exists. For example, a tag with code news and type video gives
     * posts?tags=news&type=video.
     */
    public Intent getTermClickIntent(String postType) {
        Intent intent = new Intent(MyApp.ACTIVITY, MainActivity.class);
        intent.putExtra("loadDefaultItem", false);
        intent.putExtra("initial_style", "list");
        intent.putExtra("url", "posts?" + (isTag() ? "tags=" : "term=") + code
                    + (Utils.exists(postType) ? "&type=" + postType : ""));
        intent.putExtra("screenName", name);
        return intent;
    }

    public boolean isTag() {
        return Utils.exists(taxonomy) && taxonomy.equals("tags");
    }
}
