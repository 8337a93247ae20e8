package com.obvelin.engage.models;

/**
 * Engagement stats of a post from Posts/GetInfo. UserRating is the current user's own rating, 0
 * when none.
 */
public class PostEngagement {
    public boolean IsFavorite;
    public int FavoriteCount;
    public int CommentCount;
    public double Rating;
    public float UserRating;
}
