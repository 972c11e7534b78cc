/*
 * Test helpers that stand in for the system around the app under Robolectric: launching and
 * following activities, connecting the accessibility service, starting and binding the app's
 * services, and posting notifications to its listener. device() prepares what a phone holds
 * (storage, providers, system activities, a silent microphone, service binding rules) and is run
 * again by launch() and open(), so its steps skip work already done. Two shadow classes route
 * account manager requests to the app's own authenticator and report cancelled notifications back
 * to the listener. Every step ends with idle(), which moves the main looper clock so posted work
 * runs before the caller checks anything.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.phoneapp.MyAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * Prints the launcher's rows and the text spoken after focus moves to the first row, as a
     * quick look at a start.
     */
    @Test
    public void start() throws Exception {
        Activity launcher = launch();
        ListView rows = find(launcher.getWindow().getDecorView(), ListView.class);
        System.out.println("== " + launcher.getClass().getSimpleName() + " rows");
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            System.out.println("  " + text(rows.getAdapter().getView(i, null, rows)));
        }
        MyAccessibilityService service = connect();
        // Focus goes to the first TextView in the first laid-out row.
        focus(service, find(rows.getChildAt(0), TextView.class));
        System.out.println("== spoken: " + com.elvator.phoneapp.SpeakServiceForApp.getLastSpokenText());
    }

    /** The launcher starts the activity that the manifest names for MAIN/LAUNCHER. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // device() must run before the activity is set up, as the activity may start system
        // screens or read providers while it starts.
        device(app);
        // Throws a NullPointerException if the manifest declares no MAIN/LAUNCHER activity, since
        // the intent is then null.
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
        // Each pass opens one activity; if it finishes, the activity it started is opened next, so
        // the loop ends on the first one that stays open, or on the last to finish if it started
        // nothing.
        while (intent != null) {
            // An explicit component is used as it stands; otherwise the package manager resolves
            // the intent against the registered filters.
            android.content.ComponentName cn = intent.getComponent() != null ? intent.getComponent()
                    : intent.resolveActivity(app.getPackageManager());
            org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(cn.getClassName()).asSubclass(Activity.class), intent).create();
            // As on a device, an activity that finishes in onCreate is not started or resumed.
            boolean started = !controller.get().isFinishing();
            if (started) {
                controller.start().postCreate(null).resume().visible();
            }
            activity = controller.get();
            idle();
            // The next intent is taken before the finishing activity is destroyed, so a start made
            // during its teardown is not followed.
            intent = activity.isFinishing() ? shadowOf(app).getNextStartedActivity() : null;
            // An activity that finishes is destroyed (paused and stopped first once it was started).
            if (activity.isFinishing()) {
                (started ? controller.pause().stop() : controller).destroy();
                idle();
            }
        }
        return activity;
    }

    /**
     * What a phone has around the app: a home screen that answers the HOME intent, the system's
     * own apps (permission dialog, package installer, Settings, ...), mounted shared storage, the
     * app's providers from its start, and binding that creates the app's service that an intent
     * resolves to and hands its binder back.
     */
    static void device(Application app) throws Exception {
        // Shared storage reports as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // One shared storage volume, the external storage root, which holds the public folders
        // and the app's external folders (Robolectric keeps each in a folder of its own).
        if (!android.os.Environment.getExternalStorageDirectory().equals(android.os.Environment.getExternalStoragePublicDirectory(null))) {
            java.nio.file.Path root = org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard").toPath();
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(root);
            org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(root);
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(root.toFile(), android.os.Environment.MEDIA_MOUNTED);
        }
        // The app's providers are created on the main thread as its process starts.
        for (android.content.pm.ProviderInfo provider : app.getPackageManager().getPackageInfo(
                app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            // getProvider creates the provider the first time; an authority may list several names
            // separated by semicolons, and the first is used.
            org.robolectric.shadows.ShadowContentResolver.getProvider(android.net.Uri.parse("content://" + provider.authority.split(";")[0]));
        }
        // The microphone hears the phone's surroundings (silence here) as its clock runs: a read
        // returns once the clock has passed the audio it reads.
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            private final long start = android.os.SystemClock.elapsedRealtime();
            private long frames;

            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                // size counts samples over all channels, so frames are samples divided by
                // channels: 1,600 mono samples at 16,000 Hz are 100 ms, and the read returns once
                // the clock is 100 ms past the stream's start plus earlier reads.
                frames += size / record.getChannelCount();
                try {
                    while (android.os.SystemClock.elapsedRealtime() < start + frames * 1000 / record.getSampleRate()) Thread.sleep(5);
                } catch (InterruptedException stopped) {
                    // The interrupt flag is set again so the reading thread can see it stopped;
                    // the read still returns silence.
                    Thread.currentThread().interrupt();
                }
                java.util.Arrays.fill(audio, offset, offset + size, (short) 0);
                return size;
            }
        });
        // The phone's contacts provider.
        if (org.robolectric.shadows.ShadowContentResolver.getProvider(android.provider.ContactsContract.AUTHORITY_URI) == null) Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        // Starting an activity that no installed app answers throws; the system's permission
        // dialog, package installer and uninstaller, share chooser and dialer answer theirs, and
        // the Settings app its screens, with or without an app's package: data.
        shadowOf(app).checkActivities(true);
        systemActivity(app, app.getPackageManager().getPermissionControllerPackageName() + "/.GrantPermissionsActivity",
                new android.content.IntentFilter(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS));
        systemActivity(app, "com.android.packageinstaller/.InstallStart",
                new android.content.IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive"));
        systemActivity(app, "com.android.packageinstaller/.UninstallerActivity", filter("package", Intent.ACTION_UNINSTALL_PACKAGE, Intent.ACTION_DELETE));
        systemActivity(app, "android/com.android.internal.app.ChooserActivity", filter(null, Intent.ACTION_CHOOSER));
        systemActivity(app, "com.android.dialer/.DialtactsActivity", filter("tel", Intent.ACTION_DIAL));
        systemActivity(app, "com.android.server.telecom/.components.UserCallActivity", filter("tel", Intent.ACTION_CALL));
        // Each pair is a Settings activity name, relative to its package, and the action it
        // answers.
        String[][] settings = {
                {".Settings", android.provider.Settings.ACTION_SETTINGS},
                {".Settings$AccessibilitySettingsActivity", android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS},
                {".Settings$AppManageExternalStorageActivity", android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION},
                {".Settings$ManageAppExternalSourcesActivity", android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES},
                {".applications.InstalledAppDetails", android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS},
                {".Settings$DisplaySettingsActivity", android.provider.Settings.ACTION_DISPLAY_SETTINGS},
                {".Settings$WifiSettingsActivity", android.provider.Settings.ACTION_WIFI_SETTINGS},
                {".Settings$LocationSettingsActivity", android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS},
                {".Settings$InputMethodAndLanguageSettingsActivity", android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS},
                {".Settings$HomeSettingsActivity", android.provider.Settings.ACTION_HOME_SETTINGS},
                {".Settings$ManageDefaultAppsActivity", android.provider.Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS},
                {".Settings$TextToSpeechSettingsActivity", "com.android.settings.TTS_SETTINGS"},
                {".DeviceAdminAdd", android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN}};
        // The Settings app's main screen is in the launcher, under its name.
        android.content.IntentFilter settingsLauncher = filter(null, Intent.ACTION_MAIN);
        settingsLauncher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String[] screen : settings) {
            // Every screen answers its action with no data and with package: data; only the main
            // Settings screen also keeps the launcher filter, as copyOf drops the third.
            android.content.IntentFilter[] filters = {filter(null, screen[1]), filter("package", screen[1]), settingsLauncher};
            systemActivity(app, "com.android.settings/" + screen[0], screen[0].equals(".Settings") ? filters : java.util.Arrays.copyOf(filters, 2));
        }
        // The label is what the app's app list shows for the Settings app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new android.content.ComponentName("com.android.settings", "com.android.settings.Settings")).applicationInfo.nonLocalizedLabel = "Settings";
        // Lookups of the packages for the app's uid then return its own package.
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // A home activity is added only when nothing answers HOME, so one found already is kept.
        if (app.getPackageManager().resolveActivity(home, 0) == null) {
            android.content.pm.ResolveInfo launcher = new android.content.pm.ResolveInfo();
            launcher.activityInfo = new android.content.pm.ActivityInfo();
            launcher.activityInfo.packageName = "com.android.launcher";
            launcher.activityInfo.name = "com.android.launcher.Launcher";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);
        }
        // AppAuthenticator.ask reads this property and hands requests to Robolectric's account
        // manager while it is unset.
        System.setProperty("robolectric.bindRealServices", "true");
        // A bind whose action no installed service answers fails, as on a phone without that app.
        ReflectionHelpers.setField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "unbindableActions",
                new java.util.ArrayList<String>() {
                    @Override
                    public boolean contains(Object action) {
                        // A null action never counts as unbindable.
                        return action != null && app.getPackageManager().queryIntentServices(new Intent((String) action), 0).isEmpty();
                    }
                });
    }

    /** An activity of a system app that a phone has, answering the filters. */
    private static void systemActivity(Application app, String name, android.content.IntentFilter... filters) throws Exception {
        android.content.ComponentName cn = android.content.ComponentName.unflattenFromString(name);
        try {
            // getActivityInfo throws NameNotFoundException when the activity is missing, and only
            // then is it added, so a second call leaves the first registration alone.
            app.getPackageManager().getActivityInfo(cn, 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
            for (android.content.IntentFilter filter : filters) {
                // An implicit start matches only filters with the default category, so it is added
                // to each filter, changing the passed filter in place.
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
            }
        }
    }

    /** A filter for the actions with data of the scheme, or with no data when scheme is null. */
    private static android.content.IntentFilter filter(String scheme, String... actions) {
        android.content.IntentFilter filter = new android.content.IntentFilter();
        for (String action : actions) filter.addAction(action);
        // Without a scheme the filter answers only intents that carry no data.
        if (scheme != null) filter.addDataScheme(scheme);
        return filter;
    }

    /**
     * The system's account manager: a token request or an add-account request for an account type
     * that the app's authenticator serves (its service with android.accounts.AccountAuthenticator)
     * goes to that authenticator, bound and asked on a binder thread as the system; an intent it
     * answers with is started from the activity (or handed back without one), whose answer then
     * ends the request.
     */
    @org.robolectric.annotation.Implements(android.accounts.AccountManager.class)
    public static class AppAuthenticator extends org.robolectric.shadows.ShadowAccountManager {
        /**
         * Null from ask means the app serves no such account type, and the request falls back to
         * Robolectric's account manager.
         */
        @org.robolectric.annotation.Implementation
        @Override
        protected android.accounts.AccountManagerFuture<android.os.Bundle> getAuthToken(android.accounts.Account account, String type,
                android.os.Bundle options, Activity activity, android.accounts.AccountManagerCallback<android.os.Bundle> callback,
                android.os.Handler handler) {
            android.accounts.AccountManagerFuture<android.os.Bundle> future = ask(account.type, activity, callback, handler,
                    (authenticator, response) -> authenticator.getAuthToken(response, account, type, options));
            return future != null ? future : super.getAuthToken(account, type, options, activity, callback, handler);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected android.accounts.AccountManagerFuture<android.os.Bundle> addAccount(String accountType, String tokenType,
                String[] features, android.os.Bundle options, Activity activity,
                android.accounts.AccountManagerCallback<android.os.Bundle> callback, android.os.Handler handler) {
            // Same routing as getAuthToken, with the add-account call sent to the authenticator.
            android.accounts.AccountManagerFuture<android.os.Bundle> future = ask(accountType, activity, callback, handler,
                    (authenticator, response) -> authenticator.addAccount(response, accountType, tokenType, features, options));
            return future != null ? future : super.addAccount(accountType, tokenType, features, options, activity, callback, handler);
        }

        /** One request to the authenticator. */
        private interface Request {
            /**
             * Sends one call to the bound authenticator, with the response that receives its
             * answer.
             */
            void send(android.accounts.IAccountAuthenticator authenticator, android.accounts.IAccountAuthenticatorResponse response)
                    throws android.os.RemoteException;
        }

        /** The request sent to the app's authenticator of accountType; null when the app serves no such type. */
        private static android.accounts.AccountManagerFuture<android.os.Bundle> ask(String accountType, Activity activity,
                android.accounts.AccountManagerCallback<android.os.Bundle> callback, android.os.Handler handler, Request request) {
            Application app = RuntimeEnvironment.getApplication();
            // The authenticator service is looked up by its action within the app's own package.
            Intent bind = new Intent(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
            android.content.pm.ResolveInfo resolved = app.getPackageManager().resolveService(bind, android.content.pm.PackageManager.GET_META_DATA);
            // Without the phone's service binding (device()), Robolectric's account manager answers.
            if (resolved == null || !accountType.equals(accountType(app, resolved.serviceInfo)) || !Boolean.getBoolean("robolectric.bindRealServices")) {
                return null;
            }
            // The callback and any activity start run on the caller's handler, or on the main
            // thread when none is given.
            android.os.Handler answer = handler != null ? handler : new android.os.Handler(Looper.getMainLooper());
            java.util.concurrent.CompletableFuture<android.os.Bundle> result = new java.util.concurrent.CompletableFuture<>();
            // The returned future wraps result, which the response or the binding thread
            // completes.
            android.accounts.AccountManagerFuture<android.os.Bundle> future = new android.accounts.AccountManagerFuture<android.os.Bundle>() {
                @Override public boolean cancel(boolean interrupt) { return result.cancel(interrupt); }
                @Override public boolean isCancelled() { return result.isCancelled(); }
                @Override public boolean isDone() { return result.isDone(); }
                @Override public android.os.Bundle getResult() throws android.accounts.AuthenticatorException {
                    try {
                        return result.get();
                    } catch (Exception e) {
                        // result.get wraps failures in an ExecutionException, so its cause is the
                        // authenticator's own error.
                        throw new android.accounts.AuthenticatorException(e.getCause());
                    }
                }
                @Override public android.os.Bundle getResult(long timeout, java.util.concurrent.TimeUnit unit) throws android.accounts.AuthenticatorException { return getResult(); }
            };
            // The callback runs once the result completes, with a value or an error.
            result.whenComplete((bundle, e) -> { if (callback != null) answer.post(() -> callback.run(future)); });
            android.accounts.IAccountAuthenticatorResponse response = new android.accounts.IAccountAuthenticatorResponse.Stub() {
                @Override public void onResult(android.os.Bundle bundle) {
                    // An answer carrying an intent with an activity starts that intent and leaves
                    // the request open; the started screen's later answer, without an intent,
                    // completes it.
                    Intent intent = bundle.getParcelable(android.accounts.AccountManager.KEY_INTENT, Intent.class);
                    if (intent != null && activity != null) {
                        answer.post(() -> activity.startActivity(intent));
                    } else {
                        result.complete(bundle);
                    }
                }
                @Override public void onRequestContinued() { }
                // The authenticator's error becomes the future's AuthenticatorException.
                @Override public void onError(int code, String message) { result.completeExceptionally(new android.accounts.AuthenticatorException(message)); }
            };
            // Binding and the remote call run on their own thread, so this thread can wait for the
            // binder while the main looper delivers the connection.
            new Thread(() -> {
                java.util.concurrent.BlockingQueue<android.os.IBinder> bound = new java.util.concurrent.LinkedBlockingQueue<>();
                android.content.ServiceConnection connection = new android.content.ServiceConnection() {
                    @Override public void onServiceConnected(android.content.ComponentName name, android.os.IBinder binder) { bound.add(binder); }
                    @Override public void onServiceDisconnected(android.content.ComponentName name) { }
                };
                try {
                    // The caller is the system, which holds ACCOUNT_MANAGER.
                    org.robolectric.shadows.ShadowBinder.setCallingIdentityForCurrentThread(org.robolectric.shadows.ShadowBinder.CallingIdentity
                            .newBuilder().setUid(android.os.Process.SYSTEM_UID).setPid(SYSTEM_PID).build());
                    shadowOf(app).grantPermissions(SYSTEM_PID, android.os.Process.SYSTEM_UID, android.Manifest.permission.ACCOUNT_MANAGER);
                    app.bindService(bind, connection, android.content.Context.BIND_AUTO_CREATE);
                    // If no binder arrives in 30 seconds, asInterface(null) gives null, the send
                    // throws, and the catch completes the future with that error.
                    android.os.IBinder binder = bound.poll(30, java.util.concurrent.TimeUnit.SECONDS);
                    request.send(android.accounts.IAccountAuthenticator.Stub.asInterface(binder), response);
                } catch (Exception e) {
                    result.completeExceptionally(e);
                } finally {
                    // Unbinding is posted to the handler's thread rather than done on this one.
                    answer.post(() -> app.unbindService(connection));
                }
            }, "binder:authenticator") {{ setDaemon(true); }}.start();
            return future;
        }

        /**
         * Process id used with the system uid for the binding thread's identity.
         */
        private static final int SYSTEM_PID = 1000;

        /** The account type that the authenticator's XML names. */
        private static String accountType(Application app, android.content.pm.ServiceInfo service) {
            // Reads the authenticator's metadata XML; with no metadata xml is null and the method
            // returns null.
            try (android.content.res.XmlResourceParser xml = service.loadXmlMetaData(app.getPackageManager(),
                    android.accounts.AccountManager.AUTHENTICATOR_META_DATA_NAME)) {
                // Skips to the first start tag, the root element that carries the account type.
                while (xml != null && xml.next() != org.xmlpull.v1.XmlPullParser.START_TAG) { }
                return xml == null ? null : xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
            } catch (Exception e) {
                // Any parse error also gives null, which makes ask fall back to Robolectric.
                return null;
            }
        }
    }

    /**
     * The system binds the enabled accessibility service with the service info of its XML,
     * connects it and starts what it starts: one instance a service, shared with its bindings.
     */
    static MyAccessibilityService connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the service and calls onCreate, as the system does before connecting it.
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        // The first service in the app's package that answers the accessibility interface; get(0)
        // throws if there is none.
        android.content.pm.ResolveInfo resolved = app.getPackageManager().queryIntentServices(
                new Intent(android.accessibilityservice.AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName()),
                android.content.pm.PackageManager.GET_META_DATA).get(0);
        // A one-element array lets the connection below read and replace the current info.
        final android.accessibilityservice.AccessibilityServiceInfo[] info = {
                new android.accessibilityservice.AccessibilityServiceInfo(resolved, app)};
        // The connection id is what the service passes to AccessibilityInteractionClient, so it
        // must equal the id the connection is registered under below.
        ReflectionHelpers.setField(service, "mConnectionId", Screen.CONNECTION);
        Screen.connect(service, info[0]);
        // The system answers the service's node queries from the window's views (Screen).
        String[] packages = {app.getPackageName()};
        android.view.accessibility.AccessibilityInteractionClient.addConnection(Screen.CONNECTION,
                new android.accessibilityservice.IAccessibilityServiceConnection.Default() {
                    @Override public android.accessibilityservice.AccessibilityServiceInfo getServiceInfo() { return info[0]; }
                    @Override public void setServiceInfo(android.accessibilityservice.AccessibilityServiceInfo i) { Screen.setServiceInfo(info[0], i); }
                    @Override public String[] findFocus(int window, long node, int focusType, int id,
                            android.view.accessibility.IAccessibilityInteractionConnectionCallback callback, long thread) throws android.os.RemoteException {
                        // An input-focus query matches focused views; any other focus type matches
                        // the view with accessibility focus; the first match is returned, or null.
                        java.util.List<AccessibilityNodeInfo> found = Screen.find(window, node, n -> focusType == AccessibilityNodeInfo.FOCUS_INPUT
                                ? n.isFocused() : n.isAccessibilityFocused());
                        callback.setFindAccessibilityNodeInfoResult(found.isEmpty() ? null : found.get(0), id);
                        // The returned packages are the app's own, as only its windows are
                        // searched.
                        return packages;
                    }
                    @Override public String[] findAccessibilityNodeInfosByText(int window, long node, String text, int id,
                            android.view.accessibility.IAccessibilityInteractionConnectionCallback callback, long thread) throws android.os.RemoteException {
                        callback.setFindAccessibilityNodeInfosResult(Screen.find(window, node, n -> Screen.hasText(n, text)), id);
                        return packages;
                    }
                }, false);
        // onServiceConnected is not public, so it is called through reflection, as the system
        // would after binding.
        Method connected = MyAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        // Services the connection asked to start are started before the clock moves five seconds
        // for them to get ready.
        startServices();
        // The services that the connection started take a few seconds to get ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return service;
    }

    /** The system hands each intent that the app started a service with to the service it resolves to. */
    static void startServices() throws Exception {
        Intent started;
        // Loops until every started-service intent is handled, including ones started while
        // handling earlier ones.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Service running = running(started);
            // Intents that resolve to another app's service, or to none, are taken from the queue
            // and skipped.
            if (running != null) {
                // The start id grows across all starts, so each start a service gets has a new id.
                running.onStartCommand(started, 0, ++startId);
            }
        }
        idle();
    }

    /**
     * Last start id handed out, shared by every start in the JVM.
     */
    private static int startId;

    /**
     * The app's service that an intent resolves to, as the system runs it: the instance that a
     * binding created, else a new one; null for another app's service.
     */
    static Service running(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
        // Null when no service answers the intent or it belongs to another package.
        if (resolved == null || !app.getPackageName().equals(resolved.serviceInfo.packageName)) {
            return null;
        }
        android.content.ComponentName cn = new android.content.ComponentName(app, resolved.serviceInfo.name);
        // Robolectric keeps real bound services in records keyed by component, read through
        // reflection so a started service shares the instance its bindings use.
        Object services = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        java.util.Map<?, ?> records = ReflectionHelpers.getField(services, "records");
        // Only a service not yet created is bound, with KEEP and an executor that delivers on the
        // calling thread.
        if (!records.containsKey(cn)) {
            ReflectionHelpers.callInstanceMethod(services, "tryBind",
                    ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().setComponent(cn)),
                    ReflectionHelpers.ClassParameter.from(int.class, android.content.Context.BIND_AUTO_CREATE),
                    ReflectionHelpers.ClassParameter.from(android.content.ServiceConnection.class, KEEP),
                    ReflectionHelpers.ClassParameter.from(java.util.concurrent.Executor.class, (java.util.concurrent.Executor) Runnable::run));
            idle();
        }
        return ReflectionHelpers.getField(records.get(cn), "service");
    }

    /** The system's own hold on a started service, which keeps it running. */
    private static final android.content.ServiceConnection KEEP = new android.content.ServiceConnection() {
        @Override public void onServiceConnected(android.content.ComponentName name, android.os.IBinder binder) { }
        @Override public void onServiceDisconnected(android.content.ComponentName name) { }
    };

    /**
     * A view gets accessibility focus, as touch exploration gives it: the system sends the service
     * the focus event (and the focus-cleared event of the view that had it).
     */
    static void focus(MyAccessibilityService service, View view) {
        Screen.moveAccessibilityFocus(service, view);
        idle();
    }

    /**
     * Another app posts a notification: once the user has given the app's notification listener
     * notification access, the system binds and connects it, keeps the notification among its
     * active ones and tells it.
     */
    static void post(String packageName, int id, android.app.Notification notification) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(android.service.notification.NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        android.content.pm.ResolveInfo resolved = app.getPackageManager().resolveService(bind, 0);
        // The setting holds enabled listeners as flattened component names separated by colons.
        String enabled = android.provider.Settings.Secure.getString(app.getContentResolver(), "enabled_notification_listeners");
        // Posts are dropped without a word when the app has no listener or the user has not
        // enabled it.
        if (resolved == null || enabled == null || !java.util.Arrays.asList(enabled.split(":")).contains(
                new android.content.ComponentName(app, resolved.serviceInfo.name).flattenToString())) {
            return;
        }
        Service listener = running(bind);
        // onListenerConnected runs once per listener instance; the set holds instances weakly, so
        // listeners of earlier tests can be collected.
        if (listeners.add(listener)) {
            ((android.service.notification.NotificationListenerService) listener).onListenerConnected();
        }
        // The uid is the first application uid plus the id, and the post time is at least one ms
        // after the last: two posts at time 1000 get 1000 and 1001.
        android.service.notification.StatusBarNotification posted = new android.service.notification.StatusBarNotification(packageName,
                packageName, id, null, android.os.Process.FIRST_APPLICATION_UID + id, 0, notification, android.os.Process.myUserHandle(), null,
                lastPost = Math.max(System.currentTimeMillis(), lastPost + 1));
        // The notification goes into the shadow's active list first, so the listener sees it there
        // when told of the post.
        Shadow.<org.robolectric.shadows.ShadowNotificationListenerService>extract(listener).addActiveNotification(posted);
        ((android.service.notification.NotificationListenerService) listener).onNotificationPosted(posted);
        idle();
    }

    /**
     * The system's side of the app's notification listener: cancelling notifications by their keys clears each, and
     * each one cancelled is then reported removed to the listener on its main thread, as a phone does.
     */
    @org.robolectric.annotation.Implements(android.service.notification.NotificationListenerService.class)
    public static class NotificationAccess extends org.robolectric.shadows.ShadowNotificationListenerService {
        /**
         * The listener this shadow is attached to, which hears of removals.
         */
        @org.robolectric.annotation.RealObject private android.service.notification.NotificationListenerService listener;

        @org.robolectric.annotation.Implementation
        protected void cancelNotifications(String[] keys) {
            // Each key is cancelled on its own, so each removal is reported.
            for (String key : keys) cancelNotification(key);
        }

        @org.robolectric.annotation.Implementation
        protected void cancelNotification(String key) {
            // The notifications are read before super removes them, so the removal report has what
            // was cancelled.
            for (android.service.notification.StatusBarNotification sbn : getActiveNotifications(new String[] {key}, 0)) removed(sbn);
            super.cancelNotification(key);
        }

        @org.robolectric.annotation.Implementation
        protected void cancelAllNotifications() {
            // A null key list gives all active notifications.
            for (android.service.notification.StatusBarNotification sbn : getActiveNotifications(null, 0)) removed(sbn);
            super.cancelAllNotifications();
        }

        private void removed(android.service.notification.StatusBarNotification sbn) {
            // Posted to the main looper, so the listener hears of removals on the next idle, after
            // the cancel call has returned.
            new android.os.Handler(Looper.getMainLooper()).post(() -> listener.onNotificationRemoved(sbn));
        }
    }

    /** Post times follow one another, as posts made one after another do on a phone, even within one millisecond. */
    private static long lastPost;

    /**
     * Listener instances already told they are connected.
     */
    private static final java.util.Set<Service> listeners = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    static void idle() {
        // Moves the main looper clock one second and runs all that falls due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, the view itself first; null when no view of the type is found.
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
        // A TextView gives its text, even when empty; a button counts, as it is a TextView.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                // Empty child texts are skipped and the rest joined with " | ": a row with texts
                // A, empty and B gives "A | B".
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? " | " : "").append(t);
            }
        }
        return sb.toString();
    }
}
