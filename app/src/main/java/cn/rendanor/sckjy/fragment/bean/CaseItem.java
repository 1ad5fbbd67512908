package cn.rendanor.sckjy.fragment.bean;

/**
 * One case, an article of category 4 (/api/article?category_id=4). "abstract" is renamed to
 * "content" before Gson sees it.
 */
public class CaseItem {
    private int id;
    private String title;
    private String content;
    //file id of the cover image
    private String cover;
    private String created_at;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public String getCreated_at() {
        return created_at;
    }
}
