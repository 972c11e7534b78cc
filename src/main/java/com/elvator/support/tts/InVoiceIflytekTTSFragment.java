package com.elvator.support.tts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ConfigManager;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.app.NumberPickDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class InVoiceIflytekTTSFragment extends CommonListFragment {
    private final InVoicePreference inVoicePreference;
    public InVoiceIflytekTTSFragment(CommonListActivity activity, InVoicePreference inVoicePreference) {
        super(activity);
        this.inVoicePreference = inVoicePreference;
    }

    /**
     * Builds a "[r..][s..][v..][t..]" prefix, taking any null or empty level from the saved
     * preferences so that only the value being picked changes. For example, picking speed 7 with
     * saved role kim, volume 8 and pitch 5 gives "[rkim][s7][v8][t5]".
     */
    private void speakSample(String role, String s, String v, String t, String content) {
        ConfigManager.getInstance().speak(" ");
        StringBuilder stringBuilder = new StringBuilder();
        if(TextUtils.isEmpty(role)) {
            role = inVoicePreference.getIflytekRole();
        }
        // Holds the last non-empty level, which is spoken before the sample sentence. It stays
        // empty when all three levels come from preferences.
        String result = "";
        if(TextUtils.isEmpty(s)) {
            s = String.valueOf(inVoicePreference.getIflytekSpeed());
        } else {
            result = s;
        }
        if(TextUtils.isEmpty(v)) {
            v = String.valueOf(inVoicePreference.getIflytekVolume());
        } else {
            result = v;
        }
        if(TextUtils.isEmpty(t)) {
            t = String.valueOf(inVoicePreference.getIflytekPitch());
        } else {
            result = t;
        }

        stringBuilder.append("[r").append(role).append("]").append("[s").append(s).append("]").append("[v").append(v).append("]").append("[t")
                .append(t).append("]");
        // Given content replaces both the picked number and the sample sentence.
        ConfigManager.getInstance().speakWithPrefix(stringBuilder.toString(), TextUtils.isEmpty(content) ? result + " 이것은 음성 테스트입니다" : content, 2,null);
    }

    private void stopSpeakSample() {
        ConfigManager.getInstance().speakWithPrefix("", " ", 2,null);
    }

    /**
     * Ids 1, 2 and 3 must match the cases in onCmdItemClicked.
     */
    @Override
    public void fillListView(List<ListItem> list) {
        stopSpeakSample();
        list.add(new CommandItem(1, mActivity.getString(R.string.speechspeed), String.valueOf(inVoicePreference.getIflytekSpeed())));
        list.add(new CommandItem(2, mActivity.getString(R.string.volume), String.valueOf(inVoicePreference.getIflytekVolume())));
        list.add(new CommandItem(3, mActivity.getString(R.string.intonation), String.valueOf(inVoicePreference.getIflytekPitch())));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.kim_voice_setti);
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        Dialog dialog;
        switch (item.cmdStrId) {
            case 1:
                // Speed ranges from 1 to 25, while volume and pitch range from 1 to 10. The start
                // value parses cmdDes, which fillListView set from the saved level, so it is
                // always numeric.
                dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_pron) + item.cmdDes, 1, 25, Integer.valueOf(item.cmdDes),
                        value -> {
                            // Saves the value, reports success through syncForceTTS, then
                            // refreshes so the row shows the new value.
                            inVoicePreference.setIflytekSpeed(value);
                            Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                            refreshFragment();
                        }) {
                    @Override
                    protected void promptValue(String string) {
                        // Previews the level under the picker with the other two levels taken from
                        // preferences.
                        InVoiceIflytekTTSFragment.this.speakSample(null, string, null, null, null);
                    }
                };
                // Runs on both confirm and cancel, sending the same call that fillListView makes
                // first.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        stopSpeakSample();
                    }
                });
                dialog.show();
                break;
            case 2:
                dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_read) + item.cmdDes, 1, 10, Integer.valueOf(item.cmdDes),
                        value -> {
                            inVoicePreference.setIflytekVolume(value);
                            Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                            refreshFragment();
                        }) {
                    @Override
                    protected void promptValue(String string) {
                        InVoiceIflytekTTSFragment.this.speakSample(null, null, string, null, null);
                    }
                };
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        stopSpeakSample();
                    }
                });
                dialog.show();
                break;
            case 3:
                dialog = new NumberPickDialog(mActivity, mActivity.getString(R.string.please_set_the_scre) + item.cmdDes, 1, 10, Integer.valueOf(item.cmdDes),
                        value -> {
                            inVoicePreference.setIflytekPitch(value);
                            Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                            refreshFragment();
                        }) {
                    @Override
                    protected void promptValue(String string) {
                        InVoiceIflytekTTSFragment.this.speakSample(null, null, null, string, null);
                    }
                };
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        stopSpeakSample();
                    }
                });
                dialog.show();
                break;
        }
    }


}
