/*
 * Notification record of eight strings with getters only.
 */
package sy.tatweer.dse.models;

public class NotificationItem {
    private String id;
    private String date;
    /**
     * type is a free string; no values are checked or enumerated here.
     */
    private String type;
    private String msg;
    /**
     * img, file and logo are separate strings; any of them may be null and nothing here chooses
     * between them.
     */
    private String img;
    private String file;
    private String logo;
    private String company_name;

    /**
     * With no setters, an instance from this constructor keeps every field null in Java code; only
     * the eight-argument constructor fills them.
     */
    public NotificationItem() {
    }

    public NotificationItem(String id, String date, String type, String msg, String img, String file, String logo, String company_name) {
        this.id = id;
        this.date = date;
        this.type = type;
        this.msg = msg;
        this.img = img;
        this.file = file;
        this.logo = logo;
        this.company_name = company_name;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public String getImg() {
        return img;
    }

    public String getFile() {
        return file;
    }

    public String getLogo() {
        return logo;
    }

    public String getCompany_name() {
        return company_name;
    }
}
