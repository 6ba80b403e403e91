/*
 * Drawer listener whose only override, the slide callback, does nothing; the other callbacks keep
 * their defaults.
 */
package com.milarix.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerLayoutStateListener extends DrawerLayout.SimpleDrawerListener {
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }
}
