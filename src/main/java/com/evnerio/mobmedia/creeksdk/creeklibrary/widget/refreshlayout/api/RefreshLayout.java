package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api;

/**
 * A list that can be pulled to refresh, as its refresh listener sees it.
 */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    interface OnRefreshListener {
        void onRefresh(RefreshLayout refreshLayout);
    }
}
