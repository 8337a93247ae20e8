/*
 * Callbacks a list request uses to deliver data, ask for a URL to be fetched again, and drive the
 * progress indicator.
 */
package com.obvelin.tv.interfaces;

import java.util.List;

public interface RequestListener<T> {
    void onDataReady(List<T> data, boolean fromCache);

    void getData(String url);

    void onNoNewData();

    void onResultEmpty();

    void setProgressVisibility(int visibility);
}
