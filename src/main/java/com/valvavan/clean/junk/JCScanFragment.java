/*
 * Shows the total size of up to five junk groups in five fixed text views. setData supplies the
 * groups, and the static postScanResultEvent broadcasts a ScanResultEvent. When that event is
 * delivered on the main thread, each group's size is written into its view through a queued
 * ScanViewRunnable. The fragment receives events only from onResume to onStop.
 */
package com.valvavan.clean.junk;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavan.clean.R;
import com.valvavan.clean.common.util.AppUtils;
import com.valvavan.clean.junk.model.BaseJunk;
import com.valvavan.clean.junk.model.JunkGroup;
import com.valvavan.clean.junk.model.ScanResultEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JCScanFragment extends Fragment {

    /**
     * The index in this array matches the group index in junkGroups. bindViews fills it in the
     * order cache, spare APK, residual files, ad files and memory-boost cache.
     */
    private TextView[] sizeViews = new TextView[5];
    private ArrayList<BaseJunk> junkGroups;
    private View rootView;

    public JCScanFragment() {
    }

    /**
     * The groups whose sizes the views show, in their order.
     */
    void setData(ArrayList<BaseJunk> junkGroups) {
        this.junkGroups = junkGroups;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Keeps this instance, and with it junkGroups, across configuration changes; the views are
        // still rebuilt here each time.
        setRetainInstance(true);
        rootView = inflater.inflate(
                R.layout.fragment_junk_scan, container, false);
        bindViews();
        return rootView;
    }

    static void postScanResultEvent() {
        EventBus.getDefault().post(new ScanResultEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScanResultEvent e) {
        // Before setData runs, an event changes nothing.
        if (junkGroups != null) {
            JunkGroup group;
            for (int i = 0; i < sizeViews.length; i++) {
                TextView textView = sizeViews[i];
                // With fewer than five groups the remaining views keep their current text.
                if (junkGroups.size() <= i)
                    break;
                group = (JunkGroup) junkGroups.get(i);
                // Each update is queued on its own view and later checked against isAdded, so a
                // view of a detached fragment is left alone.
                textView.post(new ScanViewRunnable(this, textView, group));
            }
        }

    }

    private void bindViews() {
        sizeViews[0] = (TextView) findView(R.id.cache_size);
        sizeViews[1] = (TextView) findView(R.id.spare_apk_size);
        sizeViews[2] = (TextView) findView(R.id.residual_files_size);
        sizeViews[3] = (TextView) findView(R.id.ad_files_size);
        sizeViews[4] = (TextView) findView(R.id.mem_boost_cache_size);
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Shows a group's size in its view.
     */
    static final class ScanViewRunnable implements Runnable {

        private final JCScanFragment fragment;
        private final TextView textView;
        private final JunkGroup group;

        ScanViewRunnable(JCScanFragment fragment, TextView textView, JunkGroup group) {
            this.fragment = fragment;
            this.textView = textView;
            this.group = group;
        }

        @Override
        public void run() {
            // Skips the write once the fragment has left its activity.
            if (fragment.isAdded()) {
                textView.setText(AppUtils.formatSize(group.getTotalSize()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering in onStop rather than onPause lets events still update the views while the
        // fragment is paused but visible.
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

}
