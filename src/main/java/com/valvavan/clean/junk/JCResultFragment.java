package com.valvavan.clean.junk;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.valvavan.clean.R;
import com.valvavan.clean.junk.model.BaseJunk;
import com.valvavan.clean.junk.model.CleanRefreshEvent;
import com.valvavan.clean.junk.model.JunkGroup;
import com.valvavan.clean.junk.model.JunkItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public class JCResultFragment extends Fragment {

    ExpandableStickyListHeadersListView listView;
    /**
     * Static, so every instance shares this state and it outlives the fragment.
     */
    public static boolean[] selections = new boolean[]{false, false, false, false, false};
    public ArrayList<BaseJunk> junkList;
    private String fromSource;
    JunkAdapter adapter;

    /**
     * Call before the view is created; onCreateView builds the adapter from junkList.
     */
    public void setData(ArrayList<BaseJunk> junkList, String fromSource) {
        this.junkList = junkList;
        this.fromSource = fromSource;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getPackageManager();
        View rootView = inflater.inflate(R.layout.fragment_junk_scan_result, container, false);
        listView = (ExpandableStickyListHeadersListView) rootView.findViewById(R.id.list);
        adapter = new JunkAdapter(getActivity(), junkList);
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnHeaderClickListener(new HeaderClickListener(this));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this.getActivity());
        Adjust.onResume();
        // Registered only while resumed; the isRegistered check is needed because EventBus throws
        // when an object is registered twice.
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

    /**
     * Default thread mode, so this runs on the posting thread. The list is disabled first, and the
     * refresh is queued on the view's thread with post.
     */
    @Subscribe
    public void onEventAsnc(CleanRefreshEvent event) {
        scrollToFirstSelected();
        listView.setEnabled(false);
        listView.post(new ResultRefreshRunnable(this));
    }

    /**
     * Reaches this fragment only while it is resumed and registered.
     */
    public void postRefreshEvent() {
        EventBus.getDefault().post(new CleanRefreshEvent());
    }

    /**
     * lastItemCount adds up the sizes of earlier groups, so the selection becomes a flat list
     * position. Every entry of junkList must be a JunkGroup, or the cast throws. It stops at the
     * first selected item; if nothing is selected, the scroll stays as it is.
     */
    public void scrollToFirstSelected() {
        JunkGroup group;
        BaseJunk baseJunk;
        JunkItem junk;
        int lastItemCount = 0;
        for (int i = 0; i < junkList.size(); i++) {
            group = (JunkGroup) junkList.get(i);
            for (int j = 0; j < group.items.size(); j++) {
                baseJunk = (BaseJunk) adapter.getItem(j);
                junk = (JunkItem) baseJunk.getItem();
                Boolean selected = adapter.isItemSelected(junk);
                if (selected != null && selected) {
                    listView.setSelection(lastItemCount + j);
                    return;
                }
            }
            lastItemCount += group.items.size();
        }
    }
}
