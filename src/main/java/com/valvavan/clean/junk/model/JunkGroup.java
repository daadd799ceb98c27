package com.valvavan.clean.junk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the junk list. Its item is the JunkGroupInfo; items holds BaseJunk entries whose
 * item is a JunkItem.
 */
public class JunkGroup extends BaseJunk {

    public List<BaseJunk> items = new ArrayList<BaseJunk>();

    private boolean memoryBoost;

    public Object getInfo() {
        return item;
    }

    public void setInfo(Object info) {
        this.item = info;
    }

    public List<BaseJunk> getItems() {
        return items;
    }

    /**
     * Adds the item and its bytes to the group.
     */
    public void addItem(JunkItem junkItem) {
        BaseJunk junk = new BaseJunk();
        junk.setItem(junkItem);
        items.add(junk);
        ((JunkGroupInfo) item).size += junkItem.size;
        ((JunkGroupInfo) item).time = System.currentTimeMillis();
    }

    public long getTotalSize() {
        return ((JunkGroupInfo) item).size;
    }

    public long getLastModified() {
        return ((JunkGroupInfo) item).time;
    }

    /**
     * The group is checked when all of its items are; an empty group keeps its state.
     */
    public void refresh() {
        if (!items.isEmpty()) {
            boolean all = true;
            for (BaseJunk junk : items) {
                all &= ((JunkItem) junk.getItem()).checked;
            }
            checked = all;
        }
    }

    /**
     * Its items are processes to stop and the clipboard, not files.
     */
    public void markAsMemoryBoost() {
        memoryBoost = true;
    }

    public boolean isMemoryBoost() {
        return memoryBoost;
    }

}
