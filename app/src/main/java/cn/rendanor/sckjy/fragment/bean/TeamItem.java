package cn.rendanor.sckjy.fragment.bean;

/**
 * One institution (/api/display/institution) or achievement (/api/achievement). The lists bring
 * id, name, content ("abstract" renamed) and cover; the institution detail brings the rest.
 */
public class TeamItem {
    private Integer id;
    private String name;
    private String content;
    //file id of the cover image
    private String cover;
    //HTML
    private String introduction;
    private String address;
    private String zipcode;
    private String website;
    private Contact contact;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getAddress() {
        return address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getWebsite() {
        return website;
    }

    public Contact getContact() {
        return contact;
    }

    /**
     * The "contact" object of the institution detail: {"email": …}.
     */
    public static class Contact {
        private String email;

        public String getEmail() {
            return email;
        }
    }
}
