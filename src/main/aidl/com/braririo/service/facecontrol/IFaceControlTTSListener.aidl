package com.braririo.service.facecontrol;

/** Told by the face app when a speech has ended. */
interface IFaceControlTTSListener {
    void onSpeakEnd(String talk);
}
