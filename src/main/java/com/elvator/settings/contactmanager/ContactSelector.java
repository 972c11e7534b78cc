/*
 * Lets the user choose a phone number and returns it to the caller as "slot#number" or
 * "slot#number#name". The opening menu offers typing a number, searching contacts, listing all
 * contacts and, when asked for, clearing the stored contact. Each choice of a number leads to
 * sendContactResult, which asks for SIM slot 0 or 1, builds the string, and may store it under a
 * shortcut key. The activity then finishes with an OK result. onCreate reads shortcutSaveKey and
 * clearQuitContact from the launching intent before any menu handler uses them.
 */
package com.elvator.settings.contactmanager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.elvator.dmvoice.StringRes;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import app.gesture.shortcut.KeyStore;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.Keys;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommandBrandListItem;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;

public class ContactSelector extends CommonListActivity {
    /**
     * The column order matters: queryContacts reads index 0 as the display name and index 1 as the
     * number.
     */
    private static final String[] PROJECTION = new String[]{"display_name", "data1"};
    /**
     * Set from the "clear_quit_contact" extra; its only effect is whether the fourth menu entry
     * (id 3) is shown.
     */
    private boolean clearQuitContact;
    /**
     * Set from the "key_short_cut_save" extra. When non-empty, the chosen contact is also written
     * to ConfigManager, and the key is returned in the result.
     */
    private String shortcutSaveKey;

    // Looks up the subscription of the slot; the label itself is always empty.
    private String getSimSlotLabel(Context context, int slot) {
        getSubscriptionId(context, slot);
        return "";
    }

    private void sendContactResult(final String name, final String number) {
        // Replaces the current list with a two-entry SIM chooser. The command ids 0 and 1 become
        // the slot number at the start of the result string.
        enter(new CommonListFragment(this) {
            @Override
            public void fillListView(List<ListItem> list) {
                StringBuilder sb = new StringBuilder();
                sb.append(ContactSelector.this.getSimSlotLabel(this.mActivity, 0));
                sb.append(ContactSelector.this.getString(StringRes.ka_i));
                list.add(new CommandItem(0, sb.toString()));
                StringBuilder sb2 = new StringBuilder();
                sb2.append(ContactSelector.this.getSimSlotLabel(this.mActivity, 1));
                sb2.append(ContactSelector.this.getString(StringRes.card_two));
                list.add(new CommandItem(1, sb2.toString()));
            }

            @Override
            public String getPromptText() {
                return ContactSelector.this.getString(StringRes.sim_card_selection);
            }

            @Override
            public void onCmdItemClicked(CommandItem commandItem) {
                // For example, slot 1, number "12345" and name "Ann" give "1#12345#Ann". With an
                // empty or null name the result is "1#12345".
                int simSlot = commandItem.cmdStrId;
                StringBuilder sb = new StringBuilder();
                boolean isEmpty = TextUtils.isEmpty(name);
                sb.append(simSlot);
                sb.append("#");
                sb.append(number);
                if (!isEmpty) {
                    sb.append("#");
                    sb.append(name);
                }
                Intent intent = new Intent();
                // The value is stored only when a shortcut key was passed. In item mode, the key
                // with "new_" removed must match a Keys constant, otherwise Keys.valueOf throws
                // IllegalArgumentException.
                if (!TextUtils.isEmpty(ContactSelector.this.shortcutSaveKey)) {
                    intent.putExtra("key_short_cut_save", ContactSelector.this.shortcutSaveKey);
                    KeyStore keyStore = new KeyStore();
                    if (keyStore.isItemMode()) {
                        Keys keys = Keys.valueOf(ContactSelector.this.shortcutSaveKey.replace("new_", ""));
                        KeyListItem keyListItem = new KeyListItem(keys, STFuntions.CALL_SOMEONE);
                        keyListItem.setData(sb.toString());
                        // Item mode stores a KeyListItem for CALL_SOMEONE that carries the built
                        // string, serialized through KeyListItem.jsonFilter under the key returned
                        // by getItemKey. The other mode stores the raw string under the shortcut
                        // key itself.
                        ConfigManager.getInstance().putString(keyStore.getItemKey(keys), JSON.toJSONString(keyListItem, KeyListItem.jsonFilter, new SerializerFeature[0]));
                    } else {
                        ConfigManager.getInstance().putString(ContactSelector.this.shortcutSaveKey, sb.toString());
                    }
                }
                intent.putExtra("contact_info", sb.toString());
                // -1 is Activity.RESULT_OK; the caller receives "contact_info" and, when set,
                // "key_short_cut_save".
                ContactSelector.this.setResult(-1, intent);
                ContactSelector.this.finish();
            }
        });
    }

    private int getSubscriptionId(Context context, int slot) {
        try {
            // SubscriptionManager is reached by reflection, so any failure returns -1 instead of
            // throwing. This includes a missing method, or a slot with no active subscription,
            // where info is null and the next call throws.
            Class cls = Class.forName("android.telephony.SubscriptionManager");
            Object manager = cls.getMethod("from", new Class[]{Context.class}).invoke(null, new Object[]{context});
            Object info = cls.getMethod("getActiveSubscriptionInfoForSimSlotIndex", new Class[]{Integer.TYPE}).invoke(manager, new Object[]{Integer.valueOf(slot)});
            return ((Integer) info.getClass().getMethod("getSubscriptionId", new Class[0]).invoke(info, new Object[0])).intValue();
        } catch (Throwable e) {
            return -1;
        }
    }

    private void queryContacts(String filter) {
        Uri uri;
        final List items;
        // A non-empty filter is URI-encoded and appended to the phone filter URI, so the contacts
        // provider does the matching. Otherwise every phone row is queried. Either way, only
        // contacts with a phone number are returned, sorted by name with localized collation.
        if (!TextUtils.isEmpty(filter)) {
            uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(filter));
        } else {
            uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        }
        Cursor query = getContentResolver().query(uri, PROJECTION, "has_phone_number = 1", null, "display_name COLLATE LOCALIZED ASC");
        // When nothing matches, the user hears a spoken message instead of a list. The message for
        // an empty address book (no filter) differs from the one for no matches.
        if (query.getCount() > 0) {
            items = new ArrayList();
            while (query.moveToNext()) {
                String displayName = query.getString(0);
                String number = query.getString(1);
                // Rows without a display name carry only the number. The click handler below
                // treats a null cmdDes as such a row and passes cmdStr as the number. Otherwise it
                // passes cmdStr as the name and cmdDes as the number.
                if (TextUtils.isEmpty(displayName)) {
                    items.add(new CommandBrandListItem(0, number));
                } else {
                    items.add(new CommandBrandListItem(0, displayName, number));
                }
            }
            enter(new CommonListFragment(this) {
                @Override
                public void fillListView(List<ListItem> list) {
                    list.addAll(items);
                }

                @Override
                public String getPromptText() {
                    return ContactSelector.this.getString(StringRes.contact_list_interf);
                }

                @Override
                public void onCmdItemClicked(CommandItem commandItem) {
                    String description = commandItem.cmdDes;
                    if (description == null) {
                        ContactSelector.this.sendContactResult(null, commandItem.cmdStr);
                    } else {
                        ContactSelector.this.sendContactResult(commandItem.cmdStr, description);
                    }
                }
            });
        } else {
            Fusion.syncTTS(getString(TextUtils.isEmpty(filter) ? StringRes.no_contacts_on_your : StringRes.no_related_contacts));
        }
        // The rows were already copied into items, so closing the cursor here does not affect the
        // list the fragment shows.
        query.close();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both extras are read before enter so the menu built just below can use them.
        this.shortcutSaveKey = getIntent().getStringExtra("key_short_cut_save");
        this.clearQuitContact = getIntent().getBooleanExtra("clear_quit_contact", false);
        enter(new CommonListFragment(this) {
            @Override
            public void fillListView(List<ListItem> list) {
                list.add(new CommandListItem(0, ContactSelector.this.getString(StringRes.enter_telnumber)));
                list.add(new CommandListItem(1, ContactSelector.this.getString(StringRes.query_contacts)));
                list.add(new CommandListItem(2, ContactSelector.this.getString(StringRes.view_contacts)));
                if (ContactSelector.this.clearQuitContact) {
                    list.add(new CommandListItem(3, ContactSelector.this.getString(StringRes.clear_quit_contact)));
                }
            }

            @Override
            public String getPromptText() {
                return ContactSelector.this.getString(StringRes.phone_number_settin);
            }

            @Override
            public void onCmdItemClicked(CommandItem commandItem) {
                InputDialog.IInputHandler inputHandler;
                String prompt;
                // 1 and 3 equal Android's InputType.TYPE_CLASS_TEXT and TYPE_CLASS_PHONE. The
                // contact search keeps 1, and direct number entry switches to 3.
                int inputType = 1;
                switch (commandItem.cmdStrId) {
                    case 0:
                        prompt = ContactSelector.this.getString(StringRes.please_enter_a_spec);
                        inputType = 3;
                        inputHandler = input -> ContactSelector.this.sendContactResult(null, input);
                        break;
                    case 1:
                        prompt = ContactSelector.this.getString(StringRes.contactselector_query_input_prompt);
                        inputHandler = input -> ContactSelector.this.queryContacts(input);
                        break;
                    case 2:
                        // Lists every contact at once with no dialog; the return skips the
                        // openInput call below.
                        ContactSelector.this.queryContacts(null);
                        return;
                    case 3:
                        // Confirming returns an OK result with the shortcut key and
                        // clear_quit_contact set to true, but no contact_info. Declining leaves
                        // the activity open.
                        ConfirmDialog.open(this.mActivity, ContactSelector.this.getString(StringRes.clear_quit_contact_prompt), confirmed -> {
                            if (confirmed) {
                                Intent intent = new Intent();
                                intent.putExtra("key_short_cut_save", ContactSelector.this.shortcutSaveKey);
                                intent.putExtra("clear_quit_contact", true);
                                ContactSelector.this.setResult(-1, intent);
                                ContactSelector.this.finish();
                            }
                        });
                        return;
                    default:
                        return;
                }
                // Reached only for ids 0 and 1, which both set prompt and inputHandler. Every
                // other id returns earlier.
                InputDialog.openInput(this, prompt, null, inputType, InputDialog.DefaultValidator, inputHandler);
            }
        });
    }
}
