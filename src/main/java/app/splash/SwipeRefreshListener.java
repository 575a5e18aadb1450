package app.splash;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrelix.mobile.MainActivity;

/**
 * Reloads the page on a pull and ends the refreshing state.
 */
public final class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final MainActivity mainActivity;

    public SwipeRefreshListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onRefresh() {
        mainActivity.webView.reload();
        mainActivity.swipeRefresh.setRefreshing(false);
    }
}
