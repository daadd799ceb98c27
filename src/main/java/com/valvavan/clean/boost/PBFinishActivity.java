package com.valvavan.clean.boost;

import com.valvavan.clean.R;
import com.valvavan.clean.main.BaseResultActivity;

public class PBFinishActivity extends BaseResultActivity {

    @Override
    public int getTitleRes() {
        return R.string.memory_speed;
    }

    @Override
    public int getAdPosition() {
        // Ad slot 3, the boost result's slot.
        return 3;
    }

    @Override
    public String getCountKey() {
        return "entry_pbfinish_activity_count";
    }
}
