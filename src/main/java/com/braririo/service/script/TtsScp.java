package com.braririo.service.script;

import com.braririo.service.agent.Script;

/**
 * TTS step holding the text and at most one callback. Which one depends on the constructor, and
 * the other two stay null. run() does nothing here.
 */
public class TtsScp extends ScpRunnable {
	public String _tts;
	
	protected Script.RecognizeCallback _cb1;
	protected Script.MixResultCallback _cb2;
	protected Script.TtsCallback _cb3;
	
	protected Runnable _rb;
	
	public TtsScp(Script.SCPTYPE type, String tts, Runnable rb) {
		super(type);
		_tts = tts;
		_rb = rb;
	}
	
	public TtsScp(Script.SCPTYPE type, String tts, Script.TtsCallback cb, Runnable rb) {
		super(type);
		_tts = tts;
		_cb3 = cb;
		_rb = rb;
	}
	
	public TtsScp(Script.SCPTYPE type, String tts,Script.RecognizeCallback cb, Runnable rb) {
		super(type);
		_tts = tts;
		_cb1 = cb;
		_rb = rb;
	}

	
	public TtsScp(Script.SCPTYPE type, String tts,Script.MixResultCallback cb, Runnable rb) {
		super(type);
		_tts = tts;
		_cb2 = cb;
		_rb = rb;
	}
	
	@Override
	public void run(){
	}
}
