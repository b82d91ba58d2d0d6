/*
 * Two post kinds, each carrying the lowercase string that getValue returns.
 */
package com.lorrevex.aisteps.ui.blog;

public enum PostType {
    OWN("own"),
    FRIENDS("friends");

    private String value;

    private PostType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
