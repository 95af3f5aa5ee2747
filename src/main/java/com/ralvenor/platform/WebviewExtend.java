package com.ralvenor.platform;

import android.os.Bundle;

/**
 * A screen around the game's web view: sets the layout that getLayoutId() names, then initViews().
 */
public abstract class WebviewExtend extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }

    public abstract int getLayoutId();

    public abstract void initViews();
}
