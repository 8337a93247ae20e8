/*
 * Renders one sub-post in a list row. loadValues builds a styled HTML page from the post's title
 * and content, cleans the markup with cleanHTML, loads it into the WebView, and shows or hides the
 * media gallery. The client installed in the constructor never lets the WebView follow a link
 * itself. It sends YouTube links to the YouTube player, links whose host contains the site's home
 * string to DynamicLinkActivity, and all other links to the in-app web view.
 */
package com.obvelin.tv.adapters.viewholders;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.DynamicLinkActivity;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.GalleryLayout;

import java.net.URLDecoder;

public class SubPostViewHolder extends RecyclerView.ViewHolder {
    private WebView content;
    private GalleryLayout gallery;
    View v;
    public SubPostViewHolder(View v) {
        super(v);
        gallery         = v.findViewById(R.id.gallery);
        content         = v.findViewById(R.id.web_content);

        // Caching is off, so each bind renders from the fresh HTML string. JavaScript and DOM
        // storage let embedded players and widgets run, and file access lets the page load the
        // bundled font.
        content.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        content.getSettings().setJavaScriptEnabled(true);
        content.getSettings().setDomStorageEnabled(true);
        content.getSettings().setAllowFileAccess(true);
        content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        content.setWebChromeClient(new WebChromeClient());
        this.v              = v;
        content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.contains("youtube") || url.contains("youtu.be")){
                        int start = url.indexOf("?v=");
                        String id = "";
                        if(start > 0){
                            id = url.substring(start + 3);
                        }else{
                            id = url.replace("https://www.youtube.com/embed/", "").replace("http://www.youtube.com/embed/", "").replaceFirst("^https?://youtu\\.be/", "");
                        }
                        MediaHelper.startYoutube(id.split("[&?#]")[0]);
                    }else{
                        // A cheap test on the whole URL comes first. The decoded host is then
                        // checked, so only links served from the site open as deep links. A URL
                        // that merely mentions the site elsewhere is consumed without opening any
                        // screen.
                        if(url.contains(MyApp.ACTIVITY.getResources().getString(R.string.website_home))){
                            if (URLDecoder.decode(Uri.parse(url).getAuthority(),"UTF-8").contains(MyApp.ACTIVITY.getResources().getString(R.string.website_home))) {
                                Intent intent = new Intent(MyApp.ACTIVITY, DynamicLinkActivity.class);
                                intent.putExtra("deep_link", url);
                                MyApp.ACTIVITY.startActivity(intent);
                            }
                        }else{
                            MediaHelper.startWebView(url, "", true, true, true);
                        }
                        return true;
                    }
                } catch (Exception e) {
                    MediaHelper.startWebView(url, "", true, true, true);
                    return true;
                }
                return true;
            }
        });
        content.getSettings().setAppCacheEnabled(true);
    }
    public void loadValues(Post currentPost){
        int foreColor             = MyApp.context.getResources().getColor(R.color.post_details_text);
        // Drops the alpha byte so CSS gets an RGB color. For example, opaque 0xFF333333 prints as
        // "ff333333", and substring(2) gives "#333333".
        String textColor          = "#"+Integer.toHexString(foreColor).substring((Integer.toHexString(foreColor).length()<7?0:2));

        int backColor            = MyApp.context.getResources().getColor(R.color.subpost_background);
        String backgroundColor   = "#"+Integer.toHexString(backColor).substring((Integer.toHexString(backColor).length()<7?0:2));
        String is_rtl_str       = v !=null &&  v.getResources().getBoolean(R.bool.is_rtl) ? "direction:rtl;" : "";
        // The !important rules override inline styles in the post, so font, size, colors and image
        // width follow the app. The Twitter widget script is added only when the content embeds a
        // widget.
        String head = "<head><style type=\"text/css\">" +
        "@font-face {font-family: 'normal';src: url('file:///android_asset/normal.ttf');} " +
        "body,p,span,a {" +
                            "line-height:150%!important;" +
                            "font-family:'normal'!important;font-size: 12pt!important;color:"+textColor+"!important;" +
                             is_rtl_str +
                            "background:"+backgroundColor+"!important;" +
                            "padding:0!important;" +
                            "} " +
                            "p.summary{color: "+textColor+";}" +
                            "p.title{color: "+textColor+";}" +
                            "img {" +
                            "height: auto!important;" +
                            "max-width: 100%!important;}" +
                            "iframe {width:100%!important;height:auto;}" +
                            "</style>"+(Utils.exists(currentPost.Content) && (currentPost.Content.contains("platform.twitter.com/widgets")) ? "<script type=\"text/javascript\" src=\"https://platform.twitter.com/widgets.js\"></script>" : "")+"</head>";
        String html = "<html>"+
                head+
                "<body>"+cleanHTML(Utils.exists(currentPost.Title) ? "<h4 ><strong>"+currentPost.Title+"</strong></h4>" : "")+
                "<p class='summary'>"+cleanHTML(currentPost.Content)+"</p>" +
                "</body>" +
                "</html>";
        // The asset base URL gives the page a file origin, which together with file access lets
        // the @font-face rule load normal.ttf.
        content.loadDataWithBaseURL("file:///android_asset", html, "text/html", "UTF-8", "");
        if (!Utils.exists(currentPost.Medias))
            gallery.setVisibility(View.GONE);
        else {
            gallery.setVisibility(View.VISIBLE);
            gallery.loadGallery(currentPost.getGallery());
        }
    }

    /**
     * Returns "" for missing input. It resizes embedded players to a screen-derived size and turns
     * protocol-relative sources into http. It then repeats its break and whitespace cleanup
     * recursively until none of the checked markers remain.
     */
    private String cleanHTML(String html){
        if(!Utils.exists(html))
            return "";

        Point size = MyApp.getScreenSizeFactor(1.7f, MyApp.ACTIVITY);
        // Replaces the common 560x315 embed size and two fixed inline size styles with values from
        // getScreenSizeFactor.
        html = html.replace("width=\"560\"","width=\"" + size.x + "\"").replace("height=\"315\"","height=\"" + size.y + "\"").replaceAll("src=\"//","src=\"http://").replace("height: 800px; width: 776px;","height: " + size.y + "!important; width: " + size.x + "!important;").replace("height:800px; width:1200px;","height:" + size.y/2 + "!important;");

        // Recursion stops only once no marker is left, and each pass shrinks them. For example,
        // four spaces become two on one pass and one on the next.
        boolean shouldCleanAgain = (html.trim().contains("<p/><p/>") || html.trim().contains("<br>") || html.trim().contains("<BR>") || html.trim().contains("<br/><br/>") || html.trim().contains("  ") || html.trim().contains("  "));
        if(!shouldCleanAgain){
            Log.d("content: ", html.replaceAll("<script", "<script type='text/javascript'"));
            return html.replaceAll("<script", "<script type=\"text/javascript\"");
        }else{
            html = html.replaceAll("<script", "<script type='text/javascript'")
                           .replaceAll("<p></p>", "")
                           .replaceAll("<p/><p/>", "<p/>")
                           .replaceAll("<br><br>", "<br/>")
                           .replaceAll("<BR>","<br/>")
                           .replaceAll("<p>&nbsp;</p>", "")
                           .replaceAll("<span class=\"clearfix\"></span>", "")
                           .replaceAll("<br>", "<br/>")
                           .replaceAll("\n", " ")
                           .replaceAll("\t", " ")
                           .replaceAll("\r", " ")
                           .replaceAll("<br/><br/>", "<br/>")
                           .replaceAll("&nbsp;", " ")
                           .replaceAll("  ", " ")
                           .trim();
            // Feeding the result back in removes patterns that earlier replacements exposed, such
            // as new double spaces or "<br/><br/>".
            return cleanHTML(html);
        }
   }
}
