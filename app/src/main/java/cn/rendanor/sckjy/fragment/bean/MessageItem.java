/*
 * Gson fills one message row from the JSON fields id, title and created_at, and only getters read
 * them back.
 */
package cn.rendanor.sckjy.fragment.bean;

/**
 * One row of the message lists (/api/message?category=unread|read).
 */
public class MessageItem {
    private int id;
    private String title;
    private String created_at;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreated_at() {
        return created_at;
    }
}
