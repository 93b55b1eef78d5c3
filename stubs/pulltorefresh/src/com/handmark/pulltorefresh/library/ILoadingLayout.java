// Stand-in for the pull-to-refresh library's ILoadingLayout (com.handmark.pulltorefresh.library):
// the texts the loading row shows while pulling, ready to release, and refreshing.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
