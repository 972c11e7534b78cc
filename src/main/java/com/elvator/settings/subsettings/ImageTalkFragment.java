/*
 * Shows a conversation about one image as a list and keeps it going through a chat service. When
 * there is no record yet, the fragment scales the image, encodes it and hands it with a default
 * question to a RecognizeThread. RecognizeCallback then posts each streamed answer through the
 * shared handler into appendResult or into the last answer row. Follow-up questions reuse the same
 * talkSession builder, and the thread sends them without the image. Opening an existing record id
 * reloads the saved exchanges instead of calling the service.
 */
package com.elvator.settings.subsettings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.elvator.account.bean.LifeRecognizerResult;
import com.elvator.account.bean.TalkRecognizerRecord;
import com.elvator.ai.BitmapBase64;
import com.elvator.ai.TalkRecordDatabase;
import com.elvator.ai.chat.ChatApiService;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.dmvoice.TextInputDialog;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.screenshott.ImageShowActivity;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageTalkFragment extends CommonListFragment {

    /**
     * Ordered exchanges of this conversation; both the list rebuild in fillListView and the JSON
     * stored in the record are produced from it.
     */
    private final List<LifeRecognizerResult> results = new ArrayList<LifeRecognizerResult>();
    private final static String DEFAULT_QUESTION = PhoneApp.instance.getString(R.string.please_describe_the);

    private Bitmap bitmap;
    /**
     * Type 0 is stored as record type 14 and any other value as 15; it also picks the prompt text.
     */
    private final int imageType;
    /**
     * Zero means nothing has been recognized yet, and the next fillListView then starts
     * recognition; a positive value is the database row to update or reload.
     */
    private int recordId;
    private boolean saveRecord = true;

    /**
     * Created by the first recognizeImage call and kept for later questions so they continue the
     * same session.
     */
    ChatApiService.Builder talkSession;

    /**
     * Created lazily by recognizeImage; RecognizeCallback and RecognizeThread post list updates
     * and speech flushes through it.
     */
    Handler handler;

    /**
     * Bitmap-only mode: nothing is saved and recordId stays 0, so the first fillListView starts
     * recognition.
     */
    public ImageTalkFragment(CommonListActivity context, Bitmap image) {
        super(context);
        this.bitmap = image;
        this.imageType = 2;
        this.saveRecord = false;
    }

    /**
     * Record mode: the image comes from the static bitmap shared with ImageShowActivity, and an id
     * of 0 means a new record.
     */
    public ImageTalkFragment(CommonListActivity context, int type, int id) {
        super(context);
        this.bitmap = ImageShowActivity.sharedBitmap;
        this.imageType = type;
        this.recordId = id;
        Config.getInstance().GBool("image_talk_recognition_tip" + type, false);
    }

    /**
     * Must run on the handler's thread, as RecognizeCallback does. Rows go in at size-1 so the
     * trailing keep-asking row stays last. For example, [view, full, keep] becomes [view, full,
     * question, answer, keep].
     */
    final void appendResult(LifeRecognizerResult res) {
        List<ListItem> items = getListModel();
        results.add(res);
        if (!Fusion.isEmpty(res.getQuestion())) {
            items.add(items.size() - 1, new CommandItem(-2, res.getItem(), null));
        }
        // An answer with an empty result gets id -2, which onCmdItemClicked ignores; a non-empty
        // one gets -1 and can be opened.
        items.add(items.size() - 1, new CommandItem(Fusion.isEmpty(res.getResult()) ? -2 : -1, res.getDescription(), res.getDescription2(), com.elvator.support.R.drawable.ai));
        // The whole history is serialized each time, so the stored record always holds every
        // exchange so far.
        List<TalkRecognizerRecord> recordList = new ArrayList<TalkRecognizerRecord>();
        for (LifeRecognizerResult rsl : results) {
            recordList.add(new TalkRecognizerRecord(rsl));
        }
        if (saveRecord) {
            if (recordId > 0) {
                TalkRecordDatabase.getInstance().updateRecord(recordId, imageType == 0 ? 14 : 15, JSON.toJSONString(recordList), res.getDescription());
            } else {
                // The returned row id is kept so later answers update this record instead of
                // inserting new ones.
                recordId = TalkRecordDatabase.getInstance().insertRecord(imageType == 0 ? 14 : 15, res.getDescription(), JSON.toJSONString(recordList), ImageShowActivity.sharedBitmap);
            }
        } else {
            // Any non-zero value stops fillListView from starting recognition again when the list
            // is rebuilt.
            recordId = 1;
        }
        refreshModel();
    }

    /**
     * The force flag becomes the thread's withImage flag: true for the default question, whose
     * text is then not stored as a visible question.
     */
    private void recognizeImage(String question, boolean force) {
        if (bitmap != null) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                int curWidth = bitmap.getWidth();
                int curHeight = bitmap.getHeight();
                int width;
                int height;
                int widthLim = 256;
                int heightLim = 256;
                // Scale so that the shorter side becomes 256
                if (curWidth < curHeight) {
                    width = widthLim;
                    // Example: a 512x1024 image becomes 256x512, and a 1000x500 one takes the else
                    // branch and becomes 512x256. Square images also take the else branch, and
                    // images smaller than 256 are enlarged.
                    height = (int) (curHeight * (256d / curWidth));
                } else {
                    width = (int) (curWidth * (256d / curHeight));
                    height = heightLim;
                }
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                String base64Image = BitmapBase64.toBase64(scaled, Bitmap.CompressFormat.PNG);
                boolean isNewSession = false;
                // Only the first request of a session carries the image; the flag tells the thread
                // which builder call to use.
                if (talkSession == null) {
                    talkSession = new ChatApiService.Builder();
                    isNewSession = true;
                }
                if (handler == null) {
                    handler = new Handler();
                }
                // The 50 ms delay announces the start without blocking this call; the request
                // itself runs on the new thread.
                handler.postDelayed(() -> ConfigManager.getInstance().speak(mActivity.getString(R.string.starting_recognitio)), 50);
                new RecognizeThread(this, isNewSession, base64Image, question, force).start();
            } catch (IOException e) {
                ConfigManager.getInstance().speak(mActivity.getString(R.string.picture_format_erro));
            }
        } else {
            ConfigManager.getInstance().speak(mActivity.getString(R.string.no_screenshot_obtai));
        }
    }

    @Override
    public void fillListView(List<ListItem> listItem) {
        // With recordId 0 the answer arrives later through appendResult; otherwise saved exchanges
        // are loaded once, only while results is empty.
        if (recordId == 0) {
            recognizeImage(DEFAULT_QUESTION, true);
        } else if (Fusion.isEmpty(results)) {
            List<TalkRecognizerRecord> recordList = TalkRecordDatabase.getInstance().getRecordList(recordId);
            if (recordList != null && !recordList.isEmpty()) {
                for (TalkRecognizerRecord rsl : recordList) {
                    LifeRecognizerResult rs = new LifeRecognizerResult(rsl);
                    results.add(rs);
                }
            }
        }
        // Ids 1, 4 and 3 match the cases in onCmdItemClicked.
        listItem.add(new CommandItem(1, mActivity.getString(R.string.view_picture)));
        listItem.add(new CommandItem(4, mActivity.getString(R.string.full_conversation)));
        for (LifeRecognizerResult res : results) {
            if (!Fusion.isEmpty(res.getQuestion())) {
                listItem.add(new CommandItem(-2, res.getItem(), null));
            }
            listItem.add(new CommandItem(Fusion.isEmpty(res.getResult()) ? -2 : -1, res.getDescription(), res.getDescription2(), com.elvator.support.R.drawable.ai));
        }
        // Must stay the last row: appendResult inserts at size-1, and RecognizeCallback edits the
        // rows at size-2 and size-3.
        listItem.add(new CommandItem(3, mActivity.getString(R.string.keep_asking), null));
    }

    @Override
    public String getPromptText() {
        if (!saveRecord) {
            return mActivity.getString(R.string.uri_image_detaile);
        }
        return imageType == 0 ? mActivity.getString(R.string.focus_image_detaile) : mActivity.getString(R.string.full_screen_image_d_2);
    }

    @Override
    public void onCmdItemClicked(CommandItem listItem) {
        switch (listItem.cmdStrId) {
            case 0:
                return;
            case -1:
                String result = listItem.cmdStr;
                if (!Fusion.isEmpty(result)) {
                    // The string resource text is stripped from the answer before it is shown.
                    mActivity.enter(new TextResultFragment(mActivity, result.replace(mActivity.getString(R.string.xiao_ming), "")));
                } else {
                    ConfigManager.getInstance().speak(mActivity.getString(R.string.no_recognition_resu));
                }
                return;
            case 1: {
                if (bitmap != null) {
                    // ImageShowActivity reads the image from this static field rather than from
                    // the intent.
                    ImageShowActivity.sharedBitmap = bitmap;
                    mActivity.startActivity(new Intent(mActivity, ImageShowActivity.class));
                } else {
                    ConfigManager.getInstance().speak(mActivity.getString(R.string.no_screenshot_obtai));
                }
            }
            break;
            case 3:
                // 继续追问
                TextInputDialog.openInput(mActivity, mActivity.getString(R.string.please_enter_the_qu), null, null, 1, InputDialog.DefaultValidator, 4, reslut -> {
                    // Passing false means no image is attached, and the typed question is stored
                    // with its answer.
                    recognizeImage(reslut, false);
                });
                break;
            case 4:
                if (Fusion.isEmpty(results)) {
                    ConfigManager.getInstance().speak(mActivity.getString(R.string.full_dialog_is_empt));
                } else {
                    // Each exchange contributes its question line, when present, and then its
                    // description line, each ending in a newline.
                    StringBuilder sb = new StringBuilder();
                    for (LifeRecognizerResult res : results) {
                        if (!Fusion.isEmpty(res.getQuestion())) {
                            sb.append(res.getItem());
                            sb.append("\n");
                        }
                        sb.append(res.getDescription());
                        sb.append("\n");
                    }
                    mActivity.enter(new TextResultFragment(mActivity, sb.toString()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataItemClicked(ListItem listItem) {
        LifeRecognizerResult res = (LifeRecognizerResult) listItem;
        if (res == null) {
            return;
        }
        String result = res.getResult();
        // An empty result is announced by speech instead of opening an empty text page.
        if (Fusion.isEmpty(result)) {
            ConfigManager.getInstance().speak(mActivity.getString(R.string.result_not_recogniz));
        } else {
            mActivity.enter(new TextResultFragment(mActivity, result));
        }
    }
}
