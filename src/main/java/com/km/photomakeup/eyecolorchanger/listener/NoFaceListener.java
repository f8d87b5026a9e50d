package com.km.photomakeup.eyecolorchanger.listener;

/**
 * FaceTrackerActivity implements this by showing a message and finishing.
 */
public interface NoFaceListener {
    /**
     * Is used to tell the caller that no faces were detected
     */
    void onNoFaceDetected();
}
