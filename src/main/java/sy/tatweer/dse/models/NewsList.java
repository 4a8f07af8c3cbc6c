/*
 * Bundles an array of News with two strings, def_img and img_path, all set once by the
 * constructor.
 */
package sy.tatweer.dse.models;

public class NewsList {

    private News[] news_list;
    private String def_img;
    private String img_path;

    public NewsList(News[] news_list, String def_img, String img_path) {
        this.news_list = news_list;
        this.def_img = def_img;
        this.img_path = img_path;
    }

    /**
     * Returns the array itself, so writing to one of its elements alters this list.
     */
    public News[] getNews_list() {
        return news_list;
    }

    public String getDef_img() {
        return def_img;
    }

    public String getImg_path() {
        return img_path;
    }
}
