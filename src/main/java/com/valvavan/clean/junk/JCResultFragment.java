/*
 * Shows the scanned junk groups as one expandable list with sticky group headers, where check
 * boxes pick what to clean. The caller passes the group list to setData before the view is
 * created. onCreateView builds a JunkAdapter over that same list, so every check-box change writes
 * straight into the shared JunkGroup and JunkItem objects. A CleanRefreshEvent, which
 * postRefreshEvent can post through EventBus, scrolls to the first checked item, disables the list
 * and queues a redraw. The fragment is subscribed to events only between onResume and onPause.
 */
package com.valvavan.clean.junk;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.valvavan.clean.R;
import com.valvavan.clean.common.util.AppUtils;
import com.valvavan.clean.junk.model.BaseJunk;
import com.valvavan.clean.junk.model.CleanRefreshEvent;
import com.valvavan.clean.junk.model.JunkGroup;
import com.valvavan.clean.junk.model.JunkGroupInfo;
import com.valvavan.clean.junk.model.JunkItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class JCResultFragment extends Fragment {

    ExpandableStickyListHeadersListView listView;
    /**
     * Static, so every instance of this fragment shares the same five flags.
     */
    public static boolean[] selections = new boolean[]{false, false, false, false, false};
    /**
     * Each element must be a JunkGroup whose items wrap JunkItem objects, because the scroll code
     * and the adapter cast to those types without checking.
     */
    public ArrayList<BaseJunk> junkList;
    private String fromSource;
    JunkAdapter adapter;

    /**
     * Must run before onCreateView, since the adapter is built from junkList there; fromSource is
     * only stored.
     */
    public void setData(ArrayList<BaseJunk> junkList, String fromSource) {
        this.junkList = junkList;
        this.fromSource = fromSource;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_junk_scan_result, container, false);
        listView = (ExpandableStickyListHeadersListView) rootView.findViewById(R.id.list);
        adapter = new JunkAdapter(getActivity(), junkList);
        if (listView != null) {
            listView.setAdapter(adapter);
            // The listener reaches back into this fragment's listView to fold or unfold the tapped
            // group.
            listView.setOnHeaderClickListener(new HeaderClickListener(this));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this.getActivity());
        Adjust.onResume();
        // EventBus throws if an object registers twice, so the check keeps a repeated onResume
        // from failing.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this.getActivity());
        Adjust.onPause();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(CleanRefreshEvent event) {
        scrollToFirstSelected();
        listView.setEnabled(false);
        listView.post(new ResultRefreshRunnable(this));
    }

    public void postRefreshEvent() {
        EventBus.getDefault().post(new CleanRefreshEvent());
    }

    /**
     * Finds the flat list position of the first checked item and scrolls there; if no item is
     * checked the list stays where it is.
     */
    public void scrollToFirstSelected() {
        JunkGroup group;
        BaseJunk baseJunk;
        JunkItem junk;
        // The flat position of the current group's first item. With groups of 3 and 2 items where
        // the second item of the second group is the first checked one, this is 3 and j is 1, so
        // the selection is position 4.
        int lastItemCount = 0;
        for (int i = 0; i < junkList.size(); i++) {
            group = (JunkGroup) junkList.get(i);
            for (int j = 0; j < group.items.size(); j++) {
                // The adapter flattens the same list in the same order, so this yields the same
                // entry as group.items.get(j).
                baseJunk = (BaseJunk) adapter.getItem(lastItemCount + j);
                junk = (JunkItem) baseJunk.getItem();
                // The Boolean return is unboxed only after the null check.
                Boolean selected = adapter.isItemSelected(junk);
                if (selected != null && selected) {
                    listView.setSelection(lastItemCount + j);
                    return;
                }
            }
            lastItemCount += group.items.size();
        }
    }

    /**
     * Shows the list's data anew.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Queued on the list view by onEvent, so the adapter refresh runs after the scroll and the
     * disable have been applied.
     */
    static final class ResultRefreshRunnable implements Runnable {

        private final JCResultFragment fragment;

        ResultRefreshRunnable(JCResultFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.refresh();
        }
    }

    /**
     * A header click folds its group's items away or back.
     */
    static final class HeaderClickListener implements StickyListHeadersListView.OnHeaderClickListener {

        private final JCResultFragment fragment;

        HeaderClickListener(JCResultFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition,
                                  long headerId, boolean currentlySticky) {
            // The header id is the group index from getHeaderId, so the whole group folds or
            // unfolds together.
            if (fragment.listView.isHeaderCollapsed(headerId)) {
                fragment.listView.expand(headerId);
            } else {
                fragment.listView.collapse(headerId);
            }
        }
    }

    /**
     * The items of all groups in one flat list, each group under its header (title, size, check
     * box). A header's box checks or clears the whole group, an item's box only that item.
     */
    static final class JunkAdapter extends BaseAdapter implements StickyListHeadersAdapter,
            View.OnClickListener {

        private final Context context;
        private final ArrayList<BaseJunk> groups;

        JunkAdapter(Context context, ArrayList<BaseJunk> groups) {
            this.context = context;
            this.groups = groups;
        }

        /**
         * Only items produce rows, so a group with no items adds zero rows and shows no header.
         */
        @Override
        public int getCount() {
            int count = 0;
            for (BaseJunk group : groups) {
                count += ((JunkGroup) group).items.size();
            }
            return count;
        }

        /**
         * Subtracts each group's size until the position falls inside a group. With sizes 3 and 2,
         * position 4 becomes 1 after the first group and returns the second item of the second
         * group. A position past the end returns null.
         */
        @Override
        public Object getItem(int position) {
            for (BaseJunk group : groups) {
                List<BaseJunk> items = ((JunkGroup) group).items;
                if (position < items.size()) {
                    return items.get(position);
                }
                position -= items.size();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the flat position.
            return position;
        }

        /**
         * The index of the position's group.
         */
        @Override
        public long getHeaderId(int position) {
            // Uses the same subtraction walk as getItem and returns the group index. Empty groups
            // are skipped, because any position is at least zero. A position past the last item
            // runs off the end of groups and throws.
            int i = 0;
            while (position >= ((JunkGroup) groups.get(i)).items.size()) {
                position -= ((JunkGroup) groups.get(i)).items.size();
                i++;
            }
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_junk, parent, false);
            }
            // getItem returns the BaseJunk wrapper, and that wrapper's own getItem holds the
            // JunkItem.
            JunkItem item = (JunkItem) ((BaseJunk) getItem(position)).getItem();
            bind(convertView, item.getName(), item.size, item.checked, position);
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_junk_header, parent, false);
            }
            // The header is asked for with an item position, so it is mapped back to its group
            // through getHeaderId.
            JunkGroup group = (JunkGroup) groups.get((int) getHeaderId(position));
            JunkGroupInfo info = (JunkGroupInfo) group.getInfo();
            // Passing the group object as the tag lets onClick tell a header box from an item box
            // by its type.
            bind(convertView, context.getString(info.titleRes), info.size, group.checked, group);
            return convertView;
        }

        /**
         * The check box's tag is the group, or the item's position.
         */
        private void bind(View view, String name, long size, boolean checked, Object tag) {
            ((TextView) view.findViewById(R.id.junk_name)).setText(name);
            ((TextView) view.findViewById(R.id.junk_size)).setText(AppUtils.formatSize(size));
            // The views are recycled, so the state, tag and listener are set again on every bind.
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.junk_check);
            checkBox.setChecked(checked);
            checkBox.setTag(tag);
            // One adapter instance handles every box, header or item.
            checkBox.setOnClickListener(this);
        }

        Boolean isItemSelected(JunkItem junk) {
            return junk.checked;
        }

        @Override
        public void onClick(View v) {
            // A CheckBox has already toggled by the time its click listener runs, so this reads
            // the new state.
            boolean checked = ((CheckBox) v).isChecked();
            if (v.getTag() instanceof JunkGroup) {
                JunkGroup group = (JunkGroup) v.getTag();
                // A header box pushes its new state to the group and to every item in it.
                group.setChecked(checked);
                for (BaseJunk junk : group.items) {
                    ((JunkItem) junk.getItem()).checked = checked;
                }
            } else {
                // An item box carries its flat position, autoboxed as an Integer, as its tag.
                int position = (Integer) v.getTag();
                ((JunkItem) ((BaseJunk) getItem(position)).getItem()).checked = checked;
                ((JunkGroup) groups.get((int) getHeaderId(position))).refresh();
            }
            // Redraws the list so the header and item boxes show the new state.
            notifyDataSetChanged();
        }
    }
}
