/*
 * Holds one tag's name, filled through its setter.
 */
package com.velmeria.model;

public class Tag {

    public Tag() {
    }

    private String tagName;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
