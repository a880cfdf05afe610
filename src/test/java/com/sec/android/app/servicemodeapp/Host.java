package com.sec.android.app.servicemodeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IDisplayManager;
import android.net.Uri;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import com.android.internal.telephony.GsmCdmaPhone;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.android.providers.telephony.TelephonyProvider;
import com.samsung.android.wifi.SemWifiManager;
import com.sec.phone.SecPhoneService;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/** Does the host's part: the phone process, the modem service, and the secret-code broadcast. */
public final class Host {
    public static final String SECRET_CODE = "android.provider.Telephony.SECRET_CODE";

    private static final List<File> laidOut = new ArrayList<>();

    private Host() {
    }

    /** Lays out a device file the code reads, making its missing folders; clean() removes what was made. */
    public static File file(String path, String text) throws IOException {
        File file = new File(path).getAbsoluteFile();
        for (File dir = file; dir != null && !dir.exists(); dir = dir.getParentFile()) {
            laidOut.add(dir);
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        laidOut.add(file);
        return file;
    }

    /** Removes the files laid out by file(), and the folders it made once they are empty (others share them). */
    public static void clean() {
        laidOut.sort((a, b) -> b.getPath().length() - a.getPath().length());
        for (File made : laidOut) {
            made.delete();
        }
        laidOut.clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Binds the modem stand-in under both names, makes the default phone and the APN table, as the phone process would. */
    public static void start() {
        Application app = app();
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        bindModem(app, "com.sec.phone.SecPhoneService");
        bindModem(app, "com.sec.phone.SecPhoneService2");
        // The maker's framework registers its Wi-Fi manager as the system service "sem_wifi".
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService("sem_wifi", new SemWifiManager());
        // Robolectric serves no "display" binder; the framework's own display manager stands there.
        ShadowServiceManager.addBinderService("display", IDisplayManager.class,
                ReflectionHelpers.getField(DisplayManagerGlobal.getInstance(), "mDm"));
        try {
            Object unsafe = ReflectionHelpers.getStaticField(Class.forName("sun.misc.Unsafe"), "theUnsafe");
            Phone phone = (Phone) unsafe.getClass().getMethod("allocateInstance", Class.class)
                    .invoke(unsafe, GsmCdmaPhone.class);
            Field context = Phone.class.getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(phone, app);
            ReflectionHelpers.setStaticField(PhoneFactory.class, "sPhone", phone);
            ReflectionHelpers.setStaticField(PhoneFactory.class, "sMadeDefaults", true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void bindModem(Application app, String name) {
        SecPhoneService service = Robolectric.setupService(SecPhoneService.class);
        Intent intent = new Intent().setClassName("com.sec.phone", name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
    }

    /** Broadcasts android_secret_code://code with the action and returns the intent of the activity started, or null. */
    public static Intent dial(String action, String code) {
        return deliver(new Intent(action, Uri.parse("android_secret_code://" + code)));
    }

    /** Delivers a broadcast to each receiver whose manifest filter matches it, as the system does. */
    public static Intent deliver(Intent intent) {
        Application app = app();
        try {
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor()
                        .newInstance()).onReceive(app, intent);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Sets device properties (name, value, ...), dials the code and builds the one screen it opens. */
    public static Activity open(String action, String code, String... props) throws ClassNotFoundException {
        for (int i = 0; i < props.length; i += 2) {
            SystemProperties.set(props[i], props[i + 1]);
        }
        Intent intent = dial(action, code);
        if (shadowOf(app()).getNextStartedActivity() != null) {
            throw new AssertionError(code + " started more than one screen");
        }
        return launch(intent);
    }

    /** The PATH of each UART switch broadcast sent so far, in order. */
    public static List<String> uartPaths() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if ("com.sec.factory.aporiented.athandler.AtUartswit.SetUartPath".equals(i.getAction())) {
                out.add(i.getStringExtra("PATH"));
            }
        }
        return out;
    }

    /** Clicks a view of the screen and runs what the click posts to the main looper. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Builds the activity that an intent starts, runs its main looper, and returns it. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The text a screen shows: its text views and list rows, one a line. */
    public static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.append(list.getAdapter().getItem(i)).append('\n');
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
