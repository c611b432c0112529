package br.com.selrino.gestor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkManagerImpl;

import br.com.selrino.gestor.cashier.CashierActivity;
import br.com.selrino.gestor.establishment.EstablishmentsActivity;
import br.com.selrino.gestor.initial.InitialActivity;
import br.com.selrino.gestor.login.LoginActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.BooleanSupplier;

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

    private TestSupport() {
    }

    /**
     * For @After. Robolectric creates a new App for every test in one JVM, and App.onCreate
     * initializes WorkManager, which refuses a second initialization while its static instance is
     * set: it is reset here so the next App.onCreate starts clean.
     */
    public static void tearDown() throws Exception {
        CONTROLLERS.clear();
        WorkManagerImpl.setDelegate(null);
        Field defaultInstance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    /**
     * The server stand-in with its seeded data, on the port of the app's settings file.
     */
    public static StandInServer startServer() throws Exception {
        String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.settings_server_base_url);
        return StandInServer.start(Uri.parse(baseUrl).getPort(), Paths.get("stubs/server/data.json"));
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
     * is not started.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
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
        if (!from.isFinishing()) {
            CONTROLLERS.get(from).pause().stop();
        }
        return launch(next[0]);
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
        EstablishmentsActivity establishments = launchNext(logIn(ADMIN, ADMIN_PASSWORD));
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
}
