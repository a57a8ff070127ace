package lantevex.com.szhomeautomation.model;

import org.litepal.crud.DataSupport;

/**
 * One saved lock event (LitePal table). "mac" is the lock's device id and is the column
 * LockMessageActivity filters on; "id" is the row id that LitePal fills in on save.
 */
public class LockMessage extends DataSupport {
    private long id;
    private String mac;
    private String title;
    private String content;
    private String userType;
    private String time;

    public long getId() {
        return id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
