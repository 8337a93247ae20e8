package com.obvelin.engage.models;

import java.util.List;

/**
 * Body of Comments/List: {"result": {"Comments": [...]}}.
 */
public class CommentResult {
    public Result result;

    public static class Result {
        public List<Comment> Comments;
    }
}
