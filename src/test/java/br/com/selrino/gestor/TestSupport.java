package br.com.selrino.gestor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.cashier.CashierActivity;
import br.com.selrino.gestor.establishment.EstablishmentsActivity;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.login.LoginActivity;

import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.joda.time.DateTimeUtils;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import backend.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test plumbing: the server stand-in, launching activities as the platform does, and the
 * steps from the login that several tests share.
 */
public final class TestSupport {

    public static final String ADMIN = "admin@exemplo.com.br";
    public static final String ADMIN_PASSWORD = "admin123";

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();
    private static StandInServer sServer;

    private TestSupport() {
    }

    /**
     * For @After. Robolectric creates a new App for every test in one JVM, and App.onCreate
     * initializes WorkManager, which refuses a second initialization while its static instance is
     * set: it is reset here so the next App.onCreate starts clean. So are ButterKnife's click
     * debouncing and the clock that a test may have fixed.
     */
    public static void tearDown() throws Exception {
        CONTROLLERS.clear();
        WorkManagerImpl.setDelegate(null);
        Field defaultInstance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
        // ButterKnife ignores clicks after a click until the main looper runs its re-enabling
        // message, which a test that ends right after a click leaves queued.
        Field clicksEnabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicksEnabled.setAccessible(true);
        clicksEnabled.set(null, true);
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * The server stand-in with its seeded data, edited as given, on the port of the app's settings
     * file.
     */
    public static StandInServer startServer(UnaryOperator<String> dataEdit) throws Exception {
        String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.settings_server_base_url);
        Path data = Paths.get("target/data.json");
        Files.write(data, dataEdit.apply(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        sServer = StandInServer.start(Uri.parse(baseUrl).getPort(), data);
        return sServer;
    }

    public static StandInServer startServer() throws Exception {
        return startServer(data -> data);
    }

    /**
     * Stops the running server stand-in, as when the server can't be reached.
     */
    public static void stopServer() {
        sServer.stop();
    }

    /**
     * A rule that runs each test against a freshly seeded server stand-in, and tears down after it.
     */
    public static ExternalResource server() {
        return new ExternalResource() {
            private StandInServer mServer;

            @Override
            protected void before() throws Throwable {
                mServer = startServer();
            }

            @Override
            protected void after() {
                mServer.stop();
                try {
                    tearDown();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /**
     * Launches the intent's activity as the platform does: an activity that finishes in onCreate
     * is not started, but destroyed.
     */
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        return launch(intent, null);
    }

    /**
     * As launch(intent), the activity knowing its caller when it was started for a result.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launch(Intent intent, Activity caller) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        if (caller != null) {
            shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        }
        controller.create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        } else {
            controller.destroy();
        }
        CONTROLLERS.put(controller.get(), controller);
        waitFor(() -> true);
        return controller.get();
    }

    /**
     * Launches the next app activity that the given one started, which then stops unless it
     * finishes; intents for system screens (settings and the like) are passed over.
     */
    public static <T extends Activity> T launchNext(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            do {
                next[0] = shadowOf(from).getNextStartedActivity();
            } while (next[0] != null && next[0].getComponent() == null);
            return next[0] != null;
        });
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        if (!from.isFinishing()) {
            CONTROLLERS.get(from).pause().stop();
        }
        return launch(next[0], forResult != null && forResult.intent.filterEquals(next[0]) ? from : null);
    }

    /**
     * Brings a stopped activity back, as when the one it started finishes.
     */
    public static void backTo(Activity activity) throws Exception {
        CONTROLLERS.get(activity).restart().start().resume();
        waitFor(() -> true);
    }

    /**
     * Opens the login screen, fills it in and taps "Entrar".
     */
    public static LoginActivity logIn(String email, String password) throws Exception {
        LoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((TextInputLayout) login.findViewById(R.id.tiEmail)).getEditText().setText(email);
        ((TextInputLayout) login.findViewById(R.id.tiPassword)).getEditText().setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /**
     * Logs in as the administrator, who has two establishments, and taps the one at the position
     * on the establishments screen, which opens its session.
     */
    public static EstablishmentsActivity chooseEstablishment(int position) throws Exception {
        return chooseEstablishment(ADMIN, ADMIN_PASSWORD, position);
    }

    public static EstablishmentsActivity chooseEstablishment(String email, String password, int position)
            throws Exception {
        EstablishmentsActivity establishments = launchNext(logIn(email, password));
        RecyclerView list = establishments.findViewById(R.id.recyclerViewEstablishments);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return establishments;
    }

    /**
     * From the login to the cashier screen that the first screen opens while there is no cashier,
     * where the amount is typed and the cashier opened.
     */
    public static CashierActivity openCashier(String typedAmount) throws Exception {
        InitialActivity initial = launchNext(chooseEstablishment(0));
        CashierActivity cashier = launchNext(initial);
        assertTrue(cashier.isNoCashierMode());
        ((EditText) cashier.findViewById(R.id.cashierAmount)).setText(typedAmount);
        cashier.findViewById(R.id.submitButton).performClick();
        waitFor(cashier::isFinishing);
        return cashier;
    }

    /**
     * The main screen as the administrator sees it at Estacionamento Centro, once the cashier is
     * open with R$ 150,00.
     */
    public static InitialActivity openMainScreen() throws Exception {
        return launchNext(openCashier("15000"));
    }

    /**
     * Runs the main looper, its clock going on with the time waited, until the condition holds:
     * server answers arrive on the io threads and are handed to the main thread.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The texts of the shown TextViews (buttons and fields included, a field's hint when it is
     * empty) under the view, one a line.
     */
    public static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText().length() > 0
                    ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (shown != null && shown.length() > 0) {
                text.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * Leaves the screen and comes back to it, as when the user opens another app meanwhile.
     */
    public static void leaveAndComeBack(Activity activity) throws Exception {
        CONTROLLERS.get(activity).pause().stop();
        backTo(activity);
    }

    /**
     * Gives the device a validated internet connection, the sync worker's constraint, so that
     * WorkManager runs work queued with no delay (as the manual sync queues it) as on a device.
     */
    public static void connectNetwork(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /**
     * Taps the drawer item on the main screen and launches the screen it opens.
     */
    public static <T extends Activity> T openFromDrawer(InitialActivity initial, int itemId) throws Exception {
        ((NavigationView) initial.findViewById(R.id.navView)).getMenu().performIdentifierAction(itemId, 0);
        return launchNext(initial);
    }

    /**
     * Runs the app's waiting automatic sync now, as WorkManager would once its delay is over, and
     * waits until it has run.
     */
    public static void runSync() throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        UUID id = null;
        for (WorkInfo info : workManager.getWorkInfosForUniqueWork("automatic_sync").get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                id = info.getId();
            }
        }
        UUID work = id;
        workManager.startWork(work.toString());
        waitFor(() -> {
            try {
                return workManager.getWorkInfoById(work).get().getState().isFinished();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Switches the shadowed Bluetooth adapter on and pairs one printer with it.
     */
    public static BluetoothDevice pairPrinter(String name, String address) {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(address);
        shadowOf(printer).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singleton(printer)));
        return printer;
    }

    /**
     * The bytes that the app writes from now on to the socket it connected to the (shadowed)
     * Bluetooth printer: the printout. The shadowed device hands out a socket with no remote
     * device, which is set here as a real socket has it.
     */
    public static ByteArrayOutputStream printout(BluetoothSocket socket, BluetoothDevice printer) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        ReflectionHelpers.setField(socket, "mDevice", printer);
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                printed.write(b, off, len);
            }
        });
        return printed;
    }

    /**
     * The Cielo LIO ("bitech") build, as App reads it from its build settings; a test takes it with
     * {@code @Config(shadows = TestSupport.LioFlavor.class, instrumentedPackages = "br.com.selrino.gestor.app")}.
     */
    @Implements(App.class)
    public static class LioFlavor extends ShadowApplication {
        @Implementation
        protected static String getLioFlavor() {
            return "bitech";
        }
    }
}
