package com.braririo.service.facecontrol;

/** Told by the face app when a motion, media or overlay has ended. */
interface IonCompleteListener {
    void onComplete(String id);
}
