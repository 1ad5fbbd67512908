package cn.rendanor.sckjy.fragment.bean;

/**
 * One row of the alliance lists (/api/display/alliance, /api/index/alliance). The list callbacks
 * rename the JSON key "abstract" to "content" before Gson sees it.
 */
public class AllianceItem {
    //the member's id, used for the detail (/api/display/alliance/<user_id>)
    private Integer user_id;
    private String name;
    private String cover;
    private String content;
    private String[] keywords;

    public Integer getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getContent() {
        return content;
    }

    public String[] getKeywords() {
        return keywords;
    }
}
