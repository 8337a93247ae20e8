package com.obvelin.engage.interfaces;

/**
 * Callbacks of the participation form. submitParticipation is called on the network thread with
 * the media ids returned by the upload.
 */
public interface IParticipation {
    void setProgressbarVisibilty(boolean visible);

    void showMessage(String message);

    void submitParticipation(String[] mediaItems);

    void setSubmitParticipationVisible(boolean visible);

    void updateMediaCount(boolean isImage);
}
