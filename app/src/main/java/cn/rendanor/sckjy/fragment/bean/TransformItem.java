package cn.rendanor.sckjy.fragment.bean;

/**
 * One transfer: a row of /api/list/transform ("abstract" renamed to "content"), or its detail
 * /api/transform/<id>, which brings the introduction.
 */
public class TransformItem {
    private int id;
    private String name;
    //shown as it is, so it stays a String
    private String status;
    private String content;
    private String introduction;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getIntroduction() {
        return introduction;
    }
}
