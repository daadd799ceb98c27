/*
 * Supplies the finish screen's title, ad position and analytics key to BaseResultActivity; the
 * position comes from the "AD_POSITION" extra and falls back to 9.
 */
package com.valvavan.clean.lock.unlock;

import com.valvavan.clean.R;
import com.valvavan.clean.main.BaseResultActivity;

public class UnLockFinishActivity extends BaseResultActivity {

    @Override
    public int getTitleRes() {
        return R.string.finish_unlock_clean;
    }

    @Override
    public int getAdPosition() {
        return getIntent().getIntExtra("AD_POSITION", 9);
    }


    @Override
    public String getCountKey() {
        return "entry_unlockfinish_activity_count";
    }
}
