/*
 * Builds the about-phone settings screen, with read-only rows for the phone model and Android
 * release and commands that open a serial-number sub-list or share and copy device identifiers.
 * fillListView and fillSettingListItemMap create the same base rows, and the map version adds the
 * share and copy entries under their SettingKey values. onCmdItemClicked acts on each item's
 * cmdStrId. Identifier actions go through SettingsHelper.runWithSpeech, whose callback supplies
 * btName, imei1 and imei2, which are then formatted for the clipboard, a share chooser or the
 * nested ImeiListFragment.
 */
package com.elvator.settings.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.elvator.common.AppUtil;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.market.AppMarket;
import com.elvator.phoneapp.EffectPlayer;
import com.elvator.phoneapp.PrivacyPolicyActivity;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.GestureIntroFragment;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.SystemSettingActivity;
import com.elvator.settings.options.SettingKey;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.googlecode.eyesfree.utils.l;

import java.util.List;
import java.util.Map;

public class AboutPhoneSettings extends SettingListFragment {
    public AboutPhoneSettings(CommonListActivity activity) {
        super(activity);
    }

    /**
     * Sub-list holding three identifier strings fixed at construction. imei2 and imei3 may be
     * null, and their rows are then left out, while the imei1 and MAC rows are always added after
     * the share and copy commands.
     */
    private class ImeiListFragment extends CommonListFragment {
        final String imei1, imei2, imei3;

        ImeiListFragment(CommonListActivity activity, String imei1, String imei2, String imei3) {
            super(activity);
            this.imei1 = imei1;
            this.imei2 = imei2;
            this.imei3 = imei3;
        }

        @Override
        public void fillListView(List<ListItem> listItems) {
            // These two command rows use the string resource ids themselves as cmdStrId, which
            // onCmdItemClicked compares against.
            listItems.add(new CommandItem(R.string.shareimeis, mActivity.getString(R.string.shareimeis)));
            listItems.add(new CommandItem(R.string.copyimeis, mActivity.getString(R.string.copyimeis)));
            // The MAC is read once per fill and shown in the last row.
            final String mac = ConfigManager.getInstance().getMacAddress();

            // Identifier rows override isClickable to return false, so only the two command rows
            // at the top respond to a click.
            listItems.add(new CommandItem(R.string.imei_1, imei1, mActivity.getString(R.string.imei_1)) {
                @Override
                public boolean isClickable() {
                    return false;
                }
            });

            if (imei2 != null) {
                listItems.add(new CommandItem(R.string.imei_2, imei2, mActivity.getString(R.string.imei_2)) {
                    @Override
                    public boolean isClickable() {
                        return false;
                    }
                });
            }
            if (imei3 != null) {
                listItems.add(new CommandItem(R.string.imei_3, imei3, mActivity.getString(R.string.imei_3)) {
                    @Override
                    public boolean isClickable() {
                        return false;
                    }
                });
            }
            listItems.add(new CommandItem(R.string.mac, mac, mActivity.getString(R.string.mac)) {
                @Override
                public boolean isClickable() {
                    return false;
                }
            });

        }

        @Override
        public String getPromptText() {
            return mActivity.getString(R.string.phone_serial_number);
        }

        @Override
        public void onCmdItemClicked(final CommandItem item) {
            // Copy and share do not reuse this fragment's fields; they ask runWithSpeech for fresh
            // values and read the MAC again at click time.
            if (item.cmdStrId == R.string.copyimeis || item.cmdStrId == R.string.shareimeis) {
                SettingsHelper.runWithSpeech(mActivity, (btName, imei1, imei2) -> {
                    String mac = ConfigManager.getInstance().getMacAddress();
                    String detail;
                    // The second identifier is included only when non-null: for imei1 A, imei2
                    // null and MAC M the text is TODIANMING:A,M, and with imei2 B it becomes
                    // TODIANMING:A,B,M.
                    if (imei2 != null) {
                        detail = String.format("TODIANMING:%s,%s,%s", imei1, imei2, mac);
                    } else {
                        detail = String.format("TODIANMING:%s,%s", imei1, mac);
                    }
                    if (item.cmdStrId == R.string.copyimeis) {
                        AppUtil.copyText(detail, mActivity);
                        ConfigManager.getInstance().showToast(mActivity.getString(R.string.copied));
                    } else {
                        // Any exception from building or starting the chooser is caught and
                        // reported with a toast instead of propagating.
                        try {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, detail);
                            sendIntent.setType("text/plain");
                            Intent chooserIntent = Intent.createChooser(sendIntent, mActivity.getString(R.string.choose_a_way_to_sha));
                            mActivity.startActivity(chooserIntent);
                        } catch (Exception e) {
                            ConfigManager.getInstance().showToast(mActivity.getString(R.string.there_is_no_way_to));
                        }
                    }
                });
            }
        }
    }

    private void showImeiList() {
        // The callback's btName value becomes the fragment's third identifier, so the third row
        // shows whatever runWithSpeech supplies as btName.
        SettingsHelper.runWithSpeech(mActivity, (btName, imei1, imei2) -> mActivity.enter(new ImeiListFragment(mActivity, imei1, imei2, btName)));
    }

    private String getPhoneModel() {
        // Returns one of two fixed model labels, chosen by CommonUtils.isSpecialModel for the
        // current activity.
        return CommonUtils.isSpecialModel(mActivity) ? "KMP-101" : "KMP-111";
    }

    private String getSystemVersion() {
        // Joins the localized android label and the platform release string with no separator
        // added here.
        return mActivity.getString(R.string.android) + Build.VERSION.RELEASE;
    }

    @Override
    public void fillListView(List<ListItem> listItems) {
        // Command id 0 marks display-only rows; onCmdItemClicked has no branch for 0, and
        // isClickable returns false.
        listItems.add(new CommandItem(0, mActivity.getString(R.string.phone_model), getPhoneModel()) {
            @Override
            public boolean isClickable() {
                return false;
            }
        });

        String version = getSystemVersion();
        listItems.add(new CommandItem(0, mActivity.getString(R.string.system_version), version) {
            @Override
            public boolean isClickable() {
                return false;
            }
        });
        // Id 3 opens the identifier sub-list and id 1 shares the summary text; both are matched in
        // onCmdItemClicked.
        listItems.add(new CommandItem(3, mActivity.getString(R.string.phone_serial_number_1)));
        listItems.add(new CommandItem(1, mActivity.getString(R.string.share_information)));
    }


    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> map) {
        // Same rows as fillListView, keyed by SettingKey, plus three entries whose ids 735, 736
        // and 7362 select share-summary, share-identifiers and copy-identifiers.
        map.put(SettingKey.S679, new CommandItem(0, mActivity.getString(R.string.phone_model), getPhoneModel()) {
            @Override
            public boolean isClickable() {
                return false;
            }
        });

        String version = getSystemVersion();
        map.put(SettingKey.S680, new CommandItem(0, mActivity.getString(R.string.system_version), version) {
            @Override
            public boolean isClickable() {
                return false;
            }
        });
        map.put(SettingKey.S681, new CommandItem(3, mActivity.getString(R.string.phone_serial_number_1)));
        map.put(SettingKey.S684, new CommandItem(1, mActivity.getString(R.string.share_information)));
        map.put(SettingKey.S735, new CommandItem(735, mActivity.getString(R.string.share_phone_info)));
        map.put(SettingKey.S736, new CommandItem(736, mActivity.getString(R.string.share_phone_serial)));
        map.put(SettingKey.S7362, new CommandItem(7362, mActivity.getString(R.string.copy_phone_serial_n)));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.about_interface);
    }

    @Override
    public void onCmdItemClicked(final CommandItem item) {
        // Ids 1 and 735 build a multi-line summary: model and system version always, then each of
        // imei1, imei2 and btName only when non-empty, each after its own labelled resource
        // string.
        if (item.cmdStrId == 1 || item.cmdStrId == 735) {
            SettingsHelper.runWithSpeech(mActivity, (btName, imei1, imei2) -> {
                StringBuilder detail = new StringBuilder();
                detail.append(this.mActivity.getString(R.string.phone_model_n)).append(getPhoneModel());
                detail.append(this.mActivity.getString(R.string.nsystem_version)).append(getSystemVersion());
                if (!TextUtils.isEmpty(imei1)) {
                    detail.append(this.mActivity.getString(R.string.n_serial_1_n)).append(imei1);
                }
                if (!TextUtils.isEmpty(imei2)) {
                    detail.append(this.mActivity.getString(R.string.nserial_2_n)).append(imei2);
                }
                if (!TextUtils.isEmpty(btName)) {
                    detail.append(this.mActivity.getString(R.string.n_serial_3_n)).append(btName);
                }
                // Sharing is handed to SettingsHelper.shareText here, while the identifier branch
                // below builds its own chooser intent.
                SettingsHelper.shareText(mActivity, detail.toString());
            });
        } else if (item.cmdStrId == 3) {
            showImeiList();
        } else if (item.cmdStrId == 100) {
            // Id 100 only warms up EffectPlayer with the activity and opens no screen.
            EffectPlayer.warmUp(mActivity);
        } else if (item.cmdStrId == 110) {
            // The policy page address comes from a system property and falls back to a built-in
            // default when the property is unset.
            PrivacyPolicyActivity.start(mActivity, System.getProperty("com.elvator.beian.server", "http://beian.miit.gov.cn/"));
        } else if (item.cmdStrId == 101) {
            SharedPreferences preferences = l.a(mActivity);
            // The preference defaults to true, so the message appears on the first click only. The
            // flag is written false with a synchronous commit before the message is shown, and the
            // gesture intro opens on every click.
            if (preferences.getBoolean("gesture_query_prompt", true)) {
                preferences.edit().putBoolean("gesture_query_prompt", false).commit();
                ConfigManager.getInstance().showMessage(mActivity.getString(R.string.this_description_ap));
            }
            mActivity.enter(new GestureIntroFragment(mActivity));
        } else if (item.cmdStrId == 736 || item.cmdStrId == 7362) {
            // Ids 736 and 7362 produce the same identifier text as ImeiListFragment: 7362 copies
            // it and shows a toast, and 736 sends it through a share chooser.
            SettingsHelper.runWithSpeech(mActivity, (btName, imei1, imei2) -> {
                    String mac = ConfigManager.getInstance().getMacAddress();
                    String detail;
                    if (imei2 != null) {
                        detail = String.format("TODIANMING:%s,%s,%s", imei1, imei2, mac);
                    } else {
                        detail = String.format("TODIANMING:%s,%s", imei1, mac);
                    }

                if (item.cmdStrId == 7362) {
                    AppUtil.copyText(detail, mActivity);
                    ConfigManager.getInstance().showToast(mActivity.getString(R.string.copied));
                } else {
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, detail);
                        sendIntent.setType("text/plain");
                        Intent chooserIntent = Intent.createChooser(sendIntent, mActivity.getString(R.string.choose_a_way_to_sha));
                        mActivity.startActivity(chooserIntent);
                    } catch (Exception e) {
                        ConfigManager.getInstance().showToast(mActivity.getString(R.string.there_is_no_way_to));
                    }
                }
            });
        }
    }

    @Override
    public void onRightFling() {
        // Acts only when hosted by SystemSettingActivity; elsewhere a right fling does nothing.
        // The permission callback ignores its argument, announces the market through
        // Fusion.syncForceTTS and then starts AppMarket.
        if (mActivity instanceof SystemSettingActivity) {
            ((SystemSettingActivity) mActivity).requestExternalStoragePermission(ignored -> {
                Fusion.syncForceTTS(mActivity.getString(R.string.access_point_market));
                mActivity.startActivity(new Intent(mActivity, AppMarket.class));
            });
        }
    }
}
