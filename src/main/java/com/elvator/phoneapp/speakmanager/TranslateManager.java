/*
 * Translates text through the Tencent Cloud TMT text-translation service on an AsyncTask and
 * speaks the result with SpeakServiceForApp.speakNow. One shared instance holds the latest task,
 * the last source text and the last result. Each start call first cancels any unfinished task.
 * startTranslate(String) handles explicitly given text. The boolean overloads take the last spoken
 * text and, in automatic mode, first filter it by the two patterns and by Config settings before
 * launching.
 */
package com.elvator.phoneapp.speakmanager;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.common.AppUtil;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.iflytek.tts.TtsService.Tts;
import com.tencentcloudapi.common.AbstractModel;
import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.common.profile.ClientProfile;
import com.tencentcloudapi.common.profile.HttpProfile;
import com.tencentcloudapi.tmt.v20180321.TmtClient;
import com.tencentcloudapi.tmt.v20180321.models.TextTranslateRequest;
import com.tencentcloudapi.tmt.v20180321.models.TextTranslateResponse;

import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class TranslateManager {

    /**
     * Full-string match that succeeds only if the text holds a run of at least two ASCII letters
     * somewhere: "ok 1" matches, "a 1" does not.
     */
    private static final String EN_PATTERN = "^.*[a-zA-Z]{2,}.*$";
    /**
     * Succeeds if the text holds at least one character in U+4E00 to U+9FA5; in both patterns '.'
     * does not cross line terminators, so callers strip "\n" first.
     */
    private static final String CN_PATTERN = "^.*[\u4e00-\u9fa5]+.*$";
    private static final TranslateManager INSTANCE = new TranslateManager();

    /**
     * Kept only so the next start call or cancelTranslateTask can cancel it.
     */
    private TranslateTask mTranslateTask = null;
    private String mLastTranslateResult = null;
    /**
     * Source of the last launched translation; the next automatic call compares against it once to
     * skip retranslating the same text.
     */
    private String mLastTranslateText = null;

    public static TranslateManager getInstance() {
        return INSTANCE;
    }

    public void cancelTranslateTask() {
        // A null or finished task needs no cancel; cancel(true) interrupts the worker, and
        // AsyncTask then runs onCancelled instead of onPostExecute, so a stale result is never
        // spoken.
        if (mTranslateTask == null || mTranslateTask.getStatus() == AsyncTask.Status.FINISHED) {
            return;
        }
        mTranslateTask.cancel(true);
    }

    public String getmLastTranslateResult() { return mLastTranslateResult; }

    /**
     * Null or empty text speaks the no_translation string instead of starting a task.
     */
    public void startTranslate(String text) {
        cancelTranslateTask();
        if (!TextUtils.isEmpty(text)) {
            mLastTranslateText = text;
            mTranslateTask = new TranslateTask(text, false, false);
            mTranslateTask.executeOnExecutor(Executors.newCachedThreadPool(), text);
        } else {
            SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.no_translation));
        }
    }

    public void startTranslate(boolean isAutoTranslation) {
        startTranslate(isAutoTranslation, false);
    }

    /**
     * Returns true only when a task was launched. Trace: auto=true, beforeRead=false, spoken "Good
     * night", last text different, no Chinese, letters present, then translate_mode defaults to 1,
     * so it returns false; only translate_mode 0 lets automatic translation run.
     */
    public boolean startTranslate(boolean isAutoTranslation, boolean beforeReadEnglish) {
        cancelTranslateTask();
        String spokenText = SpeakServiceForApp.getLastSpokenText();
        if (isAutoTranslation) {
            try {
                // The finally clears the remembered text whether or not this returns, so an
                // identical text is skipped only once.
                if (!beforeReadEnglish && TextUtils.equals(spokenText, mLastTranslateText)) {
                    return false;
                }
            } finally {
                mLastTranslateText = null;
            }

            // 自动翻译只处理不含中文的英文内容
            if (!TextUtils.isEmpty(spokenText)) {
                String enText = spokenText.replace("\n", "");
                // Text with any Chinese, or without a two-letter run, is not auto-translated;
                // empty text skips this filter but fails the check at the launch condition below.
                if (Pattern.matches(CN_PATTERN, enText) || !Pattern.matches(EN_PATTERN, enText)) {
                    return false;
                }
            }

            // Before English is read, the default setting true means the English is read as-is and
            // nothing is translated.
            if (beforeReadEnglish && Config.getInstance().GBool("ReadEnglishInAutomaticTranslation", true)) {
                return false;
            }
        }

        if ((!isAutoTranslation || Config.getInstance().GInt("translate_mode", 1) == 0)
                && !TextUtils.isEmpty(spokenText)) {
            mLastTranslateText = spokenText;
            mTranslateTask = new TranslateTask(spokenText, isAutoTranslation, beforeReadEnglish);
            mTranslateTask.executeOnExecutor(Executors.newCachedThreadPool(), spokenText);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The background step makes the network call; onPostExecute then decides what to speak. auto
     * suppresses the clipboard copy, and beforeReadEnglish makes a failed translation speak the
     * source text.
     */
    private class TranslateTask extends AsyncTask<String, Void, String> {
        private final String text;
        private final boolean auto;
        private final boolean beforeReadEnglish;

        private TranslateTask(String text, boolean auto, boolean beforeReadEnglish) {
            this.text = text;
            this.auto = auto;
            this.beforeReadEnglish = beforeReadEnglish;
        }

        @Override
        protected String doInBackground(String... params) {
            String resultStr = null;
            try {
                // The comma-separated string from Tts.Dm_z() supplies the credential, element 1
                // first and element 0 second; fewer than two elements throws and is caught below,
                // giving a null result.
                String strKey = Tts.Dm_z();
                String[] temp = strKey.split(",");
                Credential cred = new Credential(temp[1], temp[0]);
                HttpProfile httpProfile = new HttpProfile();
                httpProfile.setConnTimeout(2000);
                httpProfile.setReadTimeout(5000);
                httpProfile.setWriteTimeout(5000);
                // Endpoint and protocol can be overridden by system properties; the defaults are
                // tmt.tencentcloudapi.com over HTTPS.
                httpProfile.setEndpoint(System.getProperty("com.elvator.tmt.server", "tmt.tencentcloudapi.com"));
                httpProfile.setProtocol(System.getProperty("com.elvator.tmt.protocol", HttpProfile.REQ_HTTPS));
                ClientProfile clientProfile = new ClientProfile();
                clientProfile.setHttpProfile(httpProfile);
                TmtClient client = new TmtClient(cred, "ap-beijing", clientProfile);
                TextTranslateRequest req = new TextTranslateRequest();
                req.setSourceText(text);
                req.setSource("auto");
                String enText = text.replace("\n", "");
                // Source language is auto-detected; the target is English when Chinese is present,
                // otherwise Chinese: "你好" goes to en, "Good morning" to zh.
                req.setTarget(Pattern.matches(CN_PATTERN, enText) ? "en" : "zh");
                req.setProjectId(0L);
                TextTranslateResponse resp = client.TextTranslate(req);
                // The response is serialized to JSON and TargetText read back with fastjson.
                String runStr = AbstractModel.toJsonString(resp);
                JSONObject resJson = JSON.parseObject(runStr);
                resultStr = resJson.getString("TargetText");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultStr;
        }

        @Override
        protected void onPostExecute(String result) {
            String speakText;
            if (!TextUtils.isEmpty(result)) {
                mLastTranslateResult = result;
                speakText = result;
                if (!auto && SpeakServiceForApp.mContext != null) {
                    AppUtil.copyToClipboard(result, SpeakServiceForApp.mContext);
                }
            } else {
                // On failure only the before-read-English path speaks, using the untranslated text
                // so the content is still read; other failures stay silent.
                if (!beforeReadEnglish) {
                    return;
                }
                mLastTranslateResult = text;
                speakText = text;
            }
            SpeakServiceForApp.speakNow(speakText);
        }
    }
}
