package com.braririo.service.agent;

/**
 * Callbacks for one recording cycle: its start, its end, a float result or an error message.
 */
public interface VoiceEvaluateListener {
	
    void onRecordStart();
    
    void onRecordEnd();
    
    void onResult(float resultCode);
    
    void onError(String errorMessage);

}
