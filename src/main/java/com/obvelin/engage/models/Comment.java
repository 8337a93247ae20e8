package com.obvelin.engage.models;

/**
 * One comment of a post as listed by Comments/List.
 */
public class Comment {
    public String ChannelId;
    public String Content;
    public String UserPhotoURL;
    public String Fullname;
    public String CreationDate;
}
