package app.splash;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrelix.mobile.MainActivity;

/**
 * Holds only the activity reference and declares no methods of its own.
 */
public final class SwipeRefreshListener implements SwipeRefreshLayout.h {

    public final MainActivity mainActivity;

    public SwipeRefreshListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
