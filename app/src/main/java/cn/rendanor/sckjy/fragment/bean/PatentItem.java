package cn.rendanor.sckjy.fragment.bean;

/**
 * One patent: a row of /api/display/patent ("abstract" renamed to "content"), or its detail
 * /api/display/patent/<id>, which brings the introduction.
 */
public class PatentItem {
    private int id;
    private String name;
    private String patent_no;
    private String status;
    private String content;
    private String introduction;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPatent_no() {
        return patent_no;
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
