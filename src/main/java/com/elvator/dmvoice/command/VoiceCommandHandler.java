/*
 * Routes one recognized utterance, read from the inherited result, through an ordered chain of
 * regular-expression checks. The first check that fires does one of four things: it speaks a
 * prompt, sends rewritten text back to the recognizer, starts an app or a music service through an
 * intent, or opens a browser search. A table of canned replies is loaded once from an asset when
 * the class initializes, and it is consulted after the unsupported-command and app-launch checks.
 * Two static fields carry a follow-up query from one execute call to the next, so this state is
 * shared by all handler instances. Text that no rule claims goes to a chat intent as the fallback.
 */
package com.elvator.dmvoice.command;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.elvator.dmvoice.LaunchHelper;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.accounting.AccountingStore;
import com.elvator.dmvoice.semantic.SpeechRecognizer2;
import com.elvator.dmvoice.skill.DeviceUtil2;
import com.elvator.dmvoice.skill.TulingChatIntent;
import com.elvator.util.NumberParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoiceCommandHandler extends ActionHandler
{
    private static final Pattern searchPattern = Pattern.compile("^((查[询看]?一下)|(查一查)|([找搜]一下)|(搜索)|"
            + "(百科一?下?)|(搜索一?下?)|(查询一?下?)|(搜一搜)|(搜索一下)|(查找一?下?)|(解释一?下?)|(查查))(.+)$");
    private static final Pattern bookReviewPattern = Pattern.compile("^((听评书)|(我想听评书))$");
    private static final Pattern downloadPattern = Pattern.compile("^下载.+$");
    private static final Pattern messagePattern = Pattern.compile("^((发送?消息给)|(给.+发送?)|(我要发消息给)).+$");
    private static final Pattern encyclopediaPattern = Pattern.compile("^((百颗)|(科普一下)|(科普下)|(介绍下)|(介绍一下)).+$");
    private static final Pattern resumePattern = Pattern.compile("^(.{1,5})的简历$");
    private static final Pattern playMusicPattern = Pattern.compile("^((我要听)|(我想听))(.+)$");
    private static final Pattern songPattern = Pattern.compile("^(.{1,5})演?唱?的?歌曲?$");
    private static final Pattern openAppPattern = Pattern.compile("^打开(.*)$");
    private static final Pattern novelPattern = Pattern.compile("^((我想听小说)|(听小说)|(我想看小说)|(看小说)|(小说))(.+)$");
    private static final Pattern politePrefixPattern = Pattern.compile("^((你帮我)|(帮我)|(给我)|(请帮我)|(请)|(我想)|(我要)|(我想要)|(请给我)|(给老子))(.+)[哦呢啊呀]?$");

    /**
     * Keyed by the command after its polite prefix is stripped, and looked up only by exact match;
     * a repeated command keeps the reply from its last occurrence.
     */
    private static final Map<String, String> replyMap = new HashMap<String, String>();
    // reply.txt holds alternating lines: a command followed by its reply
    static {
        // Runs at class initialization and sits outside the try, so the service context must
        // already be available the first time this class is touched.
        Context context = VoiceService.getContext();
        AssetManager assetManager = context.getResources().getAssets();
        try
        {
            InputStreamReader inputStreamReader = new InputStreamReader(
                    assetManager.open("reply/reply.txt"));
            BufferedReader buffReader = new BufferedReader(inputStreamReader);
            String line;
            int i=0;
            String command=null;
            // Trace: for lines A, B, C, D, reading B (i = 1) stores A→B and reading D (i = 3)
            // stores C→D. An odd last line is never stored, and an exception stops loading but
            // keeps the pairs stored so far.
            while ((line = buffReader.readLine()) != null) {
                if (i % 2 == 1) {
                    replyMap.put(command, line);
                }
                i++;
                command = line;
            }
            buffReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openBrowserSearch(String query)
    {
        Context context = VoiceService.getContext();
        // If the browser package has no launch intent, the user is sent to a market search for it
        // instead of a search being attempted.
        if(context.getPackageManager().getLaunchIntentForPackage(
                "com.elvator.browser") == null)
        {
            DeviceUtil2.searchAppInMarket("点明浏览器");
        }
        else
        {
            Intent intent = new Intent("com.elvator.dmvoice.searchwebsite");
            intent.putExtra("WebAddress", query);
            // The query travels as the WebAddress extra together with searchmode 3; the receiving
            // activity decides how to use them.
            intent.putExtra("searchmode",3);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LaunchHelper.launchWithIntent(context, intent);
        }
    }

    /**
     * A query remembered across utterances; execute only clears it, and it is used only while
     * non-null.
     */
    private static String lastQuery;

    /**
     * When true, repeating the remembered query with its prefix opens a browser search instead of
     * an encyclopedia lookup.
     */
    private static boolean pendingSearch = false;

    public static void resetPendingState() {
        lastQuery = null;
        pendingSearch = false;
    }

    @Override
    public String execute()
    {
        String cmd = result.getText();

        if (lastQuery != null) {
            // Example: with lastQuery set to 长城, the original text 长城 matches with group 1 null,
            // so 百科长城 is re-submitted. With the text 百科长城 and pendingSearch set, the browser
            // search runs instead.
            Pattern p = Pattern.compile("^(百科)?(" + lastQuery + ")$");
            Matcher m = p.matcher(result.getOriginalText());
            if (m.matches()) {
                // This early return leaves the pending state in place; every other path resets it,
                // so a follow-up counts only for the very next utterance.
                if (m.group(1) == null && lastQuery.length() <= 8) {
                    String text = "百科" + lastQuery;
                    SpeechRecognizer2.getInstance().sendText(text);
                    return null;
                } else if (pendingSearch) {
                    openBrowserSearch(lastQuery);
                    resetPendingState();
                    return null;
                }
            }
        }

        resetPendingState();

        // Requires at least one digit or character from the common CJK ideograph range; anything
        // else, such as pure Latin or punctuation, goes to the number parser and stops here.
        if (!Pattern.matches("^.*[0-9一-龥]+.*$", cmd)) {
            NumberParser.ignore(result.getOriginalText());
            return null;
        }

        Matcher matcher;

        matcher = politePrefixPattern.matcher(cmd);
        if(matcher.matches()) {
            // The last group is the trailing (.+), so only one leading prefix is removed: 帮我打开微信
            // becomes 打开微信.
            cmd = matcher.group(matcher.groupCount());
        }

        if(Pattern.matches("^.*((猜歌曲)|(猜歌名)|(猜歌迷)).*$", cmd)) {
            SpeechRecognizer2.getInstance().sendText("打开我爱猜歌名");
            return null;
        }

        // Uses the unstripped text because stripping turns 我想听X into 听X, which would no longer
        // match. If the service fails to start, the checks continue.
        matcher = playMusicPattern.matcher(result.getText());
        if(matcher.matches()) {
            String songname = matcher.group(matcher.groupCount());
            Intent intent = new Intent("com.elvator.dmvoice.searchmusic");
            intent.setPackage("com.elvator.music.kc");
            intent.putExtra("searchType", 0);
            intent.putExtra("songname", songname);
            if(VoiceService.getInstance().startServiceWithAuth(VoiceService.getContext(), intent)) {
                return null;
            }
        }

        // Example: 某某歌曲 gives 某某 as the song name, because group 1 backtracks until the rest can
        // match 歌曲.
        matcher = songPattern.matcher(cmd);
        if(matcher.matches()) {
            String songname = matcher.group(1);
            Intent intent = new Intent("com.elvator.dmvoice.searchmusic");
            intent.setPackage("com.elvator.music.kc");
            intent.putExtra("searchType", 0);
            intent.putExtra("songname", songname);
            if(VoiceService.getInstance().startServiceWithAuth(VoiceService.getContext(), intent)) {
                return null;
            }
        }
        if (Pattern.matches("^((打开导航)|(检查配置)|(打开检查配置)|(打开应用)"
                + "|(打开点明应用)|(打开点名应用)|(清除所有通知)|(打开扬声器)"
                + "|(打开静音模式)|(关闭静音模式)|(打开飞行模式)|(关闭飞行模式)"
                + "|(打开移动数据)|(关闭移动数据)|(打开辅助功能)|(打开无障碍)"
                + "|(重启手机)|(手机重启)|(关闭手机)|(开启点明安卓)|(关闭点明安卓)"
                + "|(打开通讯录)|(打开微信通讯录)|(打开微信零钱)|(打开微信钱包)|(打开微信收藏)"
                + "|(20分钟倒计时开始)|(30分钟倒计时开始)|(1小时倒计时开始)|(2小时倒计时开始))$", cmd)) {
            VoiceRequestFactory.send(VoiceState.PROMPT, "这个功能还不支持呢！");
            return null;
        }

        if (Pattern.matches("^((导航到.*)|(到.+怎么走)|(怎么去.*)|(.*怎么去)|"
                + "(关闭.*)|(退出.*)|(删除.*)|(我要看.*)|(电视剧.*))$", cmd)
                || Pattern.matches("^.*微信.*转账.*元$", cmd)
                || Pattern.matches("^(.*关闭)|(.*退出)$", cmd)) {
            VoiceRequestFactory.send(VoiceState.PROMPT, "这个功能还不支持呢！");
            return null;
        }
        // When the app is not installed, the utterance falls through to the reply table and the
        // later checks rather than being rejected.
        if(Pattern.matches("^((微信)|(查看微信)|(加入微信)|(我想看微信)|(解封微信)|(这封微信)|(微信，直接打开微信))$", cmd))
        {
            Context context = VoiceService.getContext();
            if(context.getPackageManager().getLaunchIntentForPackage(
                    "com.tencent.mm") != null)
            {
                LaunchHelper.launchPackage(context,
                        "com.tencent.mm");
                return null;
            }
        }

        if(Pattern.matches("^((查看qq)|(qq消息)|(加入qq)|(我想看qq)|(解封qq)|(这封qq)|(加入qq)|(我想看qq)|(解封qq)|(这封qq)|(qq)|(QQ)|"
                + "(扣扣)|(秋秋)|(查看扣扣)|(加入扣扣)|(我想看扣扣)|(解封扣扣)|(这封扣扣))$", cmd))
        {
            Context context = VoiceService.getContext();
            if(context.getPackageManager().getLaunchIntentForPackage(
                    "com.tencent.mobileqq") != null)
            {
                LaunchHelper.launchPackage(context,
                        "com.tencent.mobileqq");
                return null;
            }
        }
        String reply;
        // Exact lookup on the stripped command, checked only after every earlier rule declined the
        // utterance.
        reply = replyMap.get(cmd);
        if (reply != null)
        {
            VoiceRequestFactory.send(VoiceState.PROMPT, reply);
            return null;
        }

        if (AccountingStore.getInstance().contains(cmd))
        {
            // The only path in execute that returns text instead of sending a prompt itself.
            return "请同时说出服务项目和服务个数!";
        }
        else if(Pattern.matches(
                "^((给.{1,5}发一?个?表情)|(发表情给)).+$", cmd))
        {
            VoiceRequestFactory.send(VoiceState.PROMPT,
                    "只能在微信或qq聊天界面发表情呢！");
            return null;
        }
        else if(Pattern.matches(
                "^((表情)|(发微信表情)|(发送微信表情))$", cmd))
        {
            VoiceRequestFactory.send(VoiceState.PROMPT,"您没说出发什么表情呢！");
            return null;
        }
        else if(Pattern.matches(
                "^(((发|花|八)一?个?([0-9\\.一二两三四五六七八九十]+[元|块|角|毛|分]钱?)+的?红包)|(我要发红包)|(我要发微信红包)|(花红包)|(发红包)|(发个红包)|(发一个红包))$", cmd))
        {
            VoiceRequestFactory.send(VoiceState.PROMPT,
                    "您要这么说，发两元红包给张三！");
            return null;
        }
        else if((matcher = encyclopediaPattern.matcher(cmd)).matches())
        {
            // Swaps the matched prefix for the encyclopedia keyword: 介绍一下长城 becomes 百科长城 and is
            // re-submitted.
            String text = cmd.replaceFirst(matcher.group(1), "百科");
            SpeechRecognizer2.getInstance().sendText(text);
            return null;
        }
        else if((matcher = resumePattern.matcher(cmd)).matches()) {
            // 某某的简历, with one to five characters before 的简历, is re-submitted as 百科某某.
            String text = "百科" + matcher.group(1);
            SpeechRecognizer2.getInstance().sendText(text);
            return null;
        }
        else if ((matcher = searchPattern.matcher(cmd)).matches())
        {
            // groupCount points at the final (.+), past the nested prefix groups: 查一下长城 searches
            // 长城.
            openBrowserSearch(matcher.group(
                    matcher.groupCount()));
            return null;
        }
        else if(bookReviewPattern.matcher(cmd).matches()) {
            Intent intent = new Intent("com.elvator.dmvoice.searchmusic");
            intent.setPackage("com.elvator.music.kc");
            intent.putExtra("searchType", 0);
            intent.putExtra("songname", "评书");
            // When the service does not start, control leaves this chain and reaches the message
            // check below.
            if(VoiceService.getInstance().startServiceWithAuth(VoiceService.getContext(), intent)) {
                return null;
            }
        }
        else if(downloadPattern.matcher(cmd).matches()) {
            VoiceRequestFactory.send(VoiceState.PROMPT,
                    "对不起，我暂时不支持下载功能哦");
            return null;
        }
        // A new chain begins here, so it is reached when none of the branches above returned,
        // including a failed story-audio start.
        if(messagePattern.matcher(cmd).matches()) {
            VoiceRequestFactory.send(VoiceState.PROMPT,
                    "您要说出是微信发消息还是qq发消息哦");
            return null;
        }
        else if(Pattern.matches("^((健康模式)|(启动健康知识)|(进入健康模式)|(健康知识查询)|(启用健康知识)|(咨询健康知识)|(推出健康知识))$", cmd)) {
            SpeechRecognizer2.getInstance().sendText("进入健康知识");
            return null;
        }
        else if(Pattern.matches("^.*((闹钟音量)|(闹钟的音量)|(闹钟声音)|(闹钟的声音)).*$", cmd)
                && cmd.contains("调")) {
            VoiceRequestFactory.send(VoiceState.PROMPT,
                    "我不会调闹钟音量哦！");
            return null;
        }

        else if (Pattern.matches("^((发)|(发送))?微信.+$", cmd))
        {
            VoiceRequestFactory.send(VoiceState.PROMPT,
                    "您可以这么说，发微信给张三，或者"
                            + "，发微信给张三说你在干嘛，"
                            + "记得说关键字哦！");
            return null;
        }
        else if (!cmd.contains("听不懂")&&!cmd.contains("没听懂"))
        {
            if (Pattern.matches("^叮咚叮咚.*$", cmd))
            {
                VoiceRequestFactory.send(VoiceState.PROMPT,
                        "我又不是叮咚音箱，叮咚叮咚啥呢！");
                return null;
            }
            else if (Pattern.matches("^我想.*$", cmd))
            {
                VoiceRequestFactory.send(VoiceState.PROMPT, "你想的我做不到啊！");
                return null;
            }

            Matcher openAppMatcher = openAppPattern.matcher(cmd);
            if(openAppMatcher.matches()) {
                String m = openAppMatcher.group(1);
                // Short targets are echoed back: 打开计算器 gives 我不理解计算器, while targets over six
                // characters get a generic rephrase request. A bare 打开 yields an empty target and
                // is echoed as well.
                if (m.length() <= 6) {
                    VoiceRequestFactory.send(VoiceState.PROMPT,
                            "我不理解" + m);
                } else {
                    VoiceRequestFactory.send(VoiceState.PROMPT,
                            "对不起，我还不能理解您想让我干什么，您换个说法呢！");
                }
                return null;
            }

            if (novelPattern.matcher(cmd).matches()) {
                VoiceRequestFactory.send(VoiceState.PROMPT, "未找到该小说");
                return null;
            }

            // Checks the full-width question mark on the original text but the length on the
            // stripped command, so only questions over eight characters become web searches.
            if (result.getOriginalText().endsWith("？") && cmd.length() > 8) {
                openBrowserSearch(cmd);
                return null;
            }

            // Final fallback: the whole recognition result is handed to the chat intent, which is
            // sent in the DONE state.
            TulingChatIntent trueIntent = new TulingChatIntent();
            trueIntent.prepare(result);
            VoiceRequestFactory.send(VoiceState.DONE, trueIntent);

            return null;
        }
        else
        {
            VoiceRequestFactory.send(VoiceState.PROMPT,
                    "我还小，再给我一些时间成长呢！");
        }
        return null;
    }
}
