package com.valvavan.clean.boost;

import com.valvavan.clean.R;
import com.valvavan.clean.main.BaseResultActivity;

public class PBFinishActivity extends BaseResultActivity {

    @Override
    public int getTitleResId() {
        return R.string.memory_speed;
    }

    @Override
    public int getEntryLimit() {
        // Limit of 3, used by BaseResultActivity together with the count key below.
        return 3;
    }

    @Override
    public String getCountKey() {
        return "entry_pbfinish_activity_count";
    }
}
