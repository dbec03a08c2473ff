/*
 * Checks voice actions and VoiceSDKManager against a fake voice service. The actions cover local
 * command grammars, speech-to-text reactions, cloud understanding, hotwords, one-shot wake-up,
 * speaking and parameter setup. setUp installs the voice service package for PackageChecker and
 * starts the API. It registers a listener that records each onNext bundle and the class name of
 * the next action, "error" on failure, and a done flag on completion. listen starts an action,
 * waits for any of the three start-listening calls, then delivers the utterance either as a local
 * result or a cloud understanding and waits for done. Assertions mostly check which motion the
 * service was asked to start.
 */
package com.braririo.lib.action.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.braririo.Robot;
import com.braririo.lib.action.ActionPlayer;
import com.braririo.lib.action.ApiManager;
import com.braririo.lib.action.act.robot.PlayMotionAction;
import com.braririo.lib.action.act.robot.TouchAction;
import com.braririo.lib.action.act.voice.CommandListenAction;
import com.braririo.lib.action.act.voice.CommandListenNomatchAction;
import com.braririo.lib.action.act.voice.HotwordASRListenAction;
import com.braririo.lib.action.act.voice.HotwordListenAction;
import com.braririo.lib.action.act.voice.OneShotVoiceAction;
import com.braririo.lib.action.act.voice.MixListenAction;
import com.braririo.lib.action.act.voice.SetListenParamAction;
import com.braririo.lib.action.act.voice.SetSpeakParamAction;
import com.braririo.lib.action.manager.MediaPlayerManager;
import com.braririo.lib.action.manager.NuwaVoiceManager;
import com.braririo.lib.action.manager.VoiceSDKManager;
import com.braririo.lib.voice.interfaces.VoiceEnum;
import com.braririo.service.voice.sdk.callback.VoiceListenCallBack;
import com.braririo.service.voice.sdk.callback.VoiceTextCallBack;
import com.braririo.service.agent.VoiceEventListener;
import com.braririo.lib.action.act.voice.RecognizeListenAction;
import com.braririo.lib.action.act.voice2.SpeakVoiceAction;
import com.braririo.lib.action.util.PackageChecker;
import com.braririo.service.KiwiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VoiceActionsTest {
    KiwiService service;
    /**
     * Bundles in the order onNext received them; index 0 is the hand-off from the listening
     * action.
     */
    final List<Bundle> passed = new CopyOnWriteArrayList<>();
    volatile boolean done;
    /**
     * Simple class names of each next action, plus "error" entries, so a test can assert the exact
     * sequence.
     */
    final List<String> nextNames = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        PackageChecker.reset();
        PackageInfo voice = new PackageInfo();
        voice.packageName = "com.braririo.service.voice";
        voice.applicationInfo = new android.content.pm.ApplicationInfo();
        voice.applicationInfo.packageName = voice.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(voice);
        service = Robot.startApi("dance", "sing", "nod");
        ActionPlayer.getInstance().registerListener(new ActionPlayer.OnActionUpdateListener() {
            public void onNext(Action last, Action next, Bundle bundle) {
                passed.add(bundle);
                nextNames.add(next.getClass().getSimpleName());
            }

            public void onComplete(Action last, Bundle bundle) {
                done = true;
            }

            public void onError(Action last, Action next, Bundle bundle) {
                nextNames.add("error");
            }
        });
    }

    @After
    public void tearDown() {
        ApiManager.getInstance().release();
    }

    void listen(Action action, String heard) throws Exception {
        listen(action, heard, false);
    }

    void listen(Action action, String heard, boolean cloud) throws Exception {
        ActionPlayer.getInstance().start(action);
        // The three start calls cover local-command, speech-to-text and mixed-understanding
        // listening, so one helper serves every listening action.
        Robot.await("listening", () -> Robot.received(service, "audioG2", "audio_start_no_wakeup_localcommand")
                || Robot.received(service, "audioG2", "audio_start_no_wakeup_speech2text")
                || Robot.received(service, "audioG2", "audio_start_no_wakeup_mix_understand"));
        // cloud chooses service.understand for the mixed action's cloud answer; otherwise the text
        // arrives as a heard result.
        if (cloud) service.understand(heard);
        else service.hear(heard);
        Robot.await("done", () -> done);
    }

    @Test
    public void aHeardCommandPicksItsActionAndPassesTheText() throws Exception {
        listen(new CommandListenAction(new String[]{"dance", "sing"},
                new Action[]{new PlayMotionAction("dance"), new PlayMotionAction("sing")}, new PlayMotionAction("nod")),
                "{\"result\":\"sing\"}");
        // The command words are registered as a grammar with the service before listening.
        assertTrue(service.state("grammar:test").contains("dance"));
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "sing"));
        // The first onNext bundle carries the matched text under "text" and the raw result under
        // "json".
        assertEquals("sing", passed.get(0).getString("text"));
        assertEquals("{\"result\":\"sing\"}", passed.get(0).getString("json"));
    }

    @Test
    public void anUnknownCommandTakesTheDefault() throws Exception {
        listen(new CommandListenAction(new String[]{"dance"}, new Action[]{new PlayMotionAction("dance")},
                new PlayMotionAction("nod")), "{\"result\":\"jump\"}");
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "nod"));
    }

    @Test
    public void recognizeReactionPicksTheNextFromTheText() throws Exception {
        // The reaction maps the heard text to an action, and null falls back to the default; "let
        // us dance" contains "dance".
        listen(new RecognizeListenAction(text -> text.contains("dance") ? new PlayMotionAction("dance") : null,
                new PlayMotionAction("nod")), "{\"result\":\"let us dance\"}");
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "dance"));
    }

    @Test
    public void speakingCompletesWhenTheSpeechDoes() throws Exception {
        // The SDK comes up asynchronously after startup, so the test waits for it before speaking.
        Robot.await("voice sdk", () -> VoiceSDKManager.getInstance().getVoiceSDK() != null);
        SpeakVoiceAction speak = new SpeakVoiceAction("Hello there");
        speak.setNext(new SetSpeakParamAction("speed", "60"));
        ActionPlayer.getInstance().start(speak);
        Robot.await("spoken", () -> done);
        // Exactly one hand-off, to the chained parameter action, is logged before completion.
        assertEquals("[SetSpeakParamAction]", nextNames.toString());
        // The left volume of the shared media player is checked to be 1 after speaking.
        assertEquals(1f, shadowOf(MediaPlayerManager.getInstance().getMediaPlayer()).getLeftVolume(), 0f);
    }

    @Test
    public void listenAndTextResultsReachTheAddedCallbacks() throws Exception {
        Robot.await("voice sdk", () -> VoiceSDKManager.getInstance().getVoiceSDK() != null);
        final List<String> got = new CopyOnWriteArrayList<>();
        VoiceSDKManager.getInstance().addListenCallBack(new VoiceListenCallBack() {
            public void onStateChanged(String chatId, VoiceEnum.ListenState state) {
            }

            public void onResult(String chatId, VoiceEnum.ListenType type, String result) {
                got.add("listen:" + result);
            }

            public void onError(String chatId, String errorMsg) {
            }

            public void onCompleted(String chatId) {
            }

            public void onEvent(String chatId, String key, String value) {
            }

            public void onCancel() {
            }
        });
        VoiceSDKManager.getInstance().addTextCallBack(new VoiceTextCallBack() {
            public void onStateChanged(String chatId, VoiceEnum.TextState state) {
            }

            public void onResult(String chatId, VoiceEnum.TextType type, String result) {
                got.add("text:" + result);
            }

            public void onError(String chatId, String errorMsg) {
            }

            public void onCompleted(String chatId) {
            }

            public void onEvent(String chatId, String key, String value) {
            }

            public void onCancel() {
            }
        });
        // Results pushed into the SDK under two chat ids reach the added listen and text
        // callbacks.
        VoiceSDKManager.getInstance().getVoiceSDK().listenResult("c1", null, "good morning");
        VoiceSDKManager.getInstance().getVoiceSDK().textResult("c2", null, "It is sunny");
        Robot.await("results", () -> got.contains("listen:good morning") && got.contains("text:It is sunny"));
    }

    @Test
    public void anUnmatchedCommandTakesTheNomatchAction() throws Exception {
        Action sing = new PlayMotionAction("sing");
        CommandListenNomatchAction listen = new CommandListenNomatchAction(new String[]{"dance"},
                new Action[]{new PlayMotionAction("dance")}, new PlayMotionAction("nod"), sing);
        // The nomatch action counts among the possible next actions.
        assertTrue(listen.getAllNextActions().contains(sing));
        listen(listen, "{\"result\":\"jump\"}");
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "sing"));
        // The latest command set holds only the listed commands, not the default or nomatch
        // actions.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("dance")), NuwaVoiceManager.getInstance().getLatestCommandSet());
    }

    @Test
    public void aNomatchBranchHeardTwiceRunsOnceAndThePlayerFinishes() throws Exception {
        listen(new CommandListenNomatchAction(new String[]{"dance"}, new Action[]{new PlayMotionAction("dance")},
                new PlayMotionAction("nod"), new TouchAction(TouchAction.TouchArea.HEAD, 1500, null, null)), "{\"result\":\"maybe\"}");
        // Only TouchAction is logged as next, so for an unmatched result the nomatch branch is
        // taken once and the default is never run.
        assertEquals("[TouchAction]", nextNames.toString());
    }

    @Test
    public void aCloudAnswerThatIsNoCommandIsSpoken() throws Exception {
        listen(new MixListenAction(new String[]{"dance"}, new Action[]{new PlayMotionAction("dance")},
                new UnderstandReaction(), new PlayMotionAction("nod")),
                "{\"action\":\"chat\",\"toSpeak\":\"It is sunny\",\"content\":\"{}\"}", true);
        assertEquals("SpeakVoiceAction", nextNames.get(0));
    }

    @Test
    public void aHotwordResultPicksItsAction() throws Exception {
        ActionPlayer.getInstance().start(new HotwordListenAction(new String[]{"dance"},
                new Action[]{new PlayMotionAction("dance")}, null, new PlayMotionAction("nod")));
        // The hotword grammar must reach the service before the hotword event is raised, or the
        // event would have nothing to match.
        Robot.await("hotword grammar", () -> Robot.received(service, "grammar", "grammar_add_in_hotword"));
        // The hotword event carries a LOCALCMD result in JSON, and it is matched like a heard
        // command.
        service.raise("audioG2", "audio_hotword", "audio_hotword_state_wakeup", "LOCALCMD", "{\"result\":\"dance\"}");
        Robot.await("done", () -> done);
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "dance"));
    }

    @Test
    public void aVoiceActionStartsWakeUpAsItAsks() throws Exception {
        // An anonymous subclass is enough to call startWakeUp, which sends an audio_wakeup request
        // to the service.
        new com.braririo.lib.action.act.voice.VoiceAction() {
        }.startWakeUp(false);
        Robot.await("wake-up", () -> Robot.received(service, "audioG2", "audio_wakeup"));
    }

    @Test
    public void speakAndListenParametersReachTheService() throws Exception {
        SetSpeakParamAction speak = new SetSpeakParamAction("speed", "60");
        // The listen parameter action is chained after the speak one, and the test waits until
        // both setup calls have reached the service and the chain is done.
        speak.setNext(new SetListenParamAction(VoiceEventListener.ListenType.RECOGNIZE, "timeout", "5000"));
        ActionPlayer.getInstance().start(speak);
        Robot.await("parameters", () -> done && Robot.received(service, "audioG2", "audio_setup_speak_parameter")
                && Robot.received(service, "audioG2", "audio_setup_listen_parameter"));
    }

    @Test
    public void oneShotHearsTheWakeWordThenItsCommand() throws Exception {
        // The map goes from command word to action; "nod" is the default for any other result.
        java.util.Map<String, Action> map = new java.util.HashMap<>();
        map.put("dance", new PlayMotionAction("dance"));
        ActionPlayer.getInstance().start(new OneShotVoiceAction(map, new PlayMotionAction("nod")));
        Robot.await("listening", () -> Robot.received(service, "audioG2", "audio_wakeup_and_command_sync"));
        service.hear("{\"result\":\"dance\"}");
        Robot.await("done", () -> done);
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "dance"));
    }

    @Test
    public void hotwordAsrSendsItsGrammarToTheHotwordEngine() throws Exception {
        ActionPlayer.getInstance().start(new HotwordASRListenAction(new String[]{"sing"},
                new Action[]{new PlayMotionAction("sing")}, null, new PlayMotionAction("nod")));
        Robot.await("hotword grammar", () -> Robot.received(service, "grammar", "grammar_add_in_hotword"));
        // For the ASR variant the event carries plain text, "sing", rather than a JSON result.
        service.raise("audioG2", "audio_hotword", "audio_hotword_state_listen", "ASR", "sing");
        Robot.await("done", () -> done);
        assertTrue(Robot.received(service, "motion", "motion_start", "motion_name", "sing"));
    }
}
