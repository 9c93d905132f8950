package quavadex.gridViewHelperClass;

import android.graphics.Bitmap;

/**
 * One home tile: its icon, title and subtitle. Home_Grid picks the shown subtitle from the title.
 */
public class Home_Item {

    Bitmap image;
    String title;
    String subTitle;

    public Home_Item(Bitmap image, String title, String subTitle)
    {
        this.image      = image;
        this.title      = title;
        this.subTitle   = subTitle;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
