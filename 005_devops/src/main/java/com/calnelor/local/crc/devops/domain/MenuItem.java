/*
 * Mutable bean for a menu entry's title and link target, with a no-argument constructor and a
 * getter and setter for each.
 */
package com.calnelor.local.crc.devops.domain;

public class MenuItem {
    private String title;
    private String href;

    public MenuItem() {
    }

    public String getTitle() {
        return title;
    }

    public String getHref() {
        return href;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setHref(final String href) {
        this.href = href;
    }
}
