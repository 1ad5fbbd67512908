package cn.rendanor.sckjy.fragment.bean;

/**
 * One achievement found by /api/search. SearchActivity wraps name and introduction in HTML before
 * the rows show them.
 */
public class SearchData {
    //achievement id
    private int id;
    private String name;
    private String introduction;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
