/*
 * Maps voice command names to action kinds, each holding one handler instance built when the enum
 * loads, so every command of a kind shares that handler and the result it stores.
 */
package com.elvator.dmvoice.command;

import android.util.Log;

import com.elvator.dmvoice.answer.AnswerAction;

public enum ActionType2 {
    dial("电话来电", new DialHandler()),
    app("应用", new AppHandler()),
    message("短信", new MessageHandler()),
    contacts("联系人", new ContactsHandler()),
    number_redial("号码重拨", new NumberRedialHandler()),
    message_setting("短信操作", new MessageSettingHandler()),
    schedule("提醒", new ScheduleHandler()),
    music("歌曲相关", new MusicHandler()),
    navigation("地图导航", new NavigationHandler()),
    chat("其他", new AnswerAction()),
    web_search("网络搜索-包含天气、股票、新闻、菜谱等", new AnswerAction()),
    system("系统命令", new SystemHandler()),

    countdown("倒计时", new CountdownHandler()),
    dm_cmd("自定义系统控制", new DmCmdHandler()),
    function("其他功能", new FunctionHandler()),
    /**
     * account and notepad use the same handler class but each gets its own instance.
     */
    account("account", new AccountHandler()),
    notepad("notepad", new AccountHandler()),
    unknown("不匹配命令", new VoiceCommandHandler())
    ;

    private ActionHandler handler;

    // The label only documents the action; it is not stored.
    ActionType2(String label, ActionHandler handler){
        this.handler = handler;
    }

    /**
     * Strips a leading "DMVOICE." and turns remaining dots into underscores before lookup, so
     * "DMVOICE.number.redial" becomes number_redial; an unmatched name or a null command throws
     * inside the try, is caught, and yields null.
     */
    public static ActionType2 fromCommand(String command){
        ActionType2 action = null;
        try {
            action = ActionType2.valueOf(command.replaceFirst("^DMVOICE\\.", "").replace(".", "_"));
            Log.e("Util_", "------------vo action:" + action.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  action;
    }

    public ActionHandler getHandler() {
        return handler;
    }
}
