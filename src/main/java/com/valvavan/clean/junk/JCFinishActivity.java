package com.valvavan.clean.junk;

import com.valvavan.clean.R;
import com.valvavan.clean.main.BaseResultActivity;

/**
 * Supplies the title, ad slot and count key that BaseResultActivity reads for the junk-clean
 * result screen.
 */
public class JCFinishActivity extends BaseResultActivity {
    @Override
    public int getTitleRes() {
        return R.string.junk_clean;
    }

    @Override
    public int getAdPosition() {
        return 4;
    }

    @Override
    public String getCountKey() {
        return "entry_jcfinish_activity_count";
    }

}
