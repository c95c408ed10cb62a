/*
 * Stand-in for MaterialViewPager (see MaterialViewPager): a page's header colour and image URL.
 */
package com.github.florent37.materialviewpager.header;

public class HeaderDesign {
    private final int color;
    private final String imageUrl;

    private HeaderDesign(int color, String imageUrl) {
        this.color = color;
        this.imageUrl = imageUrl;
    }

    public static HeaderDesign fromColorAndUrl(int color, String imageUrl) {
        return new HeaderDesign(color, imageUrl);
    }

    public int getColor() {
        return color;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
