/*
 * Uploads a participation's media files to the participation service and hands the stored results
 * back to the IParticipation screen. uploadMedia packs every existing file into one multipart form
 * and posts it with the caller's headers. On a 200 reply, it parses a JSON array of strings and
 * passes it to submitParticipation. Failures and other status codes hide the progress bar and show
 * a message on the UI thread.
 */
package com.obvelin.engage.api;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.obvelin.engage.interfaces.IParticipation;
import com.obvelin.engage.models.ParticipationMedia;
import com.obvelin.tv.MyApp;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ParticipationAPI {
    /**
     * The paths below start with a slash and are joined to this base as they are.
     */
    public static String API_BASE = "https://api.example";
    public static String POST_SUBMISSION = "/submission/add";
    public static String MEDIA_UPLOAD = "/media/upload";

    public static String MEDIA_CANCEL = "/media/cancel";

    public static String getPostSubmissionURL() {
        return API_BASE + POST_SUBMISSION;
    }

    public static String getMediaUploadURL() {
        return API_BASE + MEDIA_UPLOAD;
    }

    public static String getMediaCancelURL() {
        return API_BASE + MEDIA_CANCEL;
    }

    public static void uploadMedia(Map<String, String> headers, List<ParticipationMedia> mediaList, final IParticipation participation) {
        participation.setProgressbarVisibilty(true);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // Part names use the list index, so skipping a missing file leaves a gap. With three items
        // and the second one absent, the form has file0 and file2.
        for (int i = 0; i < mediaList.size(); i++) {
            File file = new File(mediaList.get(i).fullPath);
            if (file.exists()) {
                // The part's content type is the item's own mediaType string.
                RequestBody requestBody = RequestBody.create(MediaType.parse(mediaList.get(i).mediaType), file);
                builder.addFormDataPart("file" + i, file.getName(), requestBody);
            } else {
                Log.d(mediaList.get(i).mediaType + " upload", "file does not exist ");
            }
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder()
                .url(getMediaUploadURL())
                .post(body)
                .headers(Headers.of(headers))
                .build();
        // A default client is built for each call, so OkHttp's default timeouts apply here.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();
        FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp runs callbacks on a background thread, so UI changes are posted through
                // MyApp.ACTIVITY.
                MyApp.ACTIVITY.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        participation.setProgressbarVisibilty(false);
                        participation.showMessage("Unknown Error; " + e.getMessage());
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.code() == 200 && response.body() != null) {
                    try {
                        String json_response = response.body() != null ? response.body().string() : null;
                        // A reply that is not a JSON string array throws here and goes to the
                        // catch below.
                        String[] list = new Gson().fromJson(json_response, String[].class);
                        // This runs on the OkHttp callback thread, not the UI thread, and the
                        // progress bar is not hidden here.
                        participation.submitParticipation(list);
                    } catch (Exception ex) {
                        MyApp.ACTIVITY.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                participation.setProgressbarVisibilty(false);
                                participation.showMessage("Unknown Error; " + ex.getMessage());
                            }
                        });
                    }
                } else {
                    // The body is not read, so it is closed; code and message stay readable.
                    response.close();
                    MyApp.ACTIVITY.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            participation.setProgressbarVisibilty(false);
                            // Shows the status code and reason, for example "500 - Internal Server
                            // Error".
                            participation.showMessage(response.code() + " - " + response.message());
                        }
                    });
                }
            }
        });
    }
}
