package com.prirara.reader.theme;

/**
 * Every field stays null until its setter runs. The setters keep the given reference without
 * copying it, so later changes to a shared ThemeColor show up here.
 */
public class ThemeItem {

    // Key for each element
    private String elementName;

    /**
     *
     * Theme Item have four types of values
     *
     * Background // Either value with "Selected", "Disabled" or "Normal"
     * Text Color
     * Tint Color
     * Image
     */
    // Background Value with "Selected", "Disabled" or "Normal"
    private ThemeColor backgroundColor;

    // Font Color
    private ThemeColor textColor;

    /**
     * This tint color has the same three states as the other colors.
     */
    private ThemeColor tintColor;

    // Icon Image
    private ThemeImage elementImage;

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public ThemeColor getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(ThemeColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public ThemeColor getTextColor() {
        return textColor;
    }

    public void setTextColor(ThemeColor textColor) {
        this.textColor = textColor;
    }

    public ThemeColor getTintColor() {
        return tintColor;
    }

    public void setTintColor(ThemeColor tintColor) {
        this.tintColor = tintColor;
    }

    public ThemeImage getElementImage() {
        return elementImage;
    }

    public void setElementImage(ThemeImage elementImage) {
        this.elementImage = elementImage;
    }
}
