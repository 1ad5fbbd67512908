package cn.rendanor.sckjy.bean;

/**
 * One expert, parsed by Gson from /api/display/expert/<id> and shown in MyExpertDialog.
 */
public class Expert {
    private int id;
    private String name;
    //职务职称
    private String title;
    //研究领域
    private String realm;
    private String unit;
    private String introduction;

    public int getId() {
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

    public String getUnit() {
        return unit;
    }

    public String getIntroduction() {
        return introduction;
    }
}
