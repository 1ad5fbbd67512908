package cn.rendanor.sckjy.bean;

/**
 * One article of /api/article (news, policies, cases), newest first in the list.
 */
public class NewsAndPolicy {
    private int id;
    private String title;
    //file id of the cover image
    private String cover;
    private String created_at;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getCreated_at() {
        return created_at;
    }
}
