package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout interface: the type the refresh callbacks hand
 * back. The app makes no call on it, so it has no members here.
 */
public interface RefreshLayout {
}
