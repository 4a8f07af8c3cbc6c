/*
 * Immutable news entry: six strings set by the constructor and read back through getters.
 */
package sy.tatweer.dse.models;

public class News {

    private String id_news;
    private String title;
    private String description;
    private String logo;
    /**
     * Stored as image_name but read through getImg_name, so searching for the field name alone
     * misses the getter.
     */
    private String image_name;
    /**
     * date_news is a plain string; nothing here parses or orders it.
     */
    private String date_news;

    public News(String id_news, String title, String description, String logo, String image_name, String date_news) {
        this.id_news = id_news;
        this.title = title;
        this.description = description;
        this.logo = logo;
        this.image_name = image_name;
        this.date_news = date_news;
    }

    public String getId_news() {
        return id_news;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getImg_name() {
        return image_name;
    }

    public String getDate_news() {
        return date_news;
    }
}
