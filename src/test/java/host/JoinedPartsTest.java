/*
 * Each test starts the parts it needs through ProgramStart: it launches the menu, connects the
 * accessibility service or runs a service. It sets device state through Robolectric shadows, then
 * feeds in accessibility events, broadcasts or voice results given as JSON. ProgramStart.idle runs
 * the work those inputs post. Each test then checks what was spoken, which activity or service was
 * started, which broadcast was sent, or the dispatcher's conversation tag. Several tests depend on
 * singletons such as Config, ConfigManager, VoiceService and SemanticDispatcher.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.clock.ClockActivity;
import com.elvator.clock.bean.ClockAlarm;
import com.elvator.common.ConfigManager;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.semantic.SemanticDispatcher;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.notificationcenter.ToastMsgProvider;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.shortcut.bean.STFuntions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.util.List;

/**
 * Parts that the program joins from its start: a remark typed for a focused view, the operator
 * named for a ringing SIM, the toast-text mask, a single automation task, voice intents for this
 * app, and a spoken answer to a ringing call. Speech through SpeakServiceForApp is read with
 * getLastSpokenText; the host's start runs that service, which turns speaking on once its engine is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinedPartsTest {

    /** The speech service runs and answers binding, as the system binds it for a client. */
    private static SpeakServiceForApp speechService(Application app) throws Exception {
        // Returns the running service instance that ProgramStart.running gives for the speech
        // intent ConfigManager builds.
        return (SpeakServiceForApp) ProgramStart.running(ConfigManager.createSpeakIntent());
    }

    @Test
    public void aRemarkTypedForAFocusedViewIsReadWhenItIsFocusedAgain() throws Exception {
        Activity menu = ProgramStart.launch();
        MyAccessibilityService service = ProgramStart.connect();
        // What the window-state event of the menu tells the service.
        MyAccessibilityService.setLastScreenName(menu.getClass().getName());
        // The TextView inside the third child of the menu's list is the row that gets the remark.
        TextView row = ProgramStart.find(
                ProgramStart.find(menu.getWindow().getDecorView(), ListView.class).getChildAt(2), TextView.class);
        // Hands the service a focus event for the row, as a screen reader's focus would.
        ProgramStart.focus(service, row);

        ShortcutHandler.getInstance().executeShortcutWithParam(service, STFuntions.IMAGE_REMARKS, null);
        // The remark shortcut only starts TranslationInputActivity; the test opens that intent
        // itself to type and confirm.
        Activity input = ProgramStart.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("com.elvator.phoneapp.TranslationInputActivity", input.getClass().getName());
        ((EditText) input.findViewById(com.elvator.phoneapp.kc.R.id.newcontent)).setText("Speech settings remark");
        input.findViewById(com.elvator.phoneapp.kc.R.id.bt_ok).performClick();

        ProgramStart.focus(service, row);
        // Focusing the same row again makes the service speak the saved remark.
        assertEquals("Speech settings remark", service.getSpeechController().getLastSpeakText());
    }

    @Test
    public void aRingingCallIsAnnouncedWithTheOperatorOfItsSim() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Turns the telephony feature on, so the device counts as a phone.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        TelephonyManager second = Shadow.newInstanceOf(TelephonyManager.class);
        shadowOf(second).setSimOperatorName("Second Operator");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setTelephonyManagerForSubscriptionId(7, second);
        // Subscription 7 sits in slot 1, and its own TelephonyManager names the operator. The
        // broadcast below gives subscription 1, so the expected text shows that the program looks
        // the subscription up by slot.
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).buildSubscriptionInfo());
        // The user has chosen to hear an incoming call announced once.
        Config.getInstance().PInt("IncomingPromptAuto", 2);
        ProgramStart.connect();
        speechService(app);

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "5550123");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550123").putExtra("subscription", 1));
        // Four passes also run work that earlier posted work posts in turn.
        for (int i = 0; i < 4; i++) ProgramStart.idle();
        assertEquals("Second Operator" + app.getString(com.elvator.phoneapp.kc.R.string.card_from_card_two) + "5550123",
                SpeakServiceForApp.getLastSpokenText().replaceAll("\\[p\\d+\\]", ""));
    }

    @Test
    public void aMaskedToastTextIsSilentWhileAnotherToastIsSpoken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyAccessibilityService service = ProgramStart.connect();
        speechService(app);
        // Masks the toast text Syncing, so only Sent should be spoken.
        ToastMsgProvider.addBlack("Mail", "Syncing");
        String[] toasts = {"Sent", "Syncing"};
        for (String text : toasts) {
            AccessibilityEvent toast = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
            toast.setPackageName("com.example.mail");
            // A notification-state event from the Toast$TN class is how a toast reaches the
            // service.
            toast.setClassName("android.widget.Toast$TN");
            toast.getText().add(text);
            service.onAccessibilityEvent(toast);
            ProgramStart.idle();
        }
        // Syncing comes after Sent, so Sent still being the last spoken text shows that the masked
        // toast was silent.
        assertEquals("Sent", SpeakServiceForApp.getLastSpokenText());
    }

    @Test
    public void aSingleAutomationTaskRunsAndAnswersItsResult() throws Exception {
        speechService(RuntimeEnvironment.getApplication());
        Activity menu = ProgramStart.launch();
        MyAccessibilityService service = ProgramStart.connect();
        TextView row = ProgramStart.find(
                ProgramStart.find(menu.getWindow().getDecorView(), ListView.class).getChildAt(1), TextView.class);
        ProgramStart.focus(service, row);
        // The JSON command getLastSpeakText answers with what the service last spoke, here the
        // focused second row's text.
        assertEquals(row.getText().toString(),
                ConfigManager.getInstance().queryCommand("{\"type\":\"getLastSpeakText\"}", null));
    }

    @Test
    public void voiceAlarmAndCountdownReachTheClock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProgramStart.device(app);
        ProgramStart.running(new Intent().setClassName(app, "com.elvator.dmvoice.DMVoiceService"));
        VoiceService.getInstance().init(app);
        // Voice results have the shape service, text and a semantic array of intents with named
        // slots: an alarm for 07:30 on a given date, and a countdown of 180 seconds.
        String[] understood = {
                "{\"service\":\"DMVOICE.schedule\",\"text\":\"set an alarm for 7:30\",\"semantic\":[{\"intent\":\"create\","
                        + "\"slots\":[{\"name\":\"name\",\"value\":\"clock\"},{\"name\":\"datetime\",\"value\":\"2030-01-02 07:30:00\"}]}]}",
                "{\"service\":\"DMVOICE.countdown\",\"text\":\"count down three minutes\",\"semantic\":[{\"intent\":\"beginCountdown\","
                        + "\"slots\":[{\"name\":\"duration\",\"value\":\"180\"}]}]}"};
        String[] services = {"com.elvator.clock.AlarmService", "com.elvator.clock.UnkillService"};
        for (int i = 0; i < understood.length; i++) {
            // Cleared on each round, so getNextStartedService returns this dispatch's service and
            // not an earlier one.
            shadowOf(app).clearStartedServices();
            VoiceService.getInstance().dispatch(understood[i]);
            ProgramStart.idle();
            Intent started = shadowOf(app).getNextStartedService();
            // Resolving the intent gives the service class even when the intent names none.
            assertEquals(services[i], app.getPackageManager().resolveService(started, 0).serviceInfo.name);
            // The service is built and started with the received intent so that it really does its
            // work, such as saving the alarm.
            Robolectric.buildService(Class.forName(services[i]).asSubclass(android.app.Service.class), started)
                    .create().startCommand(0, 1);
        }
        List<ClockAlarm> alarms = ClockActivity.ClockSettings.getAlarmItems();
        // The newest alarm is last in the list, and its hour and minute come from the datetime
        // slot.
        assertEquals(7, alarms.get(alarms.size() - 1).hourPart);
        assertEquals(30, alarms.get(alarms.size() - 1).minutePart);
    }

    @Test
    public void theNotificationCentreAndASettingsCommandSaidToTheVoiceAssistantOpenThisAppsScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProgramStart.device(app);
        ProgramStart.running(new Intent().setClassName(app, "com.elvator.dmvoice.DMVoiceService"));
        VoiceService.getInstance().init(app);
        String[] understood = {
                "{\"service\":\"DMVOICE.function\",\"text\":\"open the notification centre\",\"semantic\":[{\"intent\":\"dmnotificationcenter\",\"slots\":[]}]}",
                "{\"service\":\"DMVOICE.system\",\"text\":\"voice assistant help\",\"semantic\":[{\"intent\":\"system_setting\","
                        + "\"slots\":[{\"name\":\"system_name\",\"value\":\"OPEN_DMVOICE_HELP\"}]}]}",
                "{\"action\":\"open_something\",\"type\":\"m_market\"}"};
        String[] screens = {"com.elvator.phoneapp.notificationcenter.NotificationCenterActivity", "com.elvator.settings.activity.DMVoiceMenuActivity",
                "com.elvator.market.AppMarket"};
        for (int i = 0; i < understood.length; i++) {
            VoiceService.getInstance().dispatch(understood[i]);
            ProgramStart.idle();
            // Each started intent is opened, which confirms that it resolves to that activity
            // class.
            assertEquals(screens[i], ProgramStart.open(shadowOf(app).getNextStartedActivity()).getClass().getName());
        }
    }

    @Test
    public void spokenAnswersReachTheWaitingCallAndBookkeepingHandlers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProgramStart.connect();
        speechService(app);
        VoiceService.getInstance().init(app);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550123");
        // The answer comes once the call has rung for over a second (the wall clock the program reads).
        Thread.sleep(1100);
        String[] words = {"answer", "hang up"};
        // Gesture 4 is expected for answer and 3 for hang up, read from the GestureId extra.
        int[] gestures = {4, 3};
        for (int i = 0; i < words.length; i++) {
            // Asks again on each round, so a question is pending when the word arrives.
            SemanticDispatcher.getInstance().requestHangup("5550123, answer or hang up?");
            ProgramStart.idle();
            VoiceService.getInstance().dispatch(words[i]);
            ProgramStart.idle();
            Intent last = null;
            // Broadcasts from earlier rounds stay in the list, so the last special_gesture
            // broadcast is the one for this round.
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("com.elvator.action.special_gesture".equals(sent.getAction())) last = sent;
            }
            assertEquals(gestures[i], last.getIntExtra("GestureId", -1));
        }
        // The call goes back to idle before the accounting exchange.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);

        VoiceService.getInstance().dispatch("{\"service\":\"DMVOICE.account\",\"text\":\"quick accounting\",\"semantic\":"
                + "[{\"intent\":\"sample_accounting\",\"slots\":[{\"name\":\"extract\",\"value\":\"12\"}]}]}");
        // Accounting 12 leaves a pending confirmation tagged confirm. An unrecognised reply keeps
        // it pending, and yes ends it, so the tag becomes null.
        assertEquals("confirm", SemanticDispatcher.getInstance().getConversationTag());
        VoiceService.getInstance().dispatch("no idea");
        assertEquals("confirm", SemanticDispatcher.getInstance().getConversationTag());
        VoiceService.getInstance().dispatch("yes");
        assertNull(SemanticDispatcher.getInstance().getConversationTag());
    }
}
