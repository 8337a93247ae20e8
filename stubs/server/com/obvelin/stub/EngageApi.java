// Stand-in for the app's Engage and participation servers (which can't be had here): the
// /engage/ and /participation/ endpoints of StubServer. Accounts and comments start from
// data.json; everything the app sends is kept in memory for the server's run.
package com.obvelin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import com.obvelin.stub.StubServer.Request;
import com.obvelin.stub.StubServer.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.obvelin.stub.ContentApi.notEmpty;
import static com.obvelin.stub.ContentApi.string;

final class EngageApi {

    /** UserSignInResult.status of an accepted sign-in or registration; anything else is a refusal. */
    private static final int STATUS_OK = 10;
    private static final int STATUS_REFUSED = 0;
    /** Longest participation summary accepted, in characters. */
    private static final int MAX_SUMMARY = 500;

    private final String channelId;
    private final JsonObject messages;
    private final List<Account> accounts = new ArrayList<>();
    /** Favourites of each user id: post id -> EngagePost, in the order added. */
    private final Map<String, Map<String, JsonObject>> favorites = new LinkedHashMap<>();
    /** Ratings of each post id: user id -> 1..5. */
    private final Map<String, Map<String, Integer>> ratings = new LinkedHashMap<>();
    /** Comments of each post id, oldest first. */
    private final Map<String, List<JsonObject>> comments = new LinkedHashMap<>();
    private final List<JsonObject> submissions = new ArrayList<>();
    private final Path uploadDir;
    private int lastAccountNumber;

    EngageApi(JsonObject data) throws IOException {
        channelId = data.getAsJsonObject("settings").getAsJsonObject("EngageConfigs").get("ChannelID").getAsString();
        messages = data.getAsJsonObject("messages");
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject json = element.getAsJsonObject();
            Account account = new Account(string(json, "Id"), string(json, "Key"), string(json, "Name"),
                    string(json, "Photo"), string(json, "Email"));
            account.password = string(json, "Password");
            accounts.add(account);
            lastAccountNumber = Math.max(lastAccountNumber, number(account.id));
        }
        if (data.has("comments")) {
            for (JsonElement element : data.getAsJsonArray("comments")) {
                JsonObject json = element.getAsJsonObject();
                JsonObject comment = new JsonObject();
                comment.addProperty("ChannelId", channelId);
                comment.addProperty("Content", string(json, "Content"));
                comment.addProperty("UserPhotoURL", string(json, "UserPhotoURL"));
                comment.addProperty("Fullname", string(json, "Fullname"));
                comment.addProperty("CreationDate", string(json, "CreationDate"));
                comments.computeIfAbsent(string(json, "PostId"), k -> new ArrayList<>()).add(comment);
            }
        }
        uploadDir = Files.createTempDirectory("stub-participation");
    }

    synchronized Response handleEngage(Request request) {
        switch (request.path) {
            case "Account/SignIn":
                return post(request) ? signIn(request) : Response.status(405);
            case "Account/MobileRegister":
                return post(request) ? register(request) : Response.status(405);
            case "Account/InitializeWebUser":
                return post(request) ? socialSignIn(request) : Response.status(405);
            case "Favorites/GetList":
                return post(request) ? favoriteList(request) : Response.status(405);
            case "Favorites/Add":
                return post(request) ? addFavorite(request) : Response.status(405);
            case "Favorites/Remove":
                return post(request) ? removeFavorite(request) : Response.status(405);
            case "Rating/Add":
                return post(request) ? addRating(request) : Response.status(405);
            case "Comments/List":
                return request.method.equals("GET") ? commentList(request) : Response.status(405);
            case "Comments/AddMobileComment":
                return post(request) ? addComment(request) : Response.status(405);
            case "Posts/GetInfo":
                return post(request) ? postInfo(request) : Response.status(405);
            default:
                return Response.notFound();
        }
    }

    synchronized Response handleParticipation(Request request) {
        switch (request.path) {
            case "media/upload":
                return post(request) ? upload(request) : Response.status(405);
            case "submission/add":
                return post(request) ? submit(request) : Response.status(405);
            default:
                return Response.notFound();
        }
    }

    // ---- Accounts

    /** Headers email and password; the password must be the account's. */
    private Response signIn(Request request) {
        if (!channelId.equals(request.param("channelId")))
            return refused("unknownChannel");
        Account account = byEmail(request.header("email"));
        if (account == null || account.password == null || !account.password.equals(request.header("password")))
            return refused("signInFailed");
        return accepted(account, "signedIn");
    }

    /** Headers email and password, query name (and photoUrl); one account per email. */
    private Response register(Request request) {
        if (!channelId.equals(request.param("channelId")))
            return refused("unknownChannel");
        String email = trimmed(request.header("email"));
        String password = request.header("password");
        String name = trimmed(request.param("name"));
        if (!notEmpty(email) || !notEmpty(password) || !notEmpty(name))
            return refused("missingFields");
        if (byEmail(email) != null)
            return refused("emailTaken");
        Account account = newAccount(name, request.param("photoUrl"), email);
        account.password = password;
        return accepted(account, "registered");
    }

    /**
     * Query provider, userid, username, photoUrl; headers email and token. The provider's user id
     * names the account: the first sign-in creates it, later ones update its name and photo.
     */
    private Response socialSignIn(Request request) {
        if (!channelId.equals(request.param("channelId")))
            return refused("unknownChannel");
        String provider = trimmed(request.param("provider"));
        String socialId = trimmed(request.param("userid"));
        String name = trimmed(request.param("username"));
        if (!notEmpty(provider) || !notEmpty(socialId) || !notEmpty(request.header("token")) || !notEmpty(name))
            return refused("missingFields");
        Account account = null;
        for (Account candidate : accounts) {
            if (provider.equals(candidate.provider) && socialId.equals(candidate.socialId))
                account = candidate;
        }
        if (account == null) {
            account = newAccount(name, request.param("photoUrl"), trimmed(request.header("email")));
            account.provider = provider;
            account.socialId = socialId;
        } else {
            account.name = name;
            if (notEmpty(request.param("photoUrl")))
                account.photo = request.param("photoUrl");
        }
        return accepted(account, "signedIn");
    }

    private Account newAccount(String name, String photo, String email) {
        lastAccountNumber++;
        Account account = new Account(String.valueOf(lastAccountNumber), UUID.randomUUID().toString(), name, photo, email);
        accounts.add(account);
        return account;
    }

    private Response accepted(Account account, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("status", STATUS_OK);
        result.addProperty("id", account.id);
        result.addProperty("key", account.key);
        result.addProperty("name", account.name);
        result.addProperty("photo", account.photo);
        result.addProperty("message", string(messages, message));
        return Response.json(result);
    }

    private Response refused(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("status", STATUS_REFUSED);
        result.addProperty("message", string(messages, message));
        return Response.json(result);
    }

    private Account byEmail(String email) {
        if (!notEmpty(email))
            return null;
        for (Account account : accounts) {
            if (email.trim().equalsIgnoreCase(account.email))
                return account;
        }
        return null;
    }

    /** The user named by the headers userid and key, or null. */
    private Account user(Request request) {
        String id = request.header("userid");
        String key = request.header("key");
        for (Account account : accounts) {
            if (account.id.equals(id) && account.key.equals(key))
                return account;
        }
        return null;
    }

    // ---- Favourites, ratings, comments, stats

    /** Query channelId and userid: the user's favourites as EngagePost objects. */
    private Response favoriteList(Request request) {
        if (!channelId.equals(request.param("channelId")))
            return Response.notFound();
        Account account = null;
        for (Account candidate : accounts) {
            if (candidate.id.equals(request.param("userid")))
                account = candidate;
        }
        if (account == null)
            return Response.notFound();
        JsonArray list = new JsonArray();
        Map<String, JsonObject> userFavorites = favorites.get(account.id);
        if (userFavorites != null)
            for (JsonObject favorite : userFavorites.values())
                list.add(favorite.deepCopy());
        return Response.json(list);
    }

    private Response addFavorite(Request request) {
        Account account = user(request);
        if (account == null)
            return Response.status(401);
        if (!channelId.equals(request.param("channelId")))
            return Response.notFound();
        String postId = request.param("postId");
        if (!notEmpty(postId))
            return Response.text("False");
        JsonObject favorite = new JsonObject();
        favorite.addProperty("PostId", postId);
        favorite.addProperty("PostTitle", request.param("postTitle"));
        favorite.addProperty("PostUrl", request.param("postUrl"));
        favorite.addProperty("PostImage", request.param("postImage"));
        favorites.computeIfAbsent(account.id, k -> new LinkedHashMap<>()).put(postId, favorite);
        return Response.text("True");
    }

    private Response removeFavorite(Request request) {
        Account account = user(request);
        if (account == null)
            return Response.status(401);
        if (!channelId.equals(request.param("channelId")))
            return Response.notFound();
        Map<String, JsonObject> userFavorites = favorites.get(account.id);
        boolean removed = userFavorites != null && userFavorites.remove(request.param("postId")) != null;
        return Response.text(removed ? "True" : "False");
    }

    /** Query rating 1..5; a user's later rating of the same post replaces the earlier one. */
    private Response addRating(Request request) {
        Account account = user(request);
        if (account == null)
            return Response.status(401);
        if (!channelId.equals(request.param("channelId")))
            return Response.notFound();
        String postId = request.param("postId");
        int rating;
        try {
            rating = Integer.parseInt(request.param("rating"));
        } catch (NumberFormatException e) {
            return Response.text("False");
        }
        if (!notEmpty(postId) || rating < 1 || rating > 5)
            return Response.text("False");
        ratings.computeIfAbsent(postId, k -> new LinkedHashMap<>()).put(account.id, rating);
        return Response.text("True");
    }

    /** Query postId, size (default 20) and page (from 1): {"result":{"Comments":[...]}}. */
    private Response commentList(Request request) {
        if (!channelId.equals(request.param("channelId")))
            return Response.notFound();
        int page = ContentApi.pageNumber(request);
        int size;
        try {
            size = request.param("size") == null ? 20 : Integer.parseInt(request.param("size"));
        } catch (NumberFormatException e) {
            size = -1;
        }
        if (page < 1 || size < 1)
            return Response.notFound();
        List<JsonObject> all = comments.get(request.param("postId"));
        List<JsonObject> slice = ContentApi.slice(all == null ? new ArrayList<JsonObject>() : all, page, size);
        JsonArray list = new JsonArray();
        if (slice != null)
            for (JsonObject comment : slice)
                list.add(comment.deepCopy());
        JsonObject result = new JsonObject();
        result.add("Comments", list);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return Response.json(answer);
    }

    /** Query content; the comment is stored under the user's name and photo. Answers true. */
    private Response addComment(Request request) {
        Account account = user(request);
        if (account == null)
            return Response.status(401);
        if (!channelId.equals(request.param("channelId")))
            return Response.notFound();
        String postId = request.param("postId");
        String content = trimmed(request.param("content"));
        if (!notEmpty(postId) || !notEmpty(content))
            return Response.json(new JsonPrimitive(false));
        JsonObject comment = new JsonObject();
        comment.addProperty("ChannelId", channelId);
        comment.addProperty("Content", content);
        comment.addProperty("UserPhotoURL", account.photo);
        comment.addProperty("Fullname", account.name);
        comment.addProperty("CreationDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date()));
        comments.computeIfAbsent(postId, k -> new ArrayList<>()).add(comment);
        return Response.json(new JsonPrimitive(true));
    }

    /** PostEngagement of a post; IsFavorite and UserRating are the header user's, when given. */
    private Response postInfo(Request request) {
        if (!channelId.equals(request.param("channelId")))
            return Response.notFound();
        String postId = request.param("postId");
        if (!notEmpty(postId))
            return Response.notFound();
        Account account = user(request);
        int favoriteCount = 0;
        boolean isFavorite = false;
        for (Map.Entry<String, Map<String, JsonObject>> entry : favorites.entrySet()) {
            if (entry.getValue().containsKey(postId)) {
                favoriteCount++;
                if (account != null && entry.getKey().equals(account.id))
                    isFavorite = true;
            }
        }
        Map<String, Integer> postRatings = ratings.get(postId);
        double average = 0;
        float userRating = 0;
        if (postRatings != null && !postRatings.isEmpty()) {
            int sum = 0;
            for (int rating : postRatings.values())
                sum += rating;
            average = (double) sum / postRatings.size();
            if (account != null && postRatings.containsKey(account.id))
                userRating = postRatings.get(account.id);
        }
        List<JsonObject> postComments = comments.get(postId);
        JsonObject info = new JsonObject();
        info.addProperty("IsFavorite", isFavorite);
        info.addProperty("FavoriteCount", favoriteCount);
        info.addProperty("CommentCount", postComments == null ? 0 : postComments.size());
        info.addProperty("Rating", average);
        info.addProperty("UserRating", userRating);
        return Response.json(info);
    }

    // ---- Participation

    /**
     * Multipart form (file0, file1, ...) with the user's headers. Each file is stored under a new
     * name; the answer is the JSON array of those names.
     */
    private Response upload(Request request) {
        if (user(request) == null)
            return Response.status(401);
        List<Part> parts = Part.parse(request.body, request.header("Content-Type"));
        JsonArray names = new JsonArray();
        try {
            for (Part part : parts) {
                if (part.fileName == null)
                    continue;
                String name = UUID.randomUUID() + "_" + new File(part.fileName.replace('\\', '/')).getName();
                Files.write(uploadDir.resolve(name), part.content);
                names.add(name);
            }
        } catch (IOException e) {
            return Response.status(500);
        }
        return names.size() == 0 ? Response.status(400) : Response.json(names);
    }

    /**
     * JSON ParticipationPost body. Answers "401" without a known user, "400" without a summary,
     * "403" for a summary longer than MAX_SUMMARY, "500" when a media item names no stored upload,
     * else "200".
     */
    private Response submit(Request request) {
        Account account = user(request);
        if (account == null)
            return Response.text("401");
        JsonObject post;
        try {
            JsonElement body = JsonParser.parseString(request.bodyText());
            if (!body.isJsonObject())
                return Response.text("400");
            post = body.getAsJsonObject();
        } catch (JsonSyntaxException e) {
            return Response.text("400");
        }
        String summary = post.has("Summary") && !post.get("Summary").isJsonNull() ? post.get("Summary").getAsString().trim() : "";
        if (summary.isEmpty())
            return Response.text("400");
        if (summary.length() > MAX_SUMMARY)
            return Response.text("403");
        if (post.has("MediaItems") && post.get("MediaItems").isJsonArray())
            for (JsonElement item : post.getAsJsonArray("MediaItems"))
                if (item.isJsonNull() || !Files.isRegularFile(uploadDir.resolve(new File(item.getAsString()).getName())))
                    return Response.text("500");
        JsonObject stored = post.deepCopy();
        stored.addProperty("UserId", account.id);
        submissions.add(stored);
        return Response.text("200");
    }

    synchronized void deleteUploads() {
        File[] files = uploadDir.toFile().listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
        uploadDir.toFile().delete();
    }

    private static boolean post(Request request) {
        return request.method.equals("POST");
    }

    private static String trimmed(String value) {
        return value == null ? null : value.trim();
    }

    private static int number(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static final class Account {
        final String id;
        final String key;
        String name;
        String photo;
        final String email;
        String password;
        String provider;
        String socialId;

        Account(String id, String key, String name, String photo, String email) {
            this.id = id;
            this.key = key;
            this.name = name;
            this.photo = photo;
            this.email = email;
        }
    }

    /** One part of a multipart/form-data body. */
    private static final class Part {
        final String fileName;
        final byte[] content;

        private Part(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        static List<Part> parse(byte[] body, String contentType) {
            List<Part> parts = new ArrayList<>();
            String boundary = boundary(contentType);
            if (boundary == null)
                return parts;
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int position = indexOf(body, delimiter, 0);
            while (position >= 0) {
                int start = position + delimiter.length;
                // "--" after the boundary closes the body.
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                    break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headersEnd < 0)
                    break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                int contentStart = headersEnd + 4;
                int contentEnd = indexOf(body, next, contentStart);
                if (contentEnd < 0)
                    break;
                parts.add(new Part(fileName(headers), Arrays.copyOfRange(body, contentStart, contentEnd)));
                position = contentEnd + 2;
            }
            return parts;
        }

        private static String boundary(String contentType) {
            if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/"))
                return null;
            for (String parameter : contentType.split(";")) {
                String p = parameter.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    String value = p.substring("boundary=".length());
                    return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
                            ? value.substring(1, value.length() - 1) : value;
                }
            }
            return null;
        }

        /** filename="..." of the Content-Disposition header, or null for a plain field. */
        private static String fileName(String headers) {
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:"))
                    continue;
                int at = line.indexOf("filename=\"");
                if (at < 0)
                    return null;
                int end = line.indexOf('"', at + "filename=\"".length());
                return end < 0 ? null : line.substring(at + "filename=\"".length(), end);
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j])
                        continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
