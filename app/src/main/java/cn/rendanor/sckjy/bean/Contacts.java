package cn.rendanor.sckjy.bean;

/**
 * One entry of /api/config: {"id":N,"name":"…","value":"…"}. Besides the contact entries it also
 * holds the version, the APK file id and the service/privacy HTML.
 */
public class Contacts {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
