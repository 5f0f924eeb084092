package com.handmark.pulltorefresh.library;

/**
 * Stand-in for handmark pull-to-refresh's ILoadingLayout (no registry serves the library): the
 * texts of the refresh header.
 */
public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);
}
