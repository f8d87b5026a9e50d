package com.km.photomakeup.eyecolorchanger.listener;

/**
 * StickerPanel calls this with the tapped thumbnail's view id, which equals its drawable id.
 */
public interface EyeBallListener {
    /**
     * Passes the eyeBallId to the caller
     *
     * @param eyeBallId the selected eyeball resource id
     */
    void onEyeBallSelected(int eyeBallId);
}
