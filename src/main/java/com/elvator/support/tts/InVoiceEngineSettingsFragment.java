/*
 * Lists the offered engines with the current one marked, and on a tap turns the row id back into
 * an InVoiceEngine and stores it through InVoicePreference. Off and the screen reader's voice are
 * stored at once and the list is rebuilt. The Naver Clova voice waits for a confirm dialog. A
 * text-to-speech engine is stored only when the system reports at least one installed engine.
 * Those last two cases then open their own settings fragment.
 */
package com.elvator.support.tts;

import android.speech.tts.TextToSpeech;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the engine of one voice (a scene, notifications, recognised text, the teleprompter, the
 * clock). The engine in use is marked; choosing the Naver Clova voice or a text-to-speech engine
 * goes on to that engine's settings.
 */
public class InVoiceEngineSettingsFragment extends CommonListFragment {

    private final InVoicePreference inVoicePreference;

    public InVoiceEngineSettingsFragment(CommonListActivity activity, InVoicePreference inVoicePreference) {
        super(activity);
        this.inVoicePreference = inVoicePreference;
    }

    /**
     * Off only for a voice that is off until chosen; the Iflytek voice is not offered, as no
     * engine of it runs.
     */
    private List<InVoiceEngine> getEngines() {
        // The order of additions here is the row order on screen.
        List<InVoiceEngine> engines = new ArrayList<>();
        if (inVoicePreference.canBeOff()) {
            engines.add(InVoiceEngine.Off);
        }
        engines.add(InVoiceEngine.FollowDMVoice);
        engines.add(InVoiceEngine.NaverClovaVoice);
        engines.add(InVoiceEngine.ThirdVoice);
        return engines;
    }

    /**
     * Each row's id is its engine's ordinal.
     */
    @Override
    public void fillListView(List<ListItem> list) {
        // Read once per fill, so the "selected" mark moves only when refreshFragment rebuilds the
        // list.
        InVoiceEngine current = inVoicePreference.getInVoiceEngine();
        for (InVoiceEngine engine : getEngines()) {
            list.add(new CommandItem(engine.ordinal(), engine.getName(mActivity),
                    engine == current ? mActivity.getString(R.string.selected) : null));
        }
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.voice_engine);
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        // Indexing values() by the row id works only because fillListView used ordinals as ids.
        final InVoiceEngine engine = InVoiceEngine.values()[item.cmdStrId];
        switch (engine) {
            case NaverClovaVoice:
                // The engine changes only on confirmation.
                ConfirmDialog.open(mActivity, mActivity.getString(R.string.naver_tts_valid_w), isOK -> {
                    if (isOK) {
                        inVoicePreference.setInVoiceEngine(InVoiceEngine.NaverClovaVoice);
                        mActivity.enter(new InVoiceNaverClovaTTSFragment(mActivity, inVoicePreference));
                    }
                });
                return;
            case ThirdVoice:
                // Made only to list the installed engines.
                TextToSpeech tts = new TextToSpeech(mActivity, null);
                List<TextToSpeech.EngineInfo> engineInfoList = tts.getEngines();
                tts.shutdown();
                // With no engine installed, a message is spoken and the stored engine stays as it
                // was.
                if (Fusion.isEmpty(engineInfoList)) {
                    Fusion.syncTTS(mActivity.getString(R.string.voice_library_is_no));
                    return;
                }
                // The one-argument setter keeps the package stored before, or the default package
                // if none was stored.
                inVoicePreference.setInVoiceEngine(InVoiceEngine.ThirdVoice);
                mActivity.enter(new InVoiceThirdTTSFragment(mActivity, inVoicePreference, engineInfoList));
                return;
            default:
                // Only Off and FollowDMVoice reach this case, because IflytekVoice is never
                // listed.
                inVoicePreference.setInVoiceEngine(engine);
                Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                // Rebuilding the rows moves the "selected" mark to the engine just stored.
                refreshFragment();
        }
    }
}
