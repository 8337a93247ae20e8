package com.obvelin.tv.interfaces;

/**
 * Receiver of PostCallbackHelper results. Non-success responses arrive as an empty string.
 */
public interface PostListener {
    void onDataReady(String json);

    void setProgressVisibility(boolean isVisible);

    void onResultEmpty();
}
