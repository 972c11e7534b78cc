package com.elvator.support.auth.syncv1;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvator.account.CloudAccount;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.bean.QueryResponse;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncPostDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Page of one kind of cloud backup: a command that makes a new backup (when a backup handler is
 * given) and the backups the server holds, newest as the server sends them. Picking a backup
 * asks for confirmation and hands it to the recover handler.
 */
public class SyncFragment extends CommonListFragment {
    private final SyncType type;
    private final IOnRecoverHandler recoverHandler;
    private final IOnBackupHandler backupHandler;
    /**
     * The server's list; null until it has been asked for.
     */
    private List<SyncFile> files;

    public SyncFragment(CommonListActivity activity, SyncType type, IOnRecoverHandler recoverHandler,
                        IOnBackupHandler backupHandler) {
        super(activity);
        this.type = type;
        this.recoverHandler = recoverHandler;
        this.backupHandler = backupHandler;
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.cloud_sync);
    }

    @Override
    public void fillListView(List<ListItem> model) {
        if (backupHandler != null) {
            model.add(new CommandItem(R.string.item_backup, mActivity.getString(R.string.item_backup)));
        }
        if (files == null) {
            loadFiles();
        } else {
            model.addAll(files);
        }
    }

    private void loadFiles() {
        files = new ArrayList<>();
        final AsyncPostDialog dialog = new AsyncPostDialog(mActivity, null, mActivity.getString(R.string.get_synchronization));
        Map<String, String> fields = Sync.requestFields(mActivity, NewDAuth.getInstance().getAuthToken(), type);
        Sync.sign(mActivity, fields);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            dialog.setHeader(field.getKey(), field.getValue());
        }
        final QueryResponse<?>[] answer = new QueryResponse<?>[1];
        dialog.request(Fusion.getURL(CloudAccount.getServer(), "apisync/querysyncfiles.do"), new AsyncPostDialog.IAsyncPostTask() {
            @Override
            public int handleResponse(String response) {
                QueryResponse<SyncFile> result = JSON.parseObject(response, new TypeReference<QueryResponse<SyncFile>>() {});
                answer[0] = result;
                if (result == null) {
                    return -1;
                }
                if (result.getCode() == 200 && result.getItems() != null) {
                    files = result.getItems();
                }
                return result.getCode();
            }

            @Override
            public boolean onFail() {
                if (answer[0] != null && !Fusion.isEmpty(answer[0].getResult())) {
                    Fusion.syncTTS(answer[0].getResult());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSuccess() {
                if (files.isEmpty()) {
                    Fusion.syncTTS(mActivity.getString(R.string.no_backup_data));
                }
                refreshFragment();
                return true;
            }
        });
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        if (item.cmdStrId == R.string.item_backup) {
            // The list is asked for again the next time this page is filled.
            files = null;
            backupHandler.run(type);
        }
    }

    @Override
    public void onDataItemClicked(ListItem item) {
        if (item instanceof SyncFile) {
            final SyncFile file = (SyncFile) item;
            ConfirmDialog.open(mActivity, mActivity.getString(R.string.are_you_sure_recover), ok -> {
                if (ok) {
                    recoverHandler.run(file);
                }
            });
        }
    }
}
