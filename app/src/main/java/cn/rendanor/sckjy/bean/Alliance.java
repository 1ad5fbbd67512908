package cn.rendanor.sckjy.bean;

/**
 * One alliance member, parsed by Gson from /api/display/alliance/<user_id>. The field names are
 * the JSON keys.
 */
public class Alliance {
    private String name;
    private String address;
    private String zipcode;
    private String website;
    private Contact contact;
    private String wechat;
    private String cover;
    private String introduction;
    //HTML
    private String business_introduction;
    //file ids, shown after business_introduction
    private String[] business_images;
    /**
     * A JSON array of strings written as one string, e.g. "[\"a\",\"b\"]". The detail screen
     * parses it again itself.
     */
    private String honor;
    private String[] keywords;

    public String getName() {
        return name;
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

    public String getWechat() {
        return wechat;
    }

    public String getCover() {
        return cover;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getBusiness_introduction() {
        return business_introduction;
    }

    public String[] getBusiness_images() {
        return business_images;
    }

    public String getHonor() {
        return honor;
    }

    public String[] getKeywords() {
        return keywords;
    }

    /**
     * The "contact" object of the record: {"email": …}.
     */
    public static class Contact {
        private String email;

        public String getEmail() {
            return email;
        }
    }
}
