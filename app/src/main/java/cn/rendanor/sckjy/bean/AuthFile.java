package cn.rendanor.sckjy.bean;

/**
 * One certification file of the user, an entry of /api/archive/person: {"id":…,"name":"licence.pdf"}.
 * Lists of it are compared by identity (removeAll), so there is no equals.
 */
public class AuthFile {
    private int id;
    //the file name, its extension decides the icon
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
