package com.braririo.service.agent;

/**
 * Gives every VoiceEvaluateListener method an empty body, so subclasses override only the
 * callbacks they need.
 */
public abstract class VoiceEvaluateCallback implements VoiceEvaluateListener {

	@Override
	public void onRecordStart() {
		
	}

	@Override
	public void onRecordEnd() {
		
	}


	@Override
	public void onResult(float resultCode) {
		
	}

	@Override
	public void onError(String message) {
		
	}

}
