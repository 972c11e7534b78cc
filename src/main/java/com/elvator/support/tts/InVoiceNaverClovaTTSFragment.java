/*
 * Shows four rows for the stored speaker, speed, volume and pitch. Choosing the speaker opens a
 * nested list limited to the phone's language, whose rows play each speaker's voice. Choosing a
 * number opens a picker that plays every candidate value through speakSample, with only that
 * parameter replaced. Confirming a value stores it in the InVoicePreference, speaks a confirmation
 * and refreshes the rows. Dismissing any picker calls stopSpeakSample.
 */
package com.elvator.support.tts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.app.NumberPickDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a preference's Naver Clova voice: speaker, speed, volume and pitch. Each value is
 * tried out in that voice while it is being picked.
 */
public class InVoiceNaverClovaTTSFragment extends CommonListFragment {

    /**
     * The speakers offered, by language code; the phone's language picks the list.
     */
    private static final String[] ROLES = {
            "ko_nara", "ko_jinho", "ko_nminsang", "ko_nsinu", "en_clara", "en_matt", "zh_meimei", "zh_liangliang",
            "ja_shinji", "es_carmen", "es_jose",
    };

    private final InVoicePreference inVoicePreference;

    public InVoiceNaverClovaTTSFragment(CommonListActivity activity, InVoicePreference inVoicePreference) {
        super(activity);
        this.inVoicePreference = inVoicePreference;
    }

    /**
     * Speaks text in the voice, with role, speed, volume or pitch replaced when given, and the
     * given value spoken before the sample sentence.
     */
    private void speakSample(String role, String speed, String volume, String pitch, String text) {
        // Holds whichever of speed, volume or pitch the caller passed. Each caller passes at most
        // one of them, so the others come from the stored values.
        String value = "";
        if (TextUtils.isEmpty(role)) {
            role = inVoicePreference.getNaverClovaRole();
        }
        if (TextUtils.isEmpty(speed)) {
            speed = String.valueOf(inVoicePreference.getNaverClovaSpeed());
        } else {
            value = speed;
        }
        if (TextUtils.isEmpty(volume)) {
            volume = String.valueOf(inVoicePreference.getNaverClovaVolume());
        } else {
            value = volume;
        }
        if (TextUtils.isEmpty(pitch)) {
            pitch = String.valueOf(inVoicePreference.getNaverClovaPitch());
        } else {
            value = pitch;
        }
        // For example, speakSample(null, "7", null, null, null) with stored ko_nara, 5, 8, 5
        // builds "[rko_nara][s7][v8][t5][e0][es1]" and speaks "7 " followed by the sample
        // sentence. Emotion is fixed at 0 and 1 here rather than read from storage.
        String prefix = "[r" + role + "][s" + speed + "][v" + volume + "][t" + pitch + "][e0][es1]";
        // Speaker rows pass their name as the text, so only the picker previews use the
        // value-then-sentence form.
        if (TextUtils.isEmpty(text)) {
            text = value + " " + mActivity.getString(R.string.speek_test_text);
        }
        ConfigManager.getInstance().speakWithPrefix(prefix, text, 2, null);
    }

    private void stopSpeakSample() {
        // Speaks a single space in place of a sample; this runs whenever a picker is dismissed.
        ConfigManager.getInstance().speak(" ");
    }

    private static List<String> getRoles() {
        // Passing a null role returns the language's default speaker, whose first three characters
        // select the list. For example, "en" gives "en_" and the list en_clara, en_matt. A
        // language with no default entry falls back to the Korean speakers.
        String language = InVoicePreference.getNaverClovaRole(null, PhoneApp.language).substring(0, 3);
        List<String> roles = new ArrayList<>();
        for (String role : ROLES) {
            if (role.startsWith(language)) {
                roles.add(role);
            }
        }
        return roles;
    }

    /**
     * Ids 1 to 4 must match the cases in onCmdItemClicked.
     */
    @Override
    public void fillListView(List<ListItem> list) {
        // getNaverClovaRole always returns a code longer than three characters, so substring(3) is
        // valid; for example "ko_nara" is shown as "nara".
        list.add(new CommandItem(1, mActivity.getString(R.string.pronunciation_role),
                inVoicePreference.getNaverClovaRole().substring(3)));
        list.add(new CommandItem(2, mActivity.getString(R.string.pronunciation_speed), String.valueOf(inVoicePreference.getNaverClovaSpeed())));
        list.add(new CommandItem(3, mActivity.getString(R.string.read_screen_volume_2), String.valueOf(inVoicePreference.getNaverClovaVolume())));
        list.add(new CommandItem(4, mActivity.getString(R.string.read_screen_tone), String.valueOf(inVoicePreference.getNaverClovaPitch())));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.naverclova_voice_setti);
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        Dialog dialog;
        switch (item.cmdStrId) {
            case 1:
                mActivity.enter(new CommonListFragment(mActivity) {
                    // Computed once when the nested list is made; a row's id is its index into
                    // this list.
                    private final List<String> roles = getRoles();

                    @Override
                    public void fillListView(List<ListItem> list) {
                        for (int i = 0; i < roles.size(); i++) {
                            final String role = roles.get(i);
                            // Reading a speaker plays its voice instead of its name.
                            list.add(new CommandItem(i, role.substring(3)) {
                                @Override
                                protected String getSpeakString() {
                                    // Returning an empty string means only the sample is heard and
                                    // the row's name is not read over it.
                                    speakSample(role, null, null, null, role.substring(3));
                                    return "";
                                }
                            });
                        }
                    }

                    @Override
                    public String getPromptText() {
                        return mActivity.getString(R.string.speechrole_selection_s);
                    }

                    @Override
                    public void onCmdItemClicked(CommandItem commandItem) {
                        // Stores the full code, such as "ko_jinho". If the phone's language later
                        // changes, getNaverClovaRole replaces it with that language's default
                        // speaker when reading.
                        inVoicePreference.setNaverClovaRole(roles.get(commandItem.cmdStrId));
                        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                        mActivity.back();
                    }
                });
                return;
            case 2:
                // The start value is parsed from the row's description, which fillListView filled
                // from an int, so it is always a number. The range 1 to 25 matches getMinSpeed and
                // getMaxSpeed for engines other than ThirdVoice.
                dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_pron) + item.cmdDes,
                        1, 25, Integer.valueOf(item.cmdDes), value -> {
                            inVoicePreference.setNaverClovaSpeed(value);
                            Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                            refreshFragment();
                        }) {
                    @Override
                    protected void promptValue(String value) {
                        // Each value the picker reaches is heard in the voice, with only the speed
                        // changed.
                        speakSample(null, value, null, null, null);
                    }
                };
                break;
            case 3:
                // Volume runs from 0 to 10.
                dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_read) + item.cmdDes,
                        0, 10, Integer.valueOf(item.cmdDes), value -> {
                            inVoicePreference.setNaverClovaVolume(value);
                            Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                            refreshFragment();
                        }) {
                    @Override
                    protected void promptValue(String value) {
                        speakSample(null, null, value, null, null);
                    }
                };
                break;
            case 4:
                // Pitch runs from 0 to 10, the same cap that buildPrefix applies to the built-in
                // voice.
                dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_scre) + item.cmdDes,
                        0, 10, Integer.valueOf(item.cmdDes), value -> {
                            inVoicePreference.setNaverClovaPitch(value);
                            Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                            refreshFragment();
                        }) {
                    @Override
                    protected void promptValue(String value) {
                        speakSample(null, null, null, value, null);
                    }
                };
                break;
            default:
                // Unknown ids open nothing, and returning here means the dismiss listener below is
                // only set on a dialog that was actually made.
                return;
        }
        // Runs for both confirming and cancelling, since both dismiss the picker.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                stopSpeakSample();
            }
        });
        dialog.show();
    }
}
