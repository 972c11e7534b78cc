/*
 * Backs up the device's contacts to the sync server and restores them from it. Backup runs in a
 * task dialog that cannot be cancelled: contacts are read from ContactStore, serialized to JSON,
 * compressed into contact.zip in the app files dir, and only in onSuccess checked for size and
 * network before Sync.upload. Restore refuses a second concurrent run through the restoring flag,
 * downloads with a request carrying a secret_key header, decompresses and parses the archive,
 * merges entries sharing a display name, and saves them through ContactStore.
 */
package com.elvator.account.sync;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.elvator.account.CloudAccount;
import com.elvator.account.bean.contact.Contact;
import com.elvator.common.CommonUtils;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.SecretUtil;
import com.elvator.support.app.AsyncDownloadDialog;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.DefaultAsyncTask;
import com.elvator.support.auth.DeviceFeature;
import com.elvator.support.auth.syncv1.Sync;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.auth.syncv1.SyncUtil;
import com.elvator.support.text.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSync {

	/**
	 * True from the start of a restore until its download reports success or failure; checked and
	 * changed inside synchronized blocks.
	 */
	public static Boolean restoring = false;

	public static void backupContacts(final Activity activity, final String token) {
		final File zipFile = new File(activity.getFilesDir() + File.separator + "contact.zip");

		final ContactStore contactStore = new ContactStore(activity);

		AsyncTaskDialog taskDialog = new AsyncTaskDialog(activity, activity.getString(R.string.point_out_sync),
                activity.getString(R.string.contact_data_ready));
		taskDialog.setCancelable(false);
		taskDialog.open("", new DefaultAsyncTask() {
			@Override
			public Integer doInBackground(AsyncTaskDialog taskDialog) {
				// Removes the archive left by an earlier run before anything else can fail.
				if (zipFile.exists()) {
					zipFile.delete();
				}

				// Result codes read by onFail: -3 no network, -2 no contacts, -1 empty JSON or a
				// write error, 200 success.
				if (Fusion.getNetworkType(activity) < 0) {
					return -3;
				}

				List<Contact> contacts = contactStore.readContacts();

                for (Contact contact : contacts) {
					Log.d(contact.toString());
                }

				if (Fusion.isEmpty(contacts)) {
					return -2;
				}

				String json = JSON.toJSONString(contacts);

				if (Fusion.isEmpty(json)) {
					return -1;
				}

				byte[] data = SyncUtil.compressToByte(json, "utf-8");

				try {
					FileOutputStream fos = new FileOutputStream(zipFile);
					fos.write(data);
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					return -1;
				}

				return 200;
			}

			@Override
			public boolean onFail(int code) {
				String info = null;
				if (code == -2) {
					info = activity.getString(R.string.no_data_to_sync);
				} else if (code == -3) {
					info = activity.getString(R.string.no_network_connecti);
				} else {
					// Any other code, including -1, gets this message.
					info = activity.getString(R.string.backup_failed_contact_access_denied);
				}
				Fusion.syncForceTTS(info);
				return true;
			}

			@Override
			public boolean onSuccess() {

				// Archives over 3 * 1024 * 1024 = 3,145,728 bytes are not uploaded; the dialog's
				// answer only triggers a spoken notice.
				if (zipFile.length() > 3 * 1024 * 1024) {
					ConfirmDialog.open(activity, activity.getString(R.string.cannot_back_up_more), ok -> {
						Fusion.syncTTS(activity.getString(R.string.cancel_backup_unab));
					});
					return true;
				}

				// Network is checked again because it may have changed while the archive was
				// built; type 0 asks for confirmation showing the archive size, positive types
				// upload at once, negative types only show a toast.
				int netType = Fusion.getNetworkType(activity);
				if (netType > -1) {
					if (netType == 0) {
						ConfirmDialog.open(activity, activity.getString(R.string.this_synchronized_consume_data_w, Formatter.formatSize(activity, zipFile.length())),
								ok -> {
									if (ok) {
										Sync.upload(activity, token, SyncType.SYNC_CONTACT, zipFile);
									}
								});
					} else {
						Sync.upload(activity, token, SyncType.SYNC_CONTACT, zipFile);
					}
				} else {
					Fusion.toast(activity, activity.getString(R.string.you_do_not_seem_to));
				}
				return true;
			}
		});
	}

	public static void restoreContacts(final Activity activity, final String token, final int id) {
		// A second call while a restore runs speaks a notice and returns without touching the
		// flag.
		synchronized (restoring) {
			if (restoring) {
				Fusion.syncForceTTS(activity.getString(R.string.unable_to_restore_c));
				return;
			} else {
				restoring = true;
			}
		}

		final DeviceFeature feature = new DeviceFeature();
		feature.init(activity);
		feature.setModel(CommonUtils.getDeviceModel());

		final AsyncDownloadDialog downloadDialog = new AsyncDownloadDialog(activity, activity.getString(R.string.contacts),
                activity.getString(R.string.restore_contact_dat));
		downloadDialog.setHeader("token", token);
		downloadDialog.setHeader("device", JSON.toJSONString(feature));
		downloadDialog.setHeader("type", String.valueOf(SyncType.SYNC_CONTACT.ordinal()));
		downloadDialog.setHeader("id", String.valueOf(id));
		downloadDialog.setHeader("temp", String.valueOf(System.currentTimeMillis()));
		// The key is computed from the headers set above, so they must all be in place before this
		// call.
		String secrectKey = SecretUtil.getSecrectKey(activity, downloadDialog.getHeaders());
		downloadDialog.setHeader("secret_key", secrectKey);

		downloadDialog.download(Fusion.getURL(CloudAccount.getServer(), "apisync/restore.do"), "zip",
				new AsyncDownloadDialog.DefaultAsyncDownloadTask() {
					// Spoken by onFail; handleDownload replaces it to match the reason a restore
					// stops.
					private String message = activity.getString(R.string.failed_to_recover_c);

					@Override
					public boolean onFail() {
						Fusion.syncForceTTS(message);
						synchronized (restoring) {
							restoring = false;
						}
						return true;
					}

					@Override
					public boolean onSuccess(File saveFile) {
						Fusion.syncForceTTS(activity.getString(R.string.contact_restored_su));
						synchronized (restoring) {
							restoring = false;
						}
						return true;
					}

					@Override
					public int handleDownload(File saveFile) {
						if (saveFile.length() != 0) {
							// saveContacts receives the dialog, so progress restarts at zero for
							// the save phase.
							downloadDialog.setPercent(0);

							try {
								byte[] data = new byte[(int) saveFile.length()];

								FileInputStream is = new FileInputStream(saveFile);
								is.read(data);
								is.close();

								String json = SyncUtil.uncompressToString(data);

								List<Contact> contacts = JSON.parseArray(json, Contact.class);
								// An archive that parses to no contacts stops here without
								// touching the device's contacts.
								if (Fusion.isEmpty(contacts)) {
									message = activity.getString(R.string.failed_to_restore_c_1);
									return 1000;
								}

								List<Contact> merged = mergeContacts(contacts);

								ContactStore contactStore = new ContactStore(activity);

								contactStore.saveContacts(downloadDialog, merged);
							} catch (Exception e) {
								e.printStackTrace();
								message = activity.getString(R.string.failed_to_restore_c);
								return 1000;
							}
							// Only a completed save reaches the base handler; each other path
							// returns 1000 after choosing a message.
							return super.handleDownload(saveFile);
						} else {
                            message = activity.getString(R.string.failed_to_restore_c_1);
                        }
                        return 1000;
					}
				});
	}

	/**
	 * Groups contacts by display name: the first contact with a name is kept and each later one is
	 * merged into it with Contact.merge. For example, two contacts named A and one named B yield
	 * two contacts, the first A having absorbed the second. Output order follows the HashMap, not
	 * the input.
	 */
	private static List<Contact> mergeContacts(List<Contact> contacts) {
        List<Contact> merged = new ArrayList<>();
		Map<String, Contact> map = new HashMap<>();

		for (Contact contact : contacts) {
			Log.d("云端 ==> " + contact.toString());

			if (map.containsKey(contact.getDisplayName())) {
				Contact old = map.get(contact.getDisplayName());
				if (old != null) {
					old.merge(contact);
					Log.d("合并 ==> " + old.toString());
				}
			} else {
				map.put(contact.getDisplayName(), contact);
			}
		}

		merged.addAll(map.values());

		return merged;
	}

}
