/*
 * Holds an arbitrary payload object with a checked flag and an index; callers cast getItem to the
 * type they expect.
 */
package com.valvavan.clean.junk.model;

import java.io.Serializable;

public class BaseJunk implements Serializable {

    Object item;

    public boolean checked = false;

    public int index = 0;

    public Object getItem() {
        return item;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setItem(Object obj) {
        this.item = obj;
    }

}
