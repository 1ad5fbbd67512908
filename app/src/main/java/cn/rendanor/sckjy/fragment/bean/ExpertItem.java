package cn.rendanor.sckjy.fragment.bean;

/**
 * One row of the expert lists (/api/display/expert). There is no image: every row shows
 * Urls.getExpertImg().
 */
public class ExpertItem {
    private Integer id;
    private String name;
    private String title;
    private String realm;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getRealm() {
        return realm;
    }
}
