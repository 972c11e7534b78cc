/*
 * Keeps its own selection index in selectedPosition. moveUp, moveDown and the gesture subclass all
 * change it through setSelectedPosition, which notifies the listener, scrolls, redraws, plays the
 * sound and speaks. CommonListAdapter works with it: it reads getSelectedPosition, calls
 * notifyItemShowing before building each row, and calls paintSelected on the selected row. Keys
 * registered with registerKeyAction are tracked for long press, and longPressedKey swallows the
 * key-up that ends a long press. Navigation keys are left to the hosting activity or handled here
 * on key-up, depending on extendsTouchFormActivity.
 */
package com.elvator.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.elvator.common.AppUtil;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.phoneapp.kc.R;

import java.util.List;

/**
 * A list that keeps its own selection (selectedPosition) instead of the framework one. Moving the
 * selection plays the line-switch sound and speaks the selected item; a click on the selection
 * goes to the OnItemClickListener.
 */
public class CommonListView extends ListView {

    /**
     * setSelectedPosition always passes scrolling as false. The view argument comes from
     * getMySelectedView, which is null when that row is off screen.
     */
    public interface OnSelectionStateListener {
        void onSelected(CommonListView view, int position, View selectedView, boolean scrolling);

        void onUnselected(CommonListView view, int position, View selectedView, boolean scrolling);
    }

    /**
     * Runs on a long press of the key it is registered for.
     */
    public interface KeyActionListener {
        void onKeyAction(KeyEvent event, int keyCode);
    }

    /**
     * Told each time the row of a position is about to be drawn.
     */
    public interface OnItemShowingListener {
        void onItemShowing(int position);
    }

    /**
     * When true the screen reader's long-click hint (RuleDefault) is the plain press-and-hold
     * sentence instead of the gesture template. Off unless something sets it.
     */
    public static boolean N = false;

    /**
     * -1 means no selection.
     */
    private int selectedPosition = -1;
    private OnSelectionStateListener selectionListener;
    private OnItemShowingListener itemShowingListener;
    /**
     * Keyed by key code, with one listener per key; registering again replaces the earlier
     * listener.
     */
    private final SparseArray<KeyActionListener> keyActions = new SparseArray<KeyActionListener>();
    /**
     * Holds the key whose long press has fired, until that key's next key-up or a fresh key-down;
     * -1 when none.
     */
    private int longPressedKey = -1;
    /**
     * While true the hosting TouchFormActivity handles the navigation keys; otherwise (an overlay
     * with no activity) the list handles them itself.
     */
    private boolean extendsTouchFormActivity = true;

    public CommonListView(Context context) {
        super(context);
        init();
    }

    public CommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The framework's own selection colour is not used; paintSelected marks the selection.
        setSelector(new ColorDrawable(0));
        applyListTheme();
    }

    /**
     * Colours the list for the current theme (ListTouchFormActivity.LISTTOUCHFORMTHEME).
     */
    public void applyListTheme() {
        // Night colours apply only when the theme equals LISTTOUCHFORMTHEME_2. The static is read
        // at call time, so a theme change takes effect only when this runs again.
        boolean night = ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_2;
        setBackgroundResource(night ? R.color.common_list_bg_2 : R.color.common_list_bg);
        setDivider(new ColorDrawable(getResources().getColor(night ? R.color.common_list_divider_2 : R.color.common_list_divider)));
        setDividerHeight(1);
    }

    public void setExtendsTouchFormActivity(boolean extendsTouchFormActivity) {
        this.extendsTouchFormActivity = extendsTouchFormActivity;
    }

    public void setItemsData(List<? extends ListItemView> items) {
        // Every call creates a new adapter. selectedPosition is kept as is, and the range checks
        // in the getters cope with a shorter list.
        setAdapter(new CommonListAdapter(getContext(), items));
    }

    public void setOnSelectionStateListener(OnSelectionStateListener listener) {
        selectionListener = listener;
    }

    public void setOnItemShowingListener(OnItemShowingListener listener) {
        itemShowingListener = listener;
    }

    /**
     * Called by CommonListAdapter.getView before each row is built and by speakSelectedItem before
     * the item is read.
     */
    void notifyItemShowing(int position) {
        if (itemShowingListener != null) {
            itemShowingListener.onItemShowing(position);
        }
    }

    /**
     * Runs the listener on a long press of the key.
     */
    public void registerKeyAction(int keyCode, KeyActionListener listener) {
        if (listener == null) {
            keyActions.remove(keyCode);
        } else {
            keyActions.put(keyCode, listener);
        }
    }

    private int getItemCount() {
        Adapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ListItem getSelectedListItem() {
        if (selectedPosition < 0 || selectedPosition >= getItemCount()) {
            return null;
        }
        Object item = getAdapter().getItem(selectedPosition);
        return item instanceof ListItem ? (ListItem) item : null;
    }

    public View getMySelectedView() {
        // Converts the adapter position into a child index. getChildAt gives null when the row is
        // off screen or nothing is selected, because -1 minus the first visible position is
        // negative.
        return getChildAt(selectedPosition - getFirstVisiblePosition());
    }

    /**
     * Selects a position, plays the line-switch sound and speaks the item.
     */
    public void setSelectedPosition(int position) {
        setSelectedPosition(position, true, true);
    }

    /**
     * Selects a position and scrolls it into view. -1 clears the selection; any other position
     * outside the list is ignored.
     *
     * @param speak      speak the selected item
     * @param playEffect play the line-switch sound
     */
    public void setSelectedPosition(int position, boolean speak, boolean playEffect) {
        // -1 passes this check even when the list is empty.
        if (position != -1 && (position < 0 || position >= getItemCount())) {
            return;
        }
        int previous = selectedPosition;
        if (previous != position) {
            // onUnselected runs before the field changes, so getMySelectedView still finds the old
            // row.
            if (previous != -1 && selectionListener != null) {
                selectionListener.onUnselected(this, previous, getMySelectedView(), false);
            }
            selectedPosition = position;
            if (position != -1) {
                scrollToItem(position);
            }
            // Redraws all rows so the adapter repaints the highlight at the new position.
            invalidateViews();
            if (position != -1 && selectionListener != null) {
                selectionListener.onSelected(this, position, getMySelectedView(), false);
            }
        }
        // Reselecting the current position skips the listeners and the scroll but still plays and
        // speaks.
        if (position == -1) {
            return;
        }
        if (playEffect) {
            AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
        }
        if (speak) {
            speakSelectedItem();
        }
    }

    /**
     * Scrolls a position into view; the selection stays.
     */
    public void scrollToItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // Uses <= and >=, so an item sitting at either edge (first or last visible, possibly cut
        // off) is also jumped to with setSelection.
        if (position <= getFirstVisiblePosition() || position >= getLastVisiblePosition()) {
            setSelection(position);
        }
    }

    /**
     * Scrolls the content by a distance in pixels; positive moves it down.
     */
    public void scrollByDelta(int delta) {
        scrollListBy(-delta);
    }

    /**
     * Marks the items from first to last (either order, both included) as selected.
     */
    public void selectRange(int first, int last) {
        int count = getItemCount();
        // Example: selectRange(7, 2) on 5 items gives from = 2 and to = min(4, 7) = 4, so items 2
        // to 4 are marked. An empty list gives to = -1 and marks nothing. This sets
        // ListItemView.setSelected and leaves selectedPosition alone.
        int from = Math.max(0, Math.min(first, last));
        int to = Math.min(count - 1, Math.max(first, last));
        for (int i = from; i <= to; i++) {
            Object item = getAdapter().getItem(i);
            if (item instanceof ListItemView) {
                ((ListItemView) item).setSelected(true);
            }
        }
        invalidateViews();
    }

    /**
     * Selects the previous item; from the first (or from none) it wraps to the last.
     */
    public boolean moveUp() {
        int count = getItemCount();
        if (count == 0) {
            return false;
        }
        // Example with 4 items: from 0 or from -1 the selection goes to 3, and from 2 it goes to
        // 1.
        setSelectedPosition(selectedPosition > 0 ? selectedPosition - 1 : count - 1);
        return true;
    }

    /**
     * Selects the next item; from the last it wraps to the first.
     */
    public boolean moveDown() {
        int count = getItemCount();
        if (count == 0) {
            return false;
        }
        // From -1 this gives 0. With 4 items, from 3 it gives (3 + 1) % 4 = 0.
        setSelectedPosition((selectedPosition + 1) % count);
        return true;
    }

    /**
     * Clicks the selected item.
     */
    public void activateSelection() {
        if (selectedPosition < 0 || selectedPosition >= getItemCount()) {
            ConfigManager.getInstance().speak(getContext().getString(R.string.no_selected_items));
            return;
        }
        AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_TB_VIEW_CLICKED);
        // Goes to the OnItemClickListener. The view passed is null if the selected row is off
        // screen.
        performItemClick(getMySelectedView(), selectedPosition, getAdapter().getItemId(selectedPosition));
    }

    /**
     * Long-clicks the selected item.
     */
    public void longClickSelected() {
        if (selectedPosition < 0 || selectedPosition >= getItemCount()) {
            return;
        }
        // Does nothing when no long-click listener is set.
        OnItemLongClickListener listener = getOnItemLongClickListener();
        if (listener != null) {
            listener.onItemLongClick(this, getMySelectedView(), selectedPosition, getAdapter().getItemId(selectedPosition));
        }
    }

    /**
     * Speaks the selected item. A command item with a callback runs the callback instead.
     */
    public void speakSelectedItem() {
        if (selectedPosition < 0 || selectedPosition >= getItemCount()) {
            return;
        }
        // The showing listener runs first, so any update it makes to the item happens before the
        // item is read.
        notifyItemShowing(selectedPosition);
        Object item = getAdapter().getItem(selectedPosition);
        if (item instanceof CommandItem && ((CommandItem) item).getCallback() != null) {
            ((CommandItem) item).getCallback().onSelected((CommandItem) item);
            return;
        }
        String text = getSelectedItemSpeakString();
        if (text != null && text.length() > 0) {
            ConfigManager.getInstance().speakNow(text);
        }
    }

    /**
     * The selected item's speak string, with its position ("3 of 10") before or after it when
     * the serial report is on.
     */
    public String getSelectedItemSpeakString() {
        if (selectedPosition < 0 || selectedPosition >= getItemCount()) {
            return null;
        }
        Object item = getAdapter().getItem(selectedPosition);
        if (!(item instanceof ListItemView)) {
            return null;
        }
        String text = ((ListItemView) item).getCommonSpeakString(getContext());
        if (text == null) {
            return null;
        }
        ConfigManager config = ConfigManager.getInstance();
        if (config.isReportSerial()) {
            // Example: selectedPosition 2 in a list of 10 fills the string with 3 and 10. The
            // bracketed markers are passed on in the spoken text unchanged.
            String serial = "[n2]" + getContext().getString(R.string.clv_serial_num_report, selectedPosition + 1, getItemCount());
            // With serial first, the result is the serial, then [n0], then the text. Otherwise it
            // is [n0], the text, then the serial.
            text = config.isSerialFirst() ? serial + "[n0]" + text : "[n0]" + text + serial;
        }
        return text;
    }

    /**
     * Gives the row of the selected position its selected background.
     */
    void paintSelected(View row) {
        boolean night = ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_2;
        row.setBackgroundResource(night ? R.color.common_list_item_bg_selected_2 : R.color.common_list_item_bg_selected);
    }

    private boolean isNavigationKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyActions.get(keyCode) != null) {
            // Tracking the key-down is what lets the framework call onKeyLongPress for this key.
            event.startTracking();
            if (event.getRepeatCount() == 0) {
                // Only the first down of a press clears the flag. Repeats keep it, so a long press
                // that already fired is not forgotten before the key-up.
                longPressedKey = -1;
            }
            return true;
        }
        // Returning false while hosted lets the key reach the activity. Returning true claims it
        // so that onKeyUp below handles it.
        if (isNavigationKey(keyCode)) {
            // The list's own key selection is not used.
            return !extendsTouchFormActivity;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        KeyActionListener listener = keyActions.get(keyCode);
        if (listener != null) {
            longPressedKey = keyCode;
            listener.onKeyAction(event, keyCode);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the release that ends a long press, so the key's short action does not also
        // run.
        if (longPressedKey == keyCode) {
            longPressedKey = -1;
            return true;
        }
        if (isNavigationKey(keyCode)) {
            if (extendsTouchFormActivity) {
                return false;
            }
            // The default branch covers DPAD_CENTER and ENTER, which both click the selection.
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                moveUp();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveDown();
                break;
            default:
                activateSelection();
                break;
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
