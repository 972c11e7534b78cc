package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.phoneapp.MyAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as the user starts the program: the launcher opens the app's
 * launcher activity; once the user has turned the screen reader on, the system connects its
 * accessibility service, starts the services the program asks for, and tells the service which
 * view got accessibility focus. Prints the launcher's rows and what the program speaks.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        Activity launcher = launch();
        ListView rows = find(launcher.getWindow().getDecorView(), ListView.class);
        System.out.println("== " + launcher.getClass().getSimpleName() + " rows");
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            System.out.println("  " + text(rows.getAdapter().getView(i, null, rows)));
        }
        MyAccessibilityService service = connect();
        focus(service, find(rows.getChildAt(0), TextView.class));
        System.out.println("== spoken: " + service.getSpeechController().getLastSpeakText());
    }

    /** The launcher starts the activity that the manifest names for MAIN/LAUNCHER. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        device(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The system starts the activity an intent names or resolves to, following the program's own
     * trampoline activities (which start another and finish).
     */
    static Activity open(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        device(app);
        Activity activity = null;
        while (intent != null) {
            android.content.ComponentName cn = intent.getComponent() != null ? intent.getComponent()
                    : intent.resolveActivity(app.getPackageManager());
            org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(cn.getClassName()).asSubclass(Activity.class), intent).create();
            // As on a device, an activity that finishes in onCreate is not started or resumed.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            activity = controller.get();
            idle();
            intent = activity.isFinishing() ? shadowOf(app).getNextStartedActivity() : null;
        }
        return activity;
    }

    /**
     * What a phone has around the app: a home screen that answers the HOME intent, and binding
     * that hands a bound service's binder back to the app's own service classes.
     */
    static void device(Application app) throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        if (app.getPackageManager().resolveActivity(home, 0) == null) {
            android.content.pm.ResolveInfo launcher = new android.content.pm.ResolveInfo();
            launcher.activityInfo = new android.content.pm.ActivityInfo();
            launcher.activityInfo.packageName = "com.android.launcher";
            launcher.activityInfo.name = "com.android.launcher.Launcher";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);
        }
        for (android.content.pm.ServiceInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_SERVICES).services) {
            if (info.name.startsWith("com.elvator.dmvoice")) {
                Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
                android.content.ComponentName cn = new android.content.ComponentName(app, info.name);
                shadowOf(app).setComponentNameAndServiceForBindService(cn, service.onBind(new Intent().setComponent(cn)));
            }
        }
    }

    /** The system binds the enabled accessibility service, connects it and starts what it starts. */
    static MyAccessibilityService connect() throws Exception {
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        Method connected = MyAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null) {
                Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Service.class), started).create().startCommand(0, 1);
            }
        }
        idle();
        return service;
    }

    /** A view gets accessibility focus: the system sends the service the focus event, stamped now. */
    static void focus(MyAccessibilityService service, View view) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        view.onInitializeAccessibilityEvent(event);
        Shadow.<ShadowAccessibilityRecord>extract(event).setSourceNode(view.createAccessibilityNodeInfo());
        event.setPackageName(view.getContext().getPackageName());
        event.setEventTime(SystemClock.uptimeMillis());
        service.onAccessibilityEvent(event);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? " | " : "").append(t);
            }
        }
        return sb.toString();
    }
}
