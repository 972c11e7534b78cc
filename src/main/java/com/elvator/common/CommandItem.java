/*
 * Describes a command row and decides what is spoken when it gets the focus: an instant-update
 * text or the base item's speech text, followed by any detailed intro. The click and switch flags,
 * the icon id and the selection callback are plain state that the list and page read.
 */
package com.elvator.common;

/**
 * A command row: cmdStrId tells the commands of a list apart (often the string id of the title),
 * cmdStr is the title and cmdDes the description, such as a setting's current value.
 */
public class CommandItem extends ListItem {

    /**
     * Runs in place of speaking when the item gets the focus.
     */
    public interface Callback {
        void onSelected(CommandItem item);
    }

    /**
     * Adds nothing to Callback, so either kind can be passed to setCallback.
     */
    public interface OnSelectedListener extends Callback {
    }

    /**
     * Gives the text to speak at the moment the item gets the focus.
     */
    public interface IInstantUpdate {
        String update();
    }

    public int cmdStrId;
    public String cmdStr;
    public String cmdDes;
    /**
     * A longer hint, spoken after the item.
     */
    public String detailedIntro;
    /**
     * When set, what it gives is spoken instead of the title and description.
     */
    public IInstantUpdate iInstantUpdate;

    /**
     * 0 means the row has no icon.
     */
    private int iconResourceId = 0;
    /**
     * True by default, so every row counts as a command unless a constructor or setClickable says
     * otherwise.
     */
    private boolean clickable = true;
    private boolean switchable = false;
    private boolean switchOnOff = false;
    private Callback callback;

    public CommandItem() {
    }

    public CommandItem(int cmdStrId, String cmdStr) {
        this(cmdStrId, cmdStr, null);
    }

    /**
     * @param clickable whether the item is a command of its own (see isClickable)
     */
    public CommandItem(int cmdStrId, String cmdStr, boolean clickable) {
        // The delegated constructor leaves cmdDes null; the default true is then overridden.
        this(cmdStrId, cmdStr, null);
        this.clickable = clickable;
    }

    public CommandItem(int cmdStrId, String cmdStr, String cmdDes) {
        this.cmdStrId = cmdStrId;
        this.cmdStr = cmdStr;
        this.cmdDes = cmdDes;
    }

    /**
     * @param iconResourceId a drawable resource id for the icon
     */
    public CommandItem(int cmdStrId, String cmdStr, String cmdDes, int iconResourceId) {
        this(cmdStrId, cmdStr, cmdDes);
        this.iconResourceId = iconResourceId;
    }

    @Override
    protected String getItem() {
        return cmdStr;
    }

    @Override
    protected String getDescription() {
        return cmdDes;
    }

    @Override
    protected int getIconResourceId() {
        return iconResourceId;
    }

    @Override
    protected String getSpeakString() {
        // iInstantUpdate, when set, takes precedence over super.getSpeakString.
        String text = iInstantUpdate != null ? iInstantUpdate.update() : super.getSpeakString();
        if (detailedIntro != null && detailedIntro.length() > 0) {
            // A null base text becomes empty. Example: title text Volume with intro adjust gives
            // Volume,adjust, and no base text gives ,adjust.
            text = (text == null ? "" : text) + "," + detailedIntro;
        }
        return text;
    }

    /**
     * False marks a row that is no command of its own (an information row, or one its page opens);
     * a page's list still hands its click to onCmdItemClicked.
     */
    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isLongClickable() {
        // Always false here, so no row of this class takes a long click.
        return false;
    }

    /**
     * True for an on/off row whose click switches it.
     */
    public boolean isSwitchable() {
        return switchable;
    }

    public void setSwitchable(boolean switchable) {
        this.switchable = switchable;
    }

    public boolean isSwitchOnOff() {
        return switchOnOff;
    }

    public void setSwitchOnOff(boolean on) {
        this.switchOnOff = on;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
