/*
 * Wraps a list of JunkItem so it can travel through a Parcel or through Java serialization.
 * writeToParcel writes the list with writeList, and the Parcel constructor reads it back with
 * readArrayList using JunkItem's class loader, so the two must stay matched. CREATOR passes
 * unparcelling through NodeCreator.
 */
package com.valvavan.clean.junk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavan.clean.junk.model.JunkItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JunkItemNode implements Parcelable, Serializable {
    private List<JunkItem> items;

    public JunkItemNode() {
        items = new ArrayList<>();
    }

    public JunkItemNode(Parcel data) {
        this.items = data.readArrayList(JunkItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(items);
    }

    /**
     * Android looks up this static field by name when it rebuilds the object from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new NodeCreator();

    static final class NodeCreator implements Parcelable.Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newNodeArray(size);
        }

        public final JunkItemNode fromParcel(Parcel parcel) {
            return new JunkItemNode(parcel);
        }

        public final JunkItemNode[] newNodeArray(int size) {
            return new JunkItemNode[size];
        }
    }
}
