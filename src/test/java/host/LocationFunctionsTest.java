/*
 * Robolectric test of the location functions: it feeds the location manager two GPS locations in
 * turn, runs the report and share shortcuts for each, and checks that the spoken text and the
 * shared text end with the address for that place. It then starts the voice service, sends it a
 * recognised "where am I" request and checks that the prompt it puts on the RxBus names the last
 * place. Connecting the accessibility service comes first, since the shortcuts run through it.
 */
package host;

import static org.junit.Assert.assertTrue;
import static host.StandInServerTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.elvator.dmvoice.VoiceRequest;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.eventbus.RxBus;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.shortcut.bean.STFuntions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * The location functions and the voice assistant say where the phone is, from its fix and the
 * address that the phone's geocoder (host.Addresses) gives for it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFunctionsTest {

    /**
     * The application Robolectric runs the test in.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLocationFunctionsAndTheVoiceAssistantSayWhereThePhoneIs() throws Exception {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The shortcuts below run through this connected service, so it has to be connected before
        // the first shortcut.
        MyAccessibilityService service = ProgramStart.connect();
        // each place's address ends with the square of a thousandth of a degree that holds it
        String[] street = {"N31.230°E121.473°。", "N31.235°E121.476°。"};
        // Worked example: 31.2304, 121.4737 lies in the thousandth-degree square whose address
        // ends in N31.230°E121.473°, and 31.2351, 121.4762 in the one ending in N31.235°E121.476°.
        double[][] places = {{31.2304, 121.4737}, {31.2351, 121.4762}};
        for (int i = 0; i < places.length; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(places[i][0]);
            fix.setLongitude(places[i][1]);
            fix.setTime(System.currentTimeMillis());
            // The shadow hands the location out as the GPS provider's newest one, which the report
            // shortcut then reads.
            shadowOf(location).simulateLocation(fix);
            ShortcutHandler.getInstance().executeShortcutWithParam(service, STFuntions.REPORT_LOCATION_INFO, null);
            // Copied into an effectively final local so the lambda below can capture it.
            String address = street[i];
            // The address arrives after the shortcut returns, so the test polls; String.valueOf
            // turns a not-yet-spoken null into text the check can read.
            waitFor(() -> String.valueOf(SpeakServiceForApp.getLastSpokenText()).endsWith(address));
            // The spoken text opens with the your_location phrase followed by the latitude, which
            // starts with N for these northern places.
            assertTrue(SpeakServiceForApp.getLastSpokenText().startsWith(app.getString(R.string.your_location) + "N"));
            ShortcutHandler.getInstance().executeShortcutWithParam(service, STFuntions.COPY_AND_SHARE_LOCATION_INFO, null);
            // A one-element array lets the lambda store the intent it found for use after the
            // wait.
            Intent[] trampoline = new Intent[1];
            waitFor(() -> (trampoline[0] = shadowOf(app).getNextStartedActivity()) != null);
            // The share shortcut goes through LaunchHelper; setting it up makes it start the share
            // chooser whose intent is read next.
            Robolectric.buildActivity(com.elvator.phoneapp.LaunchHelper.class, trampoline[0]).setup();
            ProgramStart.idle();
            // The chooser intent carries the share intent as EXTRA_INTENT, and its text must end
            // with the same address.
            Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(address));
        }
        List<VoiceRequest> replies = new ArrayList<>();
        // The subscription starts before the request is sent so no reply is missed, and is ended
        // in finally because RxBus is a singleton that would otherwise keep it past this test.
        Subscription subscription = RxBus.getInstance().observeType(VoiceRequest.class).subscribe(replies::add);
        try {
            // running() creates the voice service through a system-style binding before the
            // singleton's init uses it.
            ProgramStart.running(new Intent().setClassName(app, "com.elvator.dmvoice.DMVoiceService"));
            VoiceService.getInstance().init(app);
            // The request names the Mylocation intent with no slots, the form the voice service
            // dispatches as a location question.
            VoiceService.getInstance().dispatch("{\"service\":\"DMVOICE.function\",\"text\":\"where am I\",\"semantic\":[{\"intent\":\"Mylocation\",\"slots\":[]}]}");
            // Replies come in as the service works; the wait ends once the newest one is a prompt.
            waitFor(() -> !replies.isEmpty() && replies.get(replies.size() - 1).getStatus() == VoiceState.PROMPT);
            // street[1] because the second place was the last location given; the reply text is
            // the failure message.
            assertTrue(replies.get(replies.size() - 1).getText(), replies.get(replies.size() - 1).getText().contains(street[1]));
        } finally {
            subscription.unsubscribe();
        }
    }
}
