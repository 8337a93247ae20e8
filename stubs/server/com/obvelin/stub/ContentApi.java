// Stand-in for the app's content server (which can't be had here): the /api/ endpoints of
// StubServer, answered from the settings, pages and posts of data.json.
package com.obvelin.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import com.obvelin.stub.StubServer.Request;
import com.obvelin.stub.StubServer.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ContentApi {

    private final JsonObject settings;
    private final int searchPageSize;
    /** Posts in data order, and the same posts by PublicId and by Guid. */
    private final List<JsonObject> posts = new ArrayList<>();
    private final Map<String, JsonObject> postsById = new LinkedHashMap<>();
    private final Map<String, JsonObject> postsByGuid = new LinkedHashMap<>();
    private final Map<String, JsonObject> pages = new LinkedHashMap<>();
    /** Every widget definition (pages, post widgets, post children) by Id, for posts?widget=. */
    private final Map<String, JsonObject> widgets = new LinkedHashMap<>();
    /** PublicIds of the posts whose Children list a post, by that post's PublicId. */
    private final Map<String, List<String>> parents = new LinkedHashMap<>();

    ContentApi(JsonObject data) {
        settings = data.getAsJsonObject("settings");
        searchPageSize = data.get("searchPageSize").getAsInt();
        for (JsonElement element : data.getAsJsonArray("posts")) {
            JsonObject post = element.getAsJsonObject();
            posts.add(post);
            postsById.put(string(post, "PublicId"), post);
            if (post.has("Guid"))
                postsByGuid.put(string(post, "Guid"), post);
            if (post.has("Children")) {
                JsonObject children = post.getAsJsonObject("Children");
                addWidget(children);
                for (String childId : postIds(children))
                    parents.computeIfAbsent(childId, k -> new ArrayList<>()).add(string(post, "PublicId"));
            }
            if (post.has("Widgets"))
                for (JsonElement widget : post.getAsJsonArray("Widgets"))
                    addWidget(widget.getAsJsonObject());
        }
        for (JsonElement element : data.getAsJsonArray("pages")) {
            JsonObject page = element.getAsJsonObject();
            pages.put(string(page, "Id"), page);
            for (JsonElement widget : page.getAsJsonArray("Widgets"))
                addWidget(widget.getAsJsonObject());
        }
    }

    private void addWidget(JsonObject widget) {
        if (widgets.put(string(widget, "Id"), widget) != null)
            throw new IllegalArgumentException("widget id used twice in the data: " + string(widget, "Id"));
    }

    Response handle(Request request) {
        String path = request.path;
        if (path.equals("deeplink"))
            return deepLink(request);
        if (path.equals("configs"))
            return Response.json(settings.deepCopy());
        if (path.equals("topics"))
            return Response.json(settings.has("Topics") ? settings.get("Topics").deepCopy() : new JsonArray());
        if (path.equals("search"))
            return search(request);
        if (path.equals("posts"))
            return postList(request);
        if (path.startsWith("posts/")) {
            String[] parts = path.substring("posts/".length()).split("/", -1);
            JsonObject post = findPost(parts[0]);
            // An unknown post's details come back empty (204 No Content).
            if (post == null)
                return parts.length == 1 ? Response.status(204) : Response.notFound();
            if (parts.length == 1)
                return Response.json(details(post));
            if (parts.length == 2 && parts[1].equals("downrelatives"))
                return Response.json(downRelatives(post));
        }
        return Response.notFound();
    }

    /**
     * posts?section=ID gives that page's widgets; posts?widget=ID&page=N one page of a widget;
     * posts?term=CODE or posts?tags=CODE (optionally &type=POST_TYPE_CODE) a list widget of the
     * posts carrying that term.
     */
    private Response postList(Request request) {
        int page = pageNumber(request);
        if (page < 1)
            return Response.notFound();
        if (request.param("section") != null) {
            JsonObject section = pages.get(request.param("section"));
            return section == null ? Response.notFound() : Response.json(pageWidgets(section));
        }
        if (request.param("widget") != null) {
            JsonObject definition = widgets.get(request.param("widget"));
            if (definition == null)
                return Response.notFound();
            JsonArray answer = new JsonArray();
            JsonObject widget = buildWidget(definition, page);
            if (widget != null)
                answer.add(widget);
            return Response.json(answer);
        }
        if (request.param("term") != null)
            return Response.json(termList(request.param("term"), false, request.param("type")));
        if (request.param("tags") != null)
            return Response.json(termList(request.param("tags"), true, request.param("type")));
        return Response.notFound();
    }

    private JsonArray termList(String code, boolean tags, String type) {
        List<JsonObject> matches = new ArrayList<>();
        String name = null;
        for (JsonObject post : posts) {
            if (notEmpty(type) && !type.equalsIgnoreCase(postTypeCode(post)))
                continue;
            JsonObject term = findTerm(post, code, tags);
            if (term != null) {
                matches.add(post);
                if (name == null)
                    name = string(term, "Name");
            }
        }
        JsonArray answer = new JsonArray();
        if (!matches.isEmpty())
            answer.add(widget((tags ? "tags-" : "term-") + code, name, "list", postArray(matches)));
        return answer;
    }

    /** Tags are terms of taxonomy "tags"; term= matches the other taxonomies. */
    private static JsonObject findTerm(JsonObject post, String code, boolean tags) {
        if (!post.has("Terms"))
            return null;
        for (JsonElement element : post.getAsJsonArray("Terms")) {
            JsonObject term = element.getAsJsonObject();
            boolean isTag = "tags".equals(string(term, "Taxonomy"));
            if (isTag == tags && code.equalsIgnoreCase(string(term, "Code")))
                return term;
        }
        return null;
    }

    /** The post's details widget (style "details"), its children widget, then its own widgets. */
    private JsonArray details(JsonObject post) {
        JsonArray answer = new JsonArray();
        answer.add(detailsWidget(post));
        if (post.has("Children"))
            answer.add(buildWidget(post.getAsJsonObject("Children"), 1));
        if (post.has("Widgets"))
            for (JsonElement widget : post.getAsJsonArray("Widgets"))
                answer.add(buildWidget(widget.getAsJsonObject(), 1));
        return answer;
    }

    private JsonObject detailsWidget(JsonObject post) {
        JsonArray list = new JsonArray();
        list.add(postJson(post, true));
        return widget("details-" + string(post, "PublicId"), string(post, "Title"), "details", list);
    }

    /** A widget made here rather than in the data: the given posts, with no view options. */
    private static JsonObject widget(String id, String title, String style, JsonArray posts) {
        JsonObject widget = new JsonObject();
        widget.addProperty("Id", id);
        widget.addProperty("Title", title);
        widget.addProperty("Style", style);
        widget.add("ViewOptions", new JsonObject());
        widget.add("Posts", posts);
        return widget;
    }

    /** The widget of the post's children (e.g. a programme's episodes), or none. */
    private JsonArray downRelatives(JsonObject post) {
        JsonArray answer = new JsonArray();
        if (post.has("Children"))
            answer.add(buildWidget(post.getAsJsonObject("Children"), 1));
        return answer;
    }

    private JsonArray pageWidgets(JsonObject page) {
        JsonArray answer = new JsonArray();
        for (JsonElement widget : page.getAsJsonArray("Widgets"))
            answer.add(buildWidget(widget.getAsJsonObject(), 1));
        return answer;
    }

    /**
     * Resolves PostIds into Posts. With a PageSize only that page of them is given, plus a
     * LoadMoreLink to the next page while one remains. Null for a page past the end.
     */
    private JsonObject buildWidget(JsonObject definition, int page) {
        JsonObject widget = definition.deepCopy();
        widget.remove("PostIds");
        widget.remove("PageSize");
        if (!definition.has("PostIds"))
            return page == 1 ? widget : null;
        List<String> ids = postIds(definition);
        int size = definition.has("PageSize") ? definition.get("PageSize").getAsInt() : Math.max(ids.size(), 1);
        List<String> slice = slice(ids, page, size);
        if (slice == null)
            return null;
        List<JsonObject> list = new ArrayList<>();
        for (String id : slice)
            list.add(postsById.get(id));
        widget.add("Posts", postArray(list));
        if (page * size < ids.size())
            widget.addProperty("LoadMoreLink", "posts?widget=" + StubServer.encode(string(definition, "Id")) + "&page=" + (page + 1));
        return widget;
    }

    /** Title and Summary are searched case-insensitively; nextURL leads to the next page. */
    private Response search(Request request) {
        int page = pageNumber(request);
        if (page < 1)
            return Response.notFound();
        String query = request.param("q") == null ? "" : request.param("q").trim();
        List<JsonObject> hits = new ArrayList<>();
        if (!query.isEmpty()) {
            String needle = query.toLowerCase(Locale.ROOT);
            for (JsonObject post : posts) {
                if (lower(string(post, "Title")).contains(needle) || lower(string(post, "Summary")).contains(needle))
                    hits.add(post);
            }
        }
        List<JsonObject> slice = slice(hits, page, searchPageSize);
        JsonArray items = new JsonArray();
        if (slice != null) {
            for (JsonObject post : slice) {
                JsonObject item = new JsonObject();
                item.addProperty("Title", string(post, "Title"));
                item.addProperty("PostId", string(post, "PublicId"));
                String image = coverImageUrl(post);
                if (notEmpty(image))
                    item.addProperty("ImageUrl", image);
                item.addProperty("isPostDetails", true);
                items.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("SearchItems", items);
        if (page * searchPageSize < hits.size())
            result.addProperty("nextURL", "search?q=" + StubServer.encode(query) + "&page=" + (page + 1));
        return Response.json(result);
    }

    /**
     * Body {"url": "..."}: a post's PublicUrl or ShortLink gives its details widget, a page's
     * PublicUrl gives the page's widgets, anything else an empty list. Only the paths are compared.
     */
    private Response deepLink(Request request) {
        String url;
        try {
            JsonElement body = JsonParser.parseString(request.bodyText());
            if (!body.isJsonObject() || !body.getAsJsonObject().has("url") || body.getAsJsonObject().get("url").isJsonNull())
                return Response.status(400);
            url = body.getAsJsonObject().get("url").getAsString();
        } catch (JsonSyntaxException | IllegalStateException | UnsupportedOperationException e) {
            return Response.status(400);
        }
        String path = linkPath(url);
        for (JsonObject post : posts) {
            if (path.equals(linkPath(string(post, "PublicUrl"))) || path.equals(linkPath(string(post, "ShortLink")))) {
                JsonArray answer = new JsonArray();
                answer.add(detailsWidget(post));
                return Response.json(answer);
            }
        }
        for (JsonObject page : pages.values()) {
            if (path.equals(linkPath(string(page, "PublicUrl"))))
                return Response.json(pageWidgets(page));
        }
        return Response.json(new JsonArray());
    }

    /** "http://host:1/ar/news/?x=1#y" and "/ar/news" both give "/ar/news"; null gives null. */
    private static String linkPath(String url) {
        if (url == null)
            return null;
        String path = url.trim();
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash < 0 ? "" : path.substring(slash);
        }
        int cut = path.length();
        if (path.indexOf('?') >= 0)
            cut = Math.min(cut, path.indexOf('?'));
        if (path.indexOf('#') >= 0)
            cut = Math.min(cut, path.indexOf('#'));
        path = StubServer.decode(path.substring(0, cut));
        if (!path.startsWith("/"))
            path = "/" + path;
        while (path.length() > 1 && path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        return path;
    }

    /** A post by PublicId, or by Guid (the id the Engage favourites carry). */
    private JsonObject findPost(String id) {
        JsonObject post = postsById.get(id);
        return post != null ? post : postsByGuid.get(id);
    }

    /**
     * The post as the app's Post model reads it: the data-only keys removed and, with
     * withRelatives, a Relatives widget holding the posts whose children it is.
     */
    private JsonObject postJson(JsonObject post, boolean withRelatives) {
        JsonObject copy = post.deepCopy();
        copy.remove("Children");
        copy.remove("Widgets");
        List<String> parentIds = parents.get(string(post, "PublicId"));
        if (withRelatives && parentIds != null) {
            List<JsonObject> parentPosts = new ArrayList<>();
            for (String id : parentIds)
                parentPosts.add(postsById.get(id));
            JsonArray list = new JsonArray();
            for (JsonObject parent : parentPosts)
                list.add(postJson(parent, false));
            JsonArray relatives = new JsonArray();
            relatives.add(widget("parents-" + string(post, "PublicId"), string(parentPosts.get(0), "Title"), "list", list));
            copy.add("Relatives", relatives);
        }
        return copy;
    }

    private JsonArray postArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject post : list)
            array.add(postJson(post, true));
        return array;
    }

    /**
     * The cover as the app picks it (first "cover" placement, else the last "main", else the first
     * media): its Thumbnail, or its MediaUrl for an image.
     */
    private static String coverImageUrl(JsonObject post) {
        if (!post.has("Medias") || post.getAsJsonArray("Medias").size() == 0)
            return null;
        JsonObject cover = null;
        for (JsonElement element : post.getAsJsonArray("Medias")) {
            JsonObject media = element.getAsJsonObject();
            if ("cover".equals(string(media, "Placement"))) {
                cover = media;
                break;
            }
            if ("main".equals(string(media, "Placement")))
                cover = media;
        }
        if (cover == null)
            cover = post.getAsJsonArray("Medias").get(0).getAsJsonObject();
        if (notEmpty(string(cover, "Thumbnail")))
            return string(cover, "Thumbnail");
        return "image".equalsIgnoreCase(string(cover, "Type")) ? string(cover, "MediaUrl") : null;
    }

    private static String postTypeCode(JsonObject post) {
        return post.has("PostType") ? string(post.getAsJsonObject("PostType"), "Code") : null;
    }

    private static List<String> postIds(JsonObject widget) {
        List<String> ids = new ArrayList<>();
        for (JsonElement id : widget.getAsJsonArray("PostIds"))
            ids.add(id.getAsString());
        return ids;
    }

    /** Page 1 of an empty list is empty; a later page past the end is null. */
    static <T> List<T> slice(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (page > 1 && from >= all.size())
            return null;
        if (from >= all.size())
            return Collections.emptyList();
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** "page" defaults to 1; a value that is not a number gives -1. */
    static int pageNumber(Request request) {
        String page = request.param("page");
        if (page == null || page.isEmpty())
            return 1;
        try {
            return Integer.parseInt(page);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static boolean notEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }
}
