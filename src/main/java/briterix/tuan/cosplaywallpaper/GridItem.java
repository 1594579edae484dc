package briterix.tuan.cosplaywallpaper;

/**
 * One image of the grid: the thumbnail and high-resolution links, the "by:" title and the full
 * author line it came from.
 */
public class GridItem {
    private String image;
    private String image_high;
    private String title;
    private String title_full;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_high() {
        return image_high;
    }

    public void setImage_high(String image_high) {
        this.image_high = image_high;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_full() {
        return title_full;
    }

    public void setTitle_full(String title_full) {
        this.title_full = title_full;
    }
}
