package lantevex.com.szhomeautomation.bean;

/**
 * Result of the version check: where to download the newest app and its version code.
 */
public class UpdateBean {
    private String url;
    private int versionCode;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
