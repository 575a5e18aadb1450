/*
 * Keeps an action bar arrow drawable in step with a drawer layout's start drawer. As the layout's
 * DrawerListener, it turns slide offsets into drawable progress and forwards settled open and
 * close events to the abstract hooks; syncState sets the position and up indicator from the
 * drawer's current state. The activity must implement ActionBarDrawerToggle.DelegateProvider,
 * which supplies the themed context and the up indicator.
 */
package drawer;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zalrelix.mobile.R;

/**
 * The drawer toggle: drives a DrawerArrowDrawable on the action bar through the activity's
 * ActionBarDrawerToggle.Delegate, and tells subclasses when the drawer settles open or closed.
 */
public abstract class DrawerArrowBase implements DrawerLayout.DrawerListener {
    public final ActionBarDrawerToggle.Delegate delegate;
    public final DrawerLayout drawerLayout;
    public final DrawerArrowDrawable arrowDrawable;
    /**
     * When false, syncState still moves the drawable but leaves the action bar's up indicator
     * alone.
     */
    public boolean drawerIndicatorEnabled = true;
    public final int openDrawerContentDescRes = R.string.drawer_open;
    public final int closeDrawerContentDescRes = R.string.drawer_close;

    public DrawerArrowBase(Activity activity, DrawerLayout drawerLayout) {
        // Throws ClassCastException if the activity does not implement DelegateProvider.
        this.delegate = ((ActionBarDrawerToggle.DelegateProvider) activity).getDrawerToggleDelegate();
        this.drawerLayout = drawerLayout;
        this.arrowDrawable = new DrawerArrowDrawable(delegate.getActionBarThemedContext());
    }

    public abstract void onDrawerOpened();

    public abstract void onDrawerClosed();

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Clamps to 0..1, so an offset of 1.2 sets progress 1 and -0.1 sets 0.
        setPosition(Math.min(1.0F, Math.max(0.0F, slideOffset)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        onDrawerOpened();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        onDrawerClosed();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Mirroring changes only at exactly 0 or 1, so during a slide the drawable keeps the
     * orientation set at the end it last reached.
     */
    public void setPosition(float position) {
        if (position == 1.0F) {
            arrowDrawable.setVerticalMirror(true);
        } else if (position == 0.0F) {
            arrowDrawable.setVerticalMirror(false);
        }
        arrowDrawable.setProgress(position);
    }

    /** Puts the indicator in step with whether the start drawer is open. */
    public void syncState() {
        boolean open = drawerLayout.isDrawerOpen(GravityCompat.START);
        setPosition(open ? 1.0F : 0.0F);
        if (drawerIndicatorEnabled) {
            // An open drawer gets the close description and a closed one the open description,
            // naming what the next tap on the indicator does.
            delegate.setActionBarUpIndicator(arrowDrawable,
                    open ? closeDrawerContentDescRes : openDrawerContentDescRes);
        }
    }

    /** Opens the start drawer, or closes it when it is showing. */
    public void toggle() {
        // isDrawerVisible is true while any part of the drawer shows, so a half-open drawer is
        // closed rather than opened.
        if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }
}
