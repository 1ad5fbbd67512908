package cn.rendanor.sckjy.bean;

/**
 * The newest version name and the address of its APK, built from the "version" and "apk" entries
 * of /api/config.
 */
public class UpdateInfo {
    private String version;
    private String url;

    public UpdateInfo(String version, String url) {
        this.version = version;
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
