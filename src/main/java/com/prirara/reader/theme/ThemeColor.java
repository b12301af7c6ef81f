/*
 * Stores the colour strings for one themed value in its normal, selected and disabled states. The
 * constructor sets nothing, so each getter returns null until its setter runs. Each setter
 * replaces null or "" with "#FFFFFFFF" and otherwise stores the input upper-cased; for example,
 * "#ff00aacc" becomes "#FF00AACC".
 */
package com.prirara.reader.theme;

public class ThemeColor {

    private String normalColor;

    private String selectedColor;

    private String disabledColor;

    public ThemeColor() {

    }

    public String getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(String normalColor) {
        // Only the exact empty string counts as empty, so " " is not replaced and is stored
        // upper-cased as given.
        if (normalColor == null || normalColor.equalsIgnoreCase("")) {
            this.normalColor = "#FFFFFFFF";
        } else {
            this.normalColor = normalColor.toUpperCase();
        }
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(String selectedColor) {
        if (selectedColor == null || selectedColor.equalsIgnoreCase("")) {
            this.selectedColor = "#FFFFFFFF";
        } else {
            this.selectedColor = selectedColor.toUpperCase();
        }
    }

    public String getDisabledColor() {
        return disabledColor;
    }

    public void setDisabledColor(String disabledColor) {
        if (disabledColor == null || disabledColor.equalsIgnoreCase("")) {
            this.disabledColor = "#FFFFFFFF";
        } else {
            this.disabledColor = disabledColor.toUpperCase();
        }
    }
}
