// Stand-in for the app's Engage and participation servers (which can't be had here): the
// /engage/ and /participation/ endpoints of StubServer. Accounts and comments start from
// data.json; accounts, favourites, ratings and comments the app sends are kept in memory and
// uploads in a temporary directory, for the server's run. Submissions are checked, not kept.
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
import java.util.function.BiFunction;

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
            lastAccountNumber = Math.max(lastAccountNumber, Integer.parseInt(account.id));
        }
        if (data.has("comments")) {
            for (JsonElement element : data.getAsJsonArray("comments")) {
                JsonObject json = element.getAsJsonObject();
                comments.computeIfAbsent(string(json, "PostId"), k -> new ArrayList<>()).add(comment(string(json, "Content"),
                        string(json, "UserPhotoURL"), string(json, "Fullname"), string(json, "CreationDate")));
            }
        }
        uploadDir = Files.createTempDirectory("stub-participation");
    }

    /**
     * Every Engage request names the channel (query channelId): the account endpoints refuse
     * another one, the others are not found.
     */
    synchronized Response handleEngage(Request request) {
        if (!channelId.equals(request.param("channelId")))
            return request.path.startsWith("Account/") ? refused("unknownChannel") : Response.notFound();
        switch (request.path) {
            case "Account/SignIn":
                return signIn(request);
            case "Account/MobileRegister":
                return register(request);
            case "Account/InitializeWebUser":
                return socialSignIn(request);
            case "Favorites/GetList":
                return favoriteList(request);
            case "Favorites/Add":
                return forUser(request, this::addFavorite);
            case "Favorites/Remove":
                return forUser(request, this::removeFavorite);
            case "Rating/Add":
                return forUser(request, this::addRating);
            case "Comments/List":
                return commentList(request);
            case "Comments/AddMobileComment":
                return forUser(request, this::addComment);
            case "Posts/GetInfo":
                return postInfo(request);
            default:
                return Response.notFound();
        }
    }

    synchronized Response handleParticipation(Request request) {
        switch (request.path) {
            case "media/upload":
                return upload(request);
            case "submission/add":
                return submit(request);
            default:
                return Response.notFound();
        }
    }

    // ---- Accounts

    /** Headers email and password; the password must be the account's. */
    private Response signIn(Request request) {
        Account account = byEmail(request.header("email"));
        if (account == null || account.password == null || !account.password.equals(request.header("password")))
            return refused("signInFailed");
        return accepted(account, "signedIn");
    }

    /** Headers email and password, query name (and photoUrl); one account per email. */
    private Response register(Request request) {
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
        // the token "unreadable" gets a reply that is not JSON, as from a failing server
        if ("unreadable".equals(request.header("token")))
            return Response.text("Service Unavailable");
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

    /** 401 without a known user, else the handler's answer for that user. */
    private Response forUser(Request request, BiFunction<Request, Account, Response> handler) {
        Account account = user(request);
        return account == null ? Response.status(401) : handler.apply(request, account);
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

    /** Query userid: the user's favourites as EngagePost objects. */
    private Response favoriteList(Request request) {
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

    private Response addFavorite(Request request, Account account) {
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

    private Response removeFavorite(Request request, Account account) {
        Map<String, JsonObject> userFavorites = favorites.get(account.id);
        boolean removed = userFavorites != null && userFavorites.remove(request.param("postId")) != null;
        return Response.text(removed ? "True" : "False");
    }

    /** Query rating 1..5; a user's later rating of the same post replaces the earlier one. */
    private Response addRating(Request request, Account account) {
        String postId = request.param("postId");
        int rating = Integer.parseInt(request.param("rating"));
        if (!notEmpty(postId) || rating < 1 || rating > 5)
            return Response.text("False");
        ratings.computeIfAbsent(postId, k -> new LinkedHashMap<>()).put(account.id, rating);
        return Response.text("True");
    }

    /** Query postId, size and page (from 1): {"result":{"Comments":[...]}}. */
    private Response commentList(Request request) {
        int page = ContentApi.pageNumber(request);
        int size = Integer.parseInt(request.param("size"));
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
    private Response addComment(Request request, Account account) {
        String postId = request.param("postId");
        String content = trimmed(request.param("content"));
        if (!notEmpty(postId) || !notEmpty(content))
            return Response.json(new JsonPrimitive(false));
        comments.computeIfAbsent(postId, k -> new ArrayList<>()).add(comment(content, account.photo, account.name,
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date())));
        return Response.json(new JsonPrimitive(true));
    }

    /** A comment as Comments/List gives it. */
    private static JsonObject comment(String content, String photo, String name, String date) {
        JsonObject comment = new JsonObject();
        comment.addProperty("Content", content);
        comment.addProperty("UserPhotoURL", photo);
        comment.addProperty("Fullname", name);
        comment.addProperty("CreationDate", date);
        return comment;
    }

    /** PostEngagement of a post; IsFavorite and UserRating are the header user's, when given. */
    private Response postInfo(Request request) {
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
        if (user(request) == null)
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
        return Response.text("200");
    }

    synchronized void deleteUploads() {
        File[] files = uploadDir.toFile().listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
        uploadDir.toFile().delete();
    }

    private static String trimmed(String value) {
        return value == null ? null : value.trim();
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
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary="))
                    return p.substring("boundary=".length());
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
