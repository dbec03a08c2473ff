/*
 * Robolectric tests that drive the custom-behavior path end to end against a SystemPetService
 * bound in place of the system pet service. A behavior is registered through NuwaRobotAPI or
 * SystemBehaviorManager, the pet service starts it, and the Greeter's callbacks must land in the
 * shared calls list in order. A third test runs GreeterService through its Robolectric lifecycle
 * to check registration on start, unregistration on destroy, and focus requests. setUp clears
 * calls and binds a fresh pet before each test. tearDown releases the manager singleton, when one
 * exists, so the next test does not inherit its connection.
 */
package com.braririo.service.custombehavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.RemoteException;

import com.braririo.Robot;
import com.braririo.service.IClientId;
import com.braririo.service.agent.NuwaRobotAPI;
import com.braririo.service.custombehavior.utils.CustomBehaviorConstants;
import com.braririo.service.systempet.SystemPetService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CustomBehaviorTest {
    /**
     * Static so the static nested Greeter and GreeterService can reach it. Being static, it
     * outlives each test, which is why setUp clears it.
     */
    static final List<String> calls = new CopyOnWriteArrayList<>();
    SystemPetService pet;

    /**
     * Records each callback as a tagged string so a test can assert their exact order. For
     * example, startBehavior with "Ann", 7 and {"e":1} yields welcome:Ann:7, then process and
     * finish carrying the same event data.
     */
    static class Greeter extends CustomBehaviorListener {
        @Override
        public void onWelcome(String name, long faceid) {
            calls.add("welcome:" + name + ":" + faceid);
        }

        @Override
        public void process(String event_data) {
            calls.add("process:" + event_data);
        }

        @Override
        public void finish(String event_data) {
            calls.add("finish:" + event_data);
        }
    }

    /**
     * Public and static so Robolectric.buildService can create it by class. It supplies a Greeter
     * as its behavior and exposes the protected focus calls to the test.
     */
    public static class GreeterService extends BaseBehaviorService {
        @Override
        protected void onInitialize() {
            calls.add("initialized");
        }

        @Override
        protected CustomBehavior createCustomBehavior() {
            return new Greeter();
        }

        /**
         * Calls requestBehaviorFocus when request is true and abandonBehaviorFocus otherwise,
         * passing any RemoteException up to the test.
         */
        void focus(OnBehaviorFocusChangeListener l, boolean request) throws RemoteException {
            if (request) requestBehaviorFocus(l);
            else abandonBehaviorFocus(l);
        }
    }

    @Before
    public void setUp() {
        calls.clear();
        pet = new SystemPetService();
        // Later assertions read pet.behaviors, pet.welcome and pet.finishedCount, so the calls
        // under test must reach this instance under the system pet package and class.
        Robot.bind(CustomBehaviorConstants.SYSTEMPET_SERVICE_PACKAGE, CustomBehaviorConstants.SYSTEMPET_SERVICE_CLASS, pet);
    }

    @After
    public void tearDown() {
        // getInstance can be null when a test never created a manager, hence the check before
        // release.
        if (SystemBehaviorManager.getInstance() != null) SystemBehaviorManager.getInstance().release();
    }

    @Test
    public void robotApiRegistersABehaviourThatTheServiceCallsBack() throws Exception {
        Robot.install();
        NuwaRobotAPI api = new NuwaRobotAPI(RuntimeEnvironment.getApplication(), new IClientId("pet_test"));
        // Registration is attempted only after the manager reports a connected service; waiting
        // rather than asserting lets the connection complete asynchronously.
        Robot.await("behaviour service", () -> SystemBehaviorManager.getInstance().isServiceConnected());
        api.registerCustomBehavior("com.example.greeter", new Greeter());
        api.setWelcomeSentence(new String[]{"Hi there"});
        assertEquals(Arrays.asList("Hi there"), pet.welcome);
        pet.startBehavior("com.example.greeter", "Ann", 7, "{\"e\":1}");
        // Asserted right after startBehavior with no wait, so all three callbacks must have run
        // before it returns, in the order welcome, process, finish.
        assertEquals(Arrays.asList("welcome:Ann:7", "process:{\"e\":1}", "finish:{\"e\":1}"), calls);
        api.notifyBehaviorFinished();
        api.resetWelcomeSentence();
        assertEquals(1, pet.finishedCount);
        // resetWelcomeSentence must restore DEFAULT_WELCOME rather than leave the sentence set
        // earlier or an empty list.
        assertEquals(Arrays.asList(SystemPetService.DEFAULT_WELCOME), pet.welcome);
        api.unregisterCustomBehavior("com.example.greeter");
        assertTrue(pet.behaviors.isEmpty());
        api.release();
    }

    @Test
    public void managerTellsItsCallbackOfTheConnection() throws Exception {
        final List<String> state = new CopyOnWriteArrayList<>();
        // Built directly rather than through getInstance, with a callback that records each
        // connection change into state.
        SystemBehaviorManager manager = new SystemBehaviorManager(RuntimeEnvironment.getApplication(), new BehaviorServiceConnectionCallback() {
            public void onServiceConnected() {
                state.add("connected");
            }

            public void onServiceDisconnected() {
                state.add("disconnected");
            }
        });
        manager.connectService(RuntimeEnvironment.getApplication());
        // connectService reports through the callback, so the test waits for "connected" before
        // registering anything.
        Robot.await("connected", () -> state.contains("connected"));
        manager.registerCustomBehavior("com.example.greeter", new Greeter());
        assertTrue(pet.behaviors.containsKey("com.example.greeter"));
        // release must both unregister every behavior this manager registered and drop the
        // connection, as the next two assertions check.
        manager.release();
        assertTrue(pet.behaviors.isEmpty());
        assertFalse(manager.isServiceConnected());
        // A manager built without a callback, never connected, must still accept release.
        new SystemBehaviorManager(RuntimeEnvironment.getApplication()).release();
    }

    @Test
    public void behaviourServiceRegistersOnStartAndUnregistersOnDestroy() throws Exception {
        // startCommand(0, 1) passes no flags and start id 1; onInitialize runs afterwards and is
        // awaited next.
        ServiceController<GreeterService> controller = Robolectric.buildService(GreeterService.class).create().startCommand(0, 1);
        Robot.await("initialized", () -> calls.contains("initialized"));
        assertTrue(shadowOf(controller.get()).isForegroundStopped() == false);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The service registers under the app's own package name, not under a fixed behavior id.
        assertTrue(pet.behaviors.containsKey(pkg));

        final List<Integer> focus = new CopyOnWriteArrayList<>();
        OnBehaviorFocusChangeListener listener = new OnBehaviorFocusChangeListener.Stub() {
            public void onBehaviorFocusChange(int change) {
                focus.add(change);
            }
        };
        controller.get().focus(listener, true);
        controller.get().focus(listener, false);
        // Request then abandon must yield exactly one GAIN followed by one LOSS, with nothing
        // else.
        assertEquals(Arrays.asList(SystemBehaviorManager.BEHAVIOR_FOCUS_GAIN, SystemBehaviorManager.BEHAVIOR_FOCUS_LOSS), focus);

        // destroy runs the service's teardown, which must remove the package's behavior from the
        // pet service.
        controller.destroy();
        assertFalse(pet.behaviors.containsKey(pkg));
    }
}
