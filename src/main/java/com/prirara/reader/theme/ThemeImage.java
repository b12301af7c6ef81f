package com.prirara.reader.theme;

/**
 * The image names of a theme element for its three states, as given in readertheme.json. The
 * names are relative to the theme's images folder (ReaderThemeParser.imagesPath). Each state's
 * value is null until its setter runs.
 */
public class ThemeImage {

    private String normalImage;

    private String selectedImage;

    private String disabledImage;

    public ThemeImage() {

    }

    public String getNormalImage() {
        return normalImage;
    }

    public void setNormalImage(String normalImage) {
        this.normalImage = normalImage;
    }

    public String getSelectedImage() {
        return selectedImage;
    }

    public void setSelectedImage(String selectedImage) {
        this.selectedImage = selectedImage;
    }

    public String getDisabledImage() {
        return disabledImage;
    }

    public void setDisabledImage(String disabledImage) {
        this.disabledImage = disabledImage;
    }
}
