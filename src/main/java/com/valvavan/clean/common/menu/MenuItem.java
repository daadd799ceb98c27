package com.valvavan.clean.common.menu;

/**
 * One row of a MenuAdapter.
 */
public class MenuItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
