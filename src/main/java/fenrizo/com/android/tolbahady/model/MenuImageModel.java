package fenrizo.com.android.tolbahady.model;

import java.io.Serializable;

/** One image URL of a business profile. */
public class MenuImageModel implements Serializable {
    private String url;

    public MenuImageModel(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
