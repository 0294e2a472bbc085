package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * A comment on a bike, message or ticket: its id (the author's user id for a comment just
 * written), text, date in seconds as text, author name and author picture.
 */
public class CommentEntity {

    private String body;

    private String data;

    private int id;

    private String url;

    private String username;

    public String getBody() {
        return body;
    }

    public String getData() {
        return data;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
