/*
 * Script step carrying text to speak, at most one callback of three kinds, and a Runnable. The
 * first constructor sets no callback, and each of the others fills only its own callback field,
 * leaving the other two null. run has an empty body.
 */
package com.braririo.service.script;

import com.braririo.service.agent.Script;

public class TtsScp extends ScpRunnable {
	public String _tts;
	
	protected Script.RecognizeCallback _recognizeCallback;
	protected Script.MixResultCallback _mixResultCallback;
	protected Script.TtsCallback _ttsCallback;
	
	protected Runnable _rb;
	
	public TtsScp(Script.SCPTYPE type, String tts, Runnable rb) {
		super(type);
		_tts = tts;
		_rb = rb;
	}
	
	public TtsScp(Script.SCPTYPE type, String tts, Script.TtsCallback cb, Runnable rb) {
		super(type);
		_tts = tts;
		_ttsCallback = cb;
		_rb = rb;
	}
	
	public TtsScp(Script.SCPTYPE type, String tts,Script.RecognizeCallback cb, Runnable rb) {
		super(type);
		_tts = tts;
		_recognizeCallback = cb;
		_rb = rb;
	}

	
	public TtsScp(Script.SCPTYPE type, String tts,Script.MixResultCallback cb, Runnable rb) {
		super(type);
		_tts = tts;
		_mixResultCallback = cb;
		_rb = rb;
	}
	
	@Override
	public void run(){
	}
}
