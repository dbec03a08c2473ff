package com.braririo.service.agent;

/**
 * Callback contract for voice events: wake-up, recognition and understanding results, TTS
 * completion, speak and speech states, grammar status, listen volume and hotword changes. The
 * nested enums are the values these callbacks carry. ResultType tags which path produced a result
 * text. ListenType tags which listening mode a speech state or a volume change belongs to.
 * HotwordState and HotwordType are reported together through onHotwordChange.
 */
public interface VoiceEventListener 										{




	public enum 		SpeechState			{
											NONE,
											START,
											BEGIN_OF_SPEECH,
											END_OF_SPEECH							}
	
	public enum 		ListenType			{
											NONE,
											WAKE_UP,
											UNDERSTAND,
											RECOGNIZE,
											LOCAL_COMMAND,
											MIX,
											NE_SHOT									}
	
	public enum 		ResultType			{
											NONE,
											UNDERSTAND,
											RECOGNIZE,
											LOCAL_COMMAND							}
	
	public enum 		HotwordState		{
											SLEEP,
											WAKEUP,
											LISTEN,
											THINKING								}
	
	public enum 		HotwordType			{
											WAKEUP,
											LOCALCOMMAND,
											ASR,
											NLP										}
	
	public enum 		SpeakState			{
											NONE,
											START,
											PAUSE,
											SPEAKING
											}
	public enum 		SpeakType			{
											NONE,
											NORMAL									}
	
	/**
	 * Reports whether wake-up succeeded, with the matched keyword and its float score.
	 */
	public void 		onWakeup					(boolean success, 
													String keyword, 
														float score)				;
	

	
	public void			onTTSComplete				(boolean success)				;
	
	public void 		onSpeechRecognizeComplete	(boolean success, 
														ResultType type, 
															String text)			;
	
	public void 		onSpeech2TextComplete		(boolean success, 
													String txt)						;
	
	public void 		onMixUnderstandComplete		(boolean success, 
														ResultType type, 
															String text)			;

	public void 		onSpeechState				(ListenType type, 
														SpeechState state)			;

	public void 		onSpeakState				(SpeakType type, 
														SpeakState state)			;

	public void			onGrammarState				(boolean success, String msg);

	/**
	 * The volume is a plain int, and no range is fixed in this interface.
	 */
	public void 		onListenVolumeChanged		(ListenType type, 
														int volume)					;
	
	public void 		onHotwordChange				(HotwordState state, 
														HotwordType type,
															String keyword)			;

}
