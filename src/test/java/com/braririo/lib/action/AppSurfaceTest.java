/*
 * Runs MiboActivity and MiboAppCompatActivity subclasses in Robolectric against the fake service
 * that Robot.install returns. It checks their lifecycle hooks, window state, idle timeout,
 * home-key finish, command buttons, voice commands declared by other apps, wake-up detection and
 * sound effects. Both nested activities record hook names in the shared static hooks list, and
 * setUp clears that list before each test. The tests poll with Robot.await until the expected
 * entry or service call appears, rather than asserting at once. tearDown releases ApiManager only
 * when it was initialised, so a test that never started the API still cleans up without failing.
 */
package com.braririo.lib.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.braririo.Robot;
import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.act.robot.TouchAction;
import com.braririo.lib.action.act.system.StartActivityAction;
import com.braririo.lib.action.manager.BtnCmdManager;
import com.braririo.lib.action.manager.NuwaVoiceManager;
import com.braririo.lib.action.manager.SoundEffectPlayer;
import com.braririo.lib.action.manager.UnivCmdManager;
import com.braririo.lib.action.util.PanelWatcher;
import com.braririo.lib.action.util.VoiceWakeUpDetector;
import com.braririo.lib.action.view.CommandButton;
import com.braririo.service.KiwiService;
import com.braririo.service.agent.BaseAgent;
import com.braririo.service.agent.VoiceEventCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppSurfaceTest {
    /**
     * Static because the nested activity classes are static and built by Robolectric, so they
     * cannot reach test instance fields; the copy-on-write list lets hooks be added while a test
     * thread polls it.
     */
    static final List<String> hooks = new CopyOnWriteArrayList<>();
    /**
     * The fake service from Robot.install; tests read its state, raise events on it and hand it
     * back on reconnect.
     */
    KiwiService service;

    /**
     * Shows its window by default, so the first test expects the service's "surface" state to read
     * "1" once setup finishes.
     */
    public static class App extends MiboActivity {
        protected String clientId() {
            return "surface_app";
        }

        protected boolean defaultShowWindow() {
            return true;
        }

        protected void onApiStart() {
            hooks.add("start");
        }

        protected void onApiRecovery() {
            hooks.add("recovery");
        }

        protected void onApiStop() {
            // The base handling runs before the hook is recorded, so "stop" appears only after
            // super.onApiStop has returned.
            super.onApiStop();
            hooks.add("stop");
        }

        protected void onApiCrash() {
            super.onApiCrash();
            hooks.add("crash");
        }

        /**
         * The duration is set and then overridden with 0 before the user interaction restarts the
         * timer; the idle test expects a finish and a toast with 0 in place of %d, so the last
         * setTimeoutDuration call is the one that counts.
         */
        void timeout(long duration, long warning) {
            setTimeoutWarningDuration(warning);
            setTimeoutDuration(duration);
            setTimeoutDuration(0);
            onUserInteraction();
        }
    }

    /**
     * Starts with its window hidden, and its recovery hook does nothing, so only "compat start" is
     * ever recorded.
     */
    public static class CompatApp extends MiboAppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be in place before super.onCreate; an AppCompat activity built
            // without an AppCompat theme fails when it sets up its decor.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        protected String clientId() {
            return "compat_app";
        }

        protected boolean defaultShowWindow() {
            return false;
        }

        protected void onApiStart() {
            hooks.add("compat start");
        }

        protected void onApiRecovery() {
        }
    }

    @Before
    public void setUp() {
        // The list is static, so entries from an earlier test would otherwise satisfy this test's
        // awaits.
        hooks.clear();
        service = Robot.install("wave");
    }

    @After
    public void tearDown() {
        if (ApiManager.getInstance().isInit()) ApiManager.getInstance().release();
    }

    @Test
    public void miboActivityGetsItsHooksThroughTheServiceLife() throws Exception {
        // setup() drives create, start and resume, which is what leads to the "start" hook and the
        // surface state of "1".
        ActivityController<App> controller = Robolectric.buildActivity(App.class).setup();
        Robot.await("start", () -> hooks.contains("start"));
        assertEquals("1", service.state("surface"));

        // A touch action is left running so that the panel-open broadcast has something to pause;
        // the test waits until the player reports processing before sending it.
        ActionPlayer.getInstance().start(new TouchAction(TouchAction.TouchArea.HEAD, -1, null, null));
        Robot.await("touch wait", () -> ActionPlayer.getInstance().isProcessing());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PanelWatcher.ACTION_ON_OPEN));
        Robot.await("paused", () -> ActionPlayer.getInstance().isPause());

        // The first bound connection is the activity's binding to the agent; calling it by hand
        // simulates the service dropping and coming back, which must give "crash" and then
        // "recovery".
        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        ComponentName name = new ComponentName(BaseAgent.PKG, BaseAgent.CLS);
        connection.onServiceDisconnected(name);
        Robot.await("crash", () -> hooks.contains("crash"));
        connection.onServiceConnected(name, service);
        Robot.await("recovery", () -> hooks.contains("recovery"));
        // An idle event from the service leads to the "stop" hook, and pausing the activity
        // afterwards sets the surface state to "0".
        service.raise("service", "idle");
        Robot.await("stop", () -> hooks.contains("stop"));
        controller.pause();
        Robot.await("window hidden", () -> "0".equals(service.state("surface")));
    }

    @Test
    public void idleTimeoutAndHomePressFinishTheActivity() throws Exception {
        App app = Robolectric.buildActivity(App.class).setup().get();
        app.timeout(300, 100);
        Robot.await("timeout", app::isFinishing);
        assertEquals(app.getString(com.braririo.service.sdk.R.string.idle_time_out_text).replace("%d", "0"),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // A fresh activity is used because the first one is already finishing; only the "homekey"
        // reason on the close-dialogs broadcast is exercised.
        App other = Robolectric.buildActivity(App.class).setup().get();
        other.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Robot.await("home", other::isFinishing);
    }

    @Test
    public void appCompatActivityStartsWithTheWindowHidden() throws Exception {
        Robolectric.buildActivity(CompatApp.class).setup();
        Robot.await("compat start", () -> hooks.contains("compat start") && Robot.received(service, "window", "off"));
    }

    @Test
    public void commandButtonRegistersWhileAttachedAndItsActionClicksIt() throws Exception {
        App app = Robolectric.buildActivity(App.class).setup().get();
        final List<String> clicks = new CopyOnWriteArrayList<>();
        CommandButton button = new CommandButton(app);
        button.setText("Play");
        button.setOnClickListener(v -> clicks.add("click"));
        app.setContentView(button);
        // The button registers its text as a command once it is attached to the window, so the
        // test waits for the registration rather than checking right away.
        Robot.await("attached", () -> BtnCmdManager.getInstance().containsCmd("Play"));
        ActionPlayer.getInstance().start(BtnCmdManager.getInstance().getAction("Play"));
        Robot.await("clicked", () -> !clicks.isEmpty());
        // Replacing the content view detaches the button, and the assertion right after shows that
        // the command is removed by the time setContentView returns.
        app.setContentView(new android.view.View(app));
        assertFalse(BtnCmdManager.getInstance().containsCmd("Play"));
    }

    @Test
    public void otherAppsVoiceCommandsStartTheirActivities() throws Exception {
        ComponentName quiz = new ComponentName("com.example.quiz", "com.example.quiz.QuizActivity");
        ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(quiz);
        info.metaData = new Bundle();
        // The meta-data lists three phrases separated by commas; the test expects "trivia" to be
        // registered but not "x y", so the phrase containing a space is left out.
        info.metaData.putString(UnivCmdManager.LAUNCH_INTENT, "quiz,trivia,x y");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(quiz, new IntentFilter(UnivCmdManager.LAUNCH_INTENT));
        // UnivCmdManager keeps the first context for the process; each test has its own.
        java.lang.reflect.Field init = UnivCmdManager.class.getDeclaredField("mIsInit");
        init.setAccessible(true);
        init.set(UnivCmdManager.getInstance(), false);
        // With mIsInit cleared, starting the API makes UnivCmdManager scan this test's package
        // manager for the launch meta-data.
        Robot.startApi("wave");
        assertTrue(UnivCmdManager.getInstance().containsCmd("trivia"));
        assertFalse(UnivCmdManager.getInstance().containsCmd("x y"));
        Action action = UnivCmdManager.getInstance().getAction("quiz");
        assertTrue(action instanceof StartActivityAction);
        ActionPlayer.getInstance().start(action);
        // The peek only waits for the launch, and getNextStartedActivity then takes that intent
        // off the queue to check its component.
        Robot.await("started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(quiz, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void wakeUpDetectorListensOnceTheServiceIsUp() throws Exception {
        // Only create has run when the detector is built, so it exists before the activity starts
        // and resumes.
        ActivityController<App> controller = Robolectric.buildActivity(App.class).create();
        VoiceWakeUpDetector detector = new VoiceWakeUpDetector(controller.get(), "surface_app");
        final List<String> woke = new CopyOnWriteArrayList<>();
        detector.setListener(() -> woke.add("wake"));
        controller.start().resume();
        Robot.await("ready", detector::isServerReady);
        // Once the server is ready, the detector asks the service for asynchronous wake-up, and a
        // heard phrase then reaches the listener.
        Robot.await("listening", () -> Robot.received(service, "audioG2", "audio_wakeup_async"));
        service.hear("hello robot");
        Robot.await("woke", () -> !woke.isEmpty());
        // The detector is started again after the wake-up and then released.
        detector.start();
        detector.release();
        // The listening detector is released: no later wake-up reaches it.
        java.lang.reflect.Field callback = VoiceWakeUpDetector.class.getDeclaredField("mVoiceEventCallback");
        callback.setAccessible(true);
        // unregisterListener returning false means the callback taken by reflection was no longer
        // registered.
        assertFalse(NuwaVoiceManager.getInstance().unregisterListener((VoiceEventCallback) callback.get(detector)));
    }

    @Test
    public void wakeUpDetectorListensAgainAfterPauseAndResume() throws Exception {
        ActivityController<App> controller = Robolectric.buildActivity(App.class).create();
        VoiceWakeUpDetector detector = new VoiceWakeUpDetector(controller.get(), "surface_app");
        controller.start().resume();
        Robot.await("listening", () -> Robot.received(service, "audioG2", "audio_wakeup_async"));
        controller.pause().resume();
        // Exactly two requests must be counted, so a pause followed by a resume starts listening
        // once more, without a duplicate.
        Robot.await("listening again", () -> Robot.count(service, "audioG2", "audio_wakeup_async") == 2);
        detector.release();
    }

    @Test
    public void listenSoundsPlayOnceLoaded() throws Exception {
        SoundEffectPlayer player = SoundEffectPlayer.getInstance();
        player.init(RuntimeEnvironment.getApplication());
        // Nothing has loaded yet, so playSound refuses and returns false.
        assertFalse(player.playSound(SoundEffectPlayer.Sound.LISTEN_DONE));
        java.lang.reflect.Field field = SoundEffectPlayer.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        android.media.SoundPool pool = (android.media.SoundPool) field.get(player);
        // Robolectric's SoundPool loads the system sound path, which comes before the raw fallback.
        String path = "/product/media/audio/ui/listen_done.ogg";
        // The shadow pool is told that the path loaded, which is what lets the next playSound
        // succeed and be recorded as played.
        shadowOf(pool).notifyPathLoaded(path, true);
        assertTrue(player.playSound(SoundEffectPlayer.Sound.LISTEN_DONE));
        assertTrue(shadowOf(pool).wasPathPlayed(path));
        // LISTEN_ERROR was never marked loaded, so it is still refused; each sound is tracked on
        // its own.
        assertFalse(player.playSound(SoundEffectPlayer.Sound.LISTEN_ERROR));
    }
}
