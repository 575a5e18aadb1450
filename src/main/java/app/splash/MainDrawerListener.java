/*
 * Drawer callbacks that move the indicator position and update the action bar description. They
 * also show or hide the main activity's action bar, depending on whether its toolbar setting
 * equals "aktif".
 */
package app.splash;

import android.app.Activity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zalrelix.mobile.MainActivity;

import drawer.DrawerArrowBase;

public final class MainDrawerListener extends DrawerArrowBase {

    public final MainActivity mainActivity;

    public MainDrawerListener(MainActivity mainActivity, Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout);
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onDrawerOpened() {
        setPosition(1.0F);
        // The description names the next action, so an open drawer announces closing; it changes
        // only while the indicator is enabled.
        if (drawerIndicatorEnabled) {
            delegate.setActionBarDescription(closeDrawerContentDescRes);
        }
        // An active toolbar is hidden while the drawer is open, an inactive one is shown.
        if ("aktif".equals(this.mainActivity.toolbarActive)) {
            this.mainActivity.actionBar.hide();
        } else {
            this.mainActivity.actionBar.show();
        }
    }

    @Override
    public final void onDrawerClosed() {
        setPosition(0.0F);
        if (drawerIndicatorEnabled) {
            delegate.setActionBarDescription(openDrawerContentDescRes);
        }
        // Mirror of the open case: closing shows an active toolbar again and hides an inactive
        // one.
        if ("aktif".equals(this.mainActivity.toolbarActive)) {
            this.mainActivity.actionBar.show();
        } else {
            this.mainActivity.actionBar.hide();
        }
    }
}
