/*
 * A ListView driven by commands rather than touch: moveUp/moveDown, fling/flingByOffset,
 * activateSelection and longClickSelected all move or act on one selected position that the view
 * tracks itself. selectPosition does the core work: it unhighlights the old row, highlights the
 * new one, informs the OnSelectionStateListener and speaks the item unless a fling is running. A
 * fling runs in FlingTask, which publishes fixed pixel steps from a background thread; each step
 * scrolls on the UI thread and re-selects the first fully visible row, and reaching an edge plays
 * a chime and may speak a hint. A token object guarded by lock lets a newer scroll stop an older
 * fling, and the isFlinging and debounce checks block commands while a fling is running.
 */
package com.elvator.commonforvoice.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elvator.common.AppUtil;
import com.elvator.common.AppUtil.EffectType;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.UnitUtil;
import com.elvator.commonforvoice.ActionItem;
import com.elvator.commonforvoice.BaseListItem;
import com.elvator.commonforvoice.VListTouchFormActivity;
import com.elvator.dmvoice.ChatMessage;
import com.elvator.dmvoice.ChatMessageAdapter;
import com.elvator.dmvoice.ResourceIds;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceColorRes;
import com.elvator.dmvoice.VoiceService;

import java.util.List;

public class VCommonListView extends ListView {
    /**
     * Latest fling started; a superseded FlingTask compares itself with this to decide whether its
     * end still counts as a finished fling.
     */
    private FlingTask scrollTask;
    private OnItemShowingListener itemShowingListener;
    private OnSelectionStateListener selectionListener;
    private OnListFlingStopedListener flingStopListener;
    private AdapterView.OnItemLongClickListener longClickListener;

    private Context context;
    private Drawable selectedBgDrawable;
    private Drawable pressedBgDrawable;
    /**
     * Background the selected row had before highlighting; non-null means a selected highlight is
     * in place, which setToUnselectedView checks before clearing.
     */
    private Drawable selectedItemBackground;
    /**
     * Saved background for the short pressed highlight; null means no pressed highlight is active,
     * so highlightSelected applies it only once.
     */
    private Drawable originalBackground;
    private static final Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);

    /**
     * -1 means nothing is selected; otherwise an adapter index.
     */
    private int selectedPosition = -1;
    private OnScrollToEndListener scrollEndListener;
    private Object touchToken; // a unique object to mark a specific MOVE operation.
    /**
     * Guards touchToken, which the UI thread and the FlingTask background thread both read.
     */
    private final Object lock = new byte[0];
    private int alignedCount;

    private boolean wasLongPressed = false;
    private long lastEventTime = 0;
    private boolean isFlinging = false;

    /**
     * Only compared against 1; above 1, the selected background is applied even during a fling.
     */
    private int columns = 0;

    private ListEventHandler keyDispatcher = new ListEventHandler();
    /**
     * Set to -1 by setAdapter and replaced by the on-screen child count at the next draw.
     */
    private int pageChildCount = 10;
    private int pageCount = 10;
    /**
     * chimeAllowed limits a fling to one spoken edge hint; chimeReady stays false while a hint is
     * still being spoken.
     */
    private boolean chimeAllowed = true;
    private boolean chimeReady = true;

    public VCommonListView(Context context) {
        super(context);
        init(context, null);
    }

    public VCommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VCommonListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // The callback is an empty implementation, so the dispatcher is never left without one.
        this.keyDispatcher.setCallback(new EmptyKeyLongPressListener());

        // The selected and pressed drawables are only set up when XML attributes are given;
        // without them both stay null.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.CommonListView);
            Resources res = getResources();
            initSelectedDrawable();
            Drawable drawable = array.getDrawable(ResourceIds
                    .CommonListView_pressed_item_bg);
            pressedBgDrawable = drawable == null ? new
                    ColorDrawable(res.getColor(VoiceColorRes.common_list_item_bg_pressed)) :
                    drawable;
            array.recycle();
        }

        // 去除原生ListView的选中颜色
        setSelector(new ColorDrawable(getResources().getColor(VoiceColorRes.transparent)));
    }

    private boolean hasMultipleColumns() {
        return columns > 1;
    }

    /**
     * -1 counts as valid only when there is no adapter or the adapter is empty; otherwise the
     * position must lie in [0, count). With 5 items, -1 and 5 are rejected and 0 to 4 pass.
     */
    private boolean isValidPosition(int position) {
        Adapter adapter = getAdapter();
        return ((adapter == null && position == -1) ||  //
                (adapter != null && position >= 0 && position < adapter
                        .getCount())) || //
                ((adapter != null) && (adapter.getCount() == 0) && position == -1);
    }

    /**
     * Input is ignored for 2000 ms after a long press, measured from lastEventTime in either
     * direction.
     */
    private boolean isDebouncing() {
        return wasLongPressed && Math.abs(System.currentTimeMillis() - lastEventTime) < 2000;
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnSelectionStateListener(OnSelectionStateListener listener) {
        selectionListener = listener;
    }

    public void setOnScrollToEndListener(OnScrollToEndListener listener) {
        scrollEndListener = listener;
    }

    public void setOnItemShowingListener(OnItemShowingListener l) {
        itemShowingListener = l;
    }

    public OnItemShowingListener getOnItemShowingListener() {
        return itemShowingListener;
    }

    public void setOnListFlingStopedListener(OnListFlingStopedListener l) {
        flingStopListener = l;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        keyDispatcher.setOnKeyListener(listener);
    }

    /**
     * Returns -1 whenever nothing is selected, which makes checkScrollPosition do nothing until a
     * first selection exists. Otherwise a first row whose top is clipped above the list is skipped
     * in favour of the next one.
     */
    private int getFirstFullyVisiblePosition() {
        if (selectedPosition == -1)
            return -1;
        int firstVisiblePosition = getFirstVisiblePosition();
        View firstView = getViewAtPosition(firstVisiblePosition);
        if (firstView != null && firstView.getTop() >= 0) {
            return firstVisiblePosition;
        } else {
            return firstVisiblePosition + 1;
        }
    }

    /**
     * Converts an adapter position to a child index; it returns null for rows that are not
     * currently laid out.
     */
    private View getViewAtPosition(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    // Returns 2 when scrolling up at the bottom edge, 1 when scrolling down at the top edge, otherwise 0.
    private int getEdgeDirection(int pixels) {
        if (getLastVisiblePosition() == getAdapter().getCount() - 1) {
            View lastView = getChildAt(getChildCount() - 1);
            if (lastView != null && lastView.getBottom() <= getHeight() && pixels < 0) {
                return 2;
            }
        }
        if (getFirstVisiblePosition() == 0) {
            View firstView = getChildAt(0);
            if (firstView != null && firstView.getTop() >= 0 && pixels > 0) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * With nothing selected the user hears a spoken message instead of a click; otherwise the
     * click effect plays even if no listener is set, but the row is only scrolled into view when a
     * listener exists.
     */
    private void performItemClick() {
        if (selectedPosition == -1) {
            ConfigManager.getInstance().speak("没有选中项");
            return;
        }
        AppUtil.playEffect(EffectType.EFFECT_TYPE_TB_VIEW_CLICKED);
        OnItemClickListener listener = getOnItemClickListener();
        if (listener != null) {
            listener.onItemClick(this, getMySelectedView(), selectedPosition,
                    getAdapter().getItemId(selectedPosition));
            ensureVisiblePosted(selectedPosition);
        }
    }

    private void performItemLongClick() {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(this, getMySelectedView(),
                    selectedPosition, getAdapter().getItemId(selectedPosition));
        }
    }

    /**
     * Pitch rises with the position: selecting row 5 of 10 gives 0.5 + 0.5 = 1.0, and row 0 gives
     * 0.5. It is called before the selection changes, so it uses the old position.
     */
    private void playScrollTone() {
        float pitch = 0.5f + ((float) selectedPosition / getAdapter().getCount());
        float volume = 1;
        ConfigManager.getInstance().play(EffectType.EFFECT_TYPE_TB_VIEW_SCROLLED_TONE, volume,
                pitch, true);
    }

    /**
     * Gives the selected row the pressed look for the short delay in activateSelection;
     * clearSelectedHighlight restores the saved background.
     */
    private void highlightSelected() {
        View sel = getMySelectedView();
        if (sel != null && originalBackground == null) {
            originalBackground = sel.getBackground();
            originalBackground = originalBackground == null ? VCommonListView
                    .transparentDrawable : originalBackground;
            sel.setBackgroundDrawable(pressedBgDrawable);
        }
    }

    private void checkScrollPosition(final boolean isFling) {
        // Posted so that the check runs after the scroll has been laid out, when
        // getFirstFullyVisiblePosition reflects the new child positions.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                int p = getFirstFullyVisiblePosition();
                if (p != selectedPosition) {
                    // add different scroll sound according to different
                    // position
                    playScrollTone();
                    // Inside this branch the second argument is always true, so the new row is
                    // spoken unless a fling is still running; no switch effect plays.
                    selectPosition(p, p != selectedPosition, false);
                }
            }
        });
    }

    /**
     * Runs only once per fling, since isFlinging is cleared first. Clearing it before
     * setSelectedPosition also lets the final row be spoken, and during the fling
     * setToSelectedView may have been skipped for single-column lists.
     */
    private void onFlingFinished() {
        if (isFlinging) {
            isFlinging = false;
            // drop the old selection first if it is still the first fully visible item,
            // so that it is selected again from scratch
            int firstVisiblePosition = getFirstFullyVisiblePosition();
            if (firstVisiblePosition == selectedPosition) {
                setToUnselectedView(getMySelectedView());
                selectedPosition = -1;
            }

            setSelectedPosition(firstVisiblePosition);
            if (flingStopListener != null) {
                flingStopListener.onFlingStopped(getFirstVisiblePosition(), getLastVisiblePosition());
            }
        }
    }

    private boolean selectPrevious() {
        if (!hasItems()) return false;
        int count = getAdapter().getCount();
        // Wraps around: from 0, and also from -1 when nothing is selected, it goes to the last
        // item.
        int newPos = selectedPosition > 0 ? selectedPosition - 1 : count - 1;
        selectAndNotify(newPos);
        return true;
    }

    private boolean selectNext() {
        if (!hasItems()) return false;
        int count = getAdapter().getCount();
        // From -1 this gives 0, and from the last item it wraps to 0; with count 4 and selection
        // 3, (3 + 1) % 4 = 0.
        int newPos = (selectedPosition + 1) % count;
        selectAndNotify(newPos);
        return true;
    }

    private void selectAndNotify(int newPos) {
        setSelectedPosition(newPos);
        ensureVisiblePosted(selectedPosition);
    }

    /**
     * Acts only when p is at or beyond a visible edge. top and bottom are the padded bounds inset
     * by 3 px.
     */
    private void ensureVisible(int p) {
        int f = getFirstVisiblePosition();
        int l = getLastVisiblePosition();
        if (isValidPosition(p) && (p <= f || p >= l)) {
            View selectedView = getViewAtPosition(p);
            int top = getPaddingTop() + 3;
            int bottom = getHeight() - 3 - getPaddingBottom();
            // A row above the first visible one, a row whose top is clipped, or a row taller than
            // the area is pinned with its top at the upper bound.
            if (p < f || (selectedView != null && (selectedView.getTop() < top || selectedView.getHeight() > (bottom - getPaddingTop())))) {
                setSelectionFromTop(p, top);
            }

            else if (p > l) {
                // A row below the last visible one is first placed with its top at the lower bound
                // and is not laid out yet. The posted re-check then finds its view and lifts it so
                // that its bottom meets the bound.
                setSelectionFromTop(p, bottom);
                ensureVisiblePosted(p);
            }

            else if (selectedView.getBottom() > bottom) {
                // A row already on screen but cut off at the bottom is shifted up until its bottom
                // meets the lower bound.
                setSelectionFromTop(p, bottom - selectedView.getHeight());
            }
        }
    }

    private void ensureVisiblePosted(final int p) {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                ensureVisible(p);
            }
        });
    }

    /**
     * Get the currently selected position.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getSelectedView() {
        return this.getViewAtPosition(selectedPosition);
    }

    /**
     * Removes the background only when a selected background was recorded by setToSelectedView,
     * then lets the adapter react with the position that is still current.
     */
    void setToUnselectedView(View deselectedView) {
        if (deselectedView != null && selectedItemBackground != null) {
            deselectedView.setBackgroundDrawable(null);
        }
        selectedItemBackground = null;
        ((ChatMessageAdapter) getAdapter()).onItemUnselected(getContext(), this.selectedPosition, deselectedView);
    }

    /**
     * Records the current background, with transparent in place of null, so that
     * setToUnselectedView knows a highlight was applied.
     */
    void setToSelectedView(View selectedView) {
        if (selectedView != null) {
            selectedItemBackground = selectedView.getBackground();
            selectedItemBackground = selectedItemBackground == null ? VCommonListView
                    .transparentDrawable
                    : selectedItemBackground;
            selectedView.setBackgroundDrawable(selectedBgDrawable);
        }
    }

    /**
     * Depends on the static current theme; for any other theme value the previous drawable is
     * kept.
     */
    public void initSelectedDrawable() {
        if (VListTouchFormActivity.currentTheme == VListTouchFormActivity.THEME_DAY) {
            selectedBgDrawable = new ColorDrawable(getResources().getColor(VoiceColorRes
                    .common_list_item_bg_selected_v));
        } else if (VListTouchFormActivity.currentTheme == VListTouchFormActivity.THEME_NIGHT) {
            selectedBgDrawable = new ColorDrawable(getResources().getColor(VoiceColorRes
                    .common_list_item_bg_selected_2));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // pageChildCount is negative only after setAdapter, so the page size is measured once per
        // adapter: 25 items with 8 visible children give pageCount 25 / 8 = 3.
        if (pageChildCount < 0 && getChildCount() > 0) {
            pageChildCount = getChildCount();
            pageCount = getAdapter().getCount() / pageChildCount;
        }
    }

    /**
     * Every call makes a new, distinct array; fling code compares tokens by identity, so any later
     * call makes earlier tokens stale.
     */
    private Object resetToken() {
        synchronized (lock) {
            touchToken = new byte[]{};
            return touchToken;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CommonUtils.log("Util_1", "Enter into onKeyDown");
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CommonUtils.log("Util_1", "Enter into onKeyUp");
        return false;
    }

    @Override
    public final void setAdapter(final ListAdapter adapter) {
        // Resetting the token stops any running FlingTask at its next step, before the adapter
        // changes underneath it.
        resetToken();
        super.setAdapter(adapter);
        pageChildCount = -1;
        selectedPosition = -1;
        // With an empty adapter this still calls selectPosition, which then plays the switch
        // effect and tries to speak; with items present, -1 is invalid and nothing happens.
        setSelectedPosition(-1);
        if (adapter != null) {
            ((ChatMessageAdapter) adapter).registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    int count = adapter.getCount();
                    pageCount = count / pageChildCount;
                    // The count rounded down to whole pages; with 25 items and 8 per page it is 3
                    // * 8 = 24.
                    alignedCount = pageCount * pageChildCount;
                    if (count == 0) {
                        selectedPosition = -1;
                        setSelectedPosition(-1);
                    } else if (selectedPosition > count - 1) {
                        // Clearing the field first stops selectPosition from treating the vanished
                        // row as a previous selection, and row 0 is selected without being spoken.
                        selectedPosition = -1;
                        selectPosition(0, false, false);
                    }
                }
            });
        }
    }

    public void setItemsData(List<ChatMessage> list) {
        setAdapter(new ChatMessageAdapter(context, list));
    }

    public void setItemsData(int[] items) {
        setAdapter(new CommonListAdapter2(getContext(), items));
    }

    public void setOnKeyLongPressedListener(ListEventHandler.Callback l) {
    }

    /**
     * Besides checking, an empty adapter also triggers setSelectedPosition(-1), so callers don't
     * need to clear the selection themselves.
     */
    private boolean hasItems() {
        if (getAdapter().getCount() > 0) {
            return true;
        }
        setSelectedPosition(-1);
        return false;
    }

    private class FlingTask extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Created during construction, so building a new FlingTask already invalidates every older
         * one.
         */
        Object snapshot = resetToken();
        /**
         * Set on the UI thread once an edge is reached; the background loop then ends.
         */
        private volatile boolean reachedEdge = false;

        @Override
        protected Boolean doInBackground(Integer... params) {
            int offset = params[0];
            int direction = offset > 0 ? 1 : -1;

            // Duration and step grow with the fling's speed. For 3100 px: n = 1100, TOTAL = 500 +
            // 275 = 775 ms, STEP = min(8, 6) = 6, squared to 36 px, so 78 steps of 36 px, one
            // every 10 ms. For 1000 px: n = -1000, TOTAL = 250 and the step is 25 px. TOTAL is
            // capped at 2000 ms and the step at 64 px.
            int n = Math.abs(offset) - 2000;
            int TOTAL = 500 + n / 4;
            TOTAL = TOTAL > 2000 ? 2000 : TOTAL;
            int STEP = Math.min(8, 5 + n / 1100);
            STEP = direction * ((int) Math.pow(STEP, 2));
            int WAIT = 10;
            int i = 0;
            for (; i < TOTAL; i += WAIT) {
                synchronized (lock) {
                    // another scroll has started since this task was created
                    if (snapshot != touchToken) {
                        // If the token was reset but this task is still the latest fling, for
                        // example by flingByOffset, it returns true so that onFlingFinished still
                        // runs; a task replaced by a newer fling returns false.
                        return scrollTask == FlingTask.this;
                    }
                }
                if (reachedEdge) {
                    return true;
                }

                publishProgress(STEP);
                try {
                    Thread.sleep(WAIT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // chimeAllowed is restored even when a superseded task skips onFlingFinished, so
                // edge hints work again after any fling ends.
                onFlingFinished();
            }
            chimeAllowed = true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread; the same token check drops steps that arrive after a newer
            // scroll has started.
            synchronized (lock) {
                if (snapshot == touchToken && !reachedEdge) {
                    int edge = getEdgeDirection(values[0]);
                    if (edge != 0) {
                        // Setting the flag here ends the background loop at its next iteration, so
                        // the edge is announced once rather than once per remaining step.
                        reachedEdge = true;
                        speakScrollEdge(edge == 1, true);
                    } else {
                        scrollByOffset(values[0]);
                        checkScrollPosition(false);
                    }
                }
            }
        }
    }

    public void fling(float offset) {
        // A fling from nothing selected starts at row 0, which also makes
        // getFirstFullyVisiblePosition usable during the fling.
        if (selectedPosition == -1 && getAdapter().getCount() > 0) {
            selectAndNotify(0);
        }

        if (!isDebouncing()) {
            isFlinging = true;
            // Ongoing playback is stopped so that the fling's tones and hints are not mixed with
            // it.
            ConfigManager.getInstance().stop();
            int offsetInPixel = UnitUtil.toPixels(getContext(), (int) offset);
            scrollTask = new FlingTask();
            scrollTask.execute(offsetInPixel);
        }
    }

    private void speakScrollEdge(boolean atTop, boolean heavyFeedback) {
        String hint = null;
        if (scrollEndListener != null) {
            hint = scrollEndListener.getEdgeHint(this, atTop, getAdapter().getCount());
        }
        playEdgeFeedback(atTop, heavyFeedback, hint);
    }

    /**
     * The direction chime always plays. The spoken hint is skipped while a hint is still being
     * spoken or once one was spoken in the current fling.
     */
    private void playEdgeFeedback(boolean atTop, boolean heavyFeedback, String hint) {
        if (atTop) {
            ConfigManager.getInstance().play(EffectType.EFFECT_TYPE_TB_CHIME_UP, true);
        } else {
            ConfigManager.getInstance().play(EffectType.EFFECT_TYPE_TB_CHIME_DOWN, true);
        }

        if (!chimeAllowed || !chimeReady)
            return;

        chimeReady = false;
        if (hint != null) {
            VoiceService.getInstance().speakWithCallback(hint, new Runnable() {

                @Override
                public void run() {
                    chimeReady = true;
                }
            });
        } else {
            chimeReady = true;
        }

        // During a fling, further hints are blocked until FlingTask.onPostExecute sets
        // chimeAllowed again.
        if (isFlinging) {
            chimeAllowed = false;
        }
    }

    public boolean isScrolling() {
        return isFlinging;
    }

    /**
     * Scrolls once by the given pixels without animation. Resetting the token stops any FlingTask
     * still running. The result is false when the list is already at the edge in that direction,
     * after the edge feedback has played.
     */
    public boolean flingByOffset(int offset) {
        // if we haven't select anything yet, let's go for the first item
        if (selectedPosition == -1 && getAdapter().getCount() > 0) {
            selectAndNotify(0);
        }

        boolean result = false;
        if (isDebouncing() || offset == 0)
            return result;

        resetToken();
        result = scrollByChecked(offset);
        checkScrollPosition(true);

        return result;
    }

    protected boolean scrollByChecked(int distance) {
        int edge = getEdgeDirection(distance);
        if (edge != 0) {
            boolean isTop = edge == 1;
            speakScrollEdge(isTop, true);
            return false;
        }

        scrollByOffset(distance);
        return true;
    }

    /**
     * Moves content by offset relative to an anchor row: the first visible row for positive
     * offsets, the last visible row otherwise. A first row with top -20 and offset 36 is re-placed
     * at top 16.
     */
    protected void scrollByOffset(int offset) {
        int p = offset > 0 ? this.getFirstVisiblePosition() : this.getLastVisiblePosition();
        if (this.getViewAtPosition(p) != null)
            this.setSelectionFromTop(p, this.getViewAtPosition(p).getTop() + offset);
    }

    /**
     * An ActionItem with a listener runs its action instead of being spoken.
     */
    public void speakSelectedItem() {
        boolean cmdProcessed = false;
        {
            BaseListItem item = getSelectedListItem();
            if (item != null && item instanceof ActionItem) {
                ActionItem actionItem = (ActionItem) item;
                if (actionItem.actionListener != null) {
                    actionItem.actionListener.onAction(actionItem);
                    cmdProcessed = true;
                }
            }
        }

        if (!cmdProcessed) {
            String s = getSelectedItemSpeakString();
            if (s != null)
                VoiceService.getInstance().speak(s);
        }
    }

    public void setExtendsTouchFormActivity(boolean extend) {
    }

    public void setSelectedPosition(int position) {
        selectPosition(position, true, true);
    }

    /**
     * Ignored while debouncing or flinging, so that programmatic selection does not fight a
     * running fling.
     */
    public void setSelectionSafe(int position) {
        if (!isDebouncing() && !isFlinging)
            selectAndNotify(position);
    }

    public BaseListItem getSelectedListItem() {
        ChatMessageAdapter adapter = (ChatMessageAdapter) getAdapter();
        if (selectedPosition < 0 || selectedPosition >= adapter.getCount()) {
            return null;
        }
        return (ChatMessage) adapter.getItem(selectedPosition);
    }

    public int getSelectedHelperId() {
        CommonListAdapter adapter = (CommonListAdapter) getAdapter();
        if (selectedPosition < 0 || selectedPosition >= adapter.getCount()) {
            return 0;
        }

        BaseListItem item = (BaseListItem) adapter.getItem(selectedPosition);
        return item instanceof ActionItem ? ((ActionItem) item).number : 0;
    }

    public String getSelectedItemSpeakString() {
        // Selects row 0 first when nothing is selected but items exist, so there is always
        // something to speak.
        if (selectedPosition == -1 && getAdapter() != null && getAdapter().getCount() > 0) {
            selectAndNotify(0);
        }

        String str = "";
        if (selectedPosition != -1) {
            ConfigManager configManager = ConfigManager.getInstance();
            boolean serialEnabled = configManager.isReportSerial();
            boolean preSerial = configManager.isSerialFirst();
            int serialNumber = selectedPosition;
            ChatMessageAdapter adapter = (ChatMessageAdapter) getAdapter();
            int count = adapter.getCount();
            ChatMessage item = (ChatMessage) adapter.getItem(selectedPosition);
            // The serial text is 1-based: position 2 of 10 items passes 3 and 10 to the string
            // resource.
            String serialText = getContext().getResources().getString(StringRes.clv_serial_num_report,
                    (serialNumber + 1), count);
            String serial = "[n2]" + serialText;
            // Items that report isThinking never get the serial number, regardless of the setting.
            serialEnabled = item.isThinking() ? false : serialEnabled;
            str = item.getMsg();
            if (str == null) {
                // A null message returns null, and the caller then skips speaking; with no
                // selection at all the result is the empty string.
                return str;
            }
            if (serialEnabled) {
                if (preSerial) {
                    str = serial + "[n0]" + str;
                } else {
                    str = "[n0]" + str + serial;
                }
            }
        }
        return str;
    }

    public void clearSelection() {
        if (isDebouncing())
            return;
        if (isFlinging)
            return;

        if (selectedPosition != -1) {
            clearSelectedHighlight();
        }
    }

    /**
     * useAnimation controls whether the item is spoken and animate controls the switch effect.
     * Both happen even when the position is unchanged, but nothing happens for an invalid
     * position, apart from stopping speech, which always runs. The old row is unhighlighted and
     * reported with its old position before selectedPosition changes.
     */
    public void selectPosition(int position, boolean useAnimation, boolean animate) {
        int previousSelected = selectedPosition;
        boolean scrolling = isFlinging;

        View selView;
        OnSelectionStateListener listener = selectionListener;

        CommonUtils.stopSpeaking(context);

        if (isValidPosition(position)) {
            if (previousSelected != position) {
                if (previousSelected != -1) {
                    selView = getMySelectedView();
                    setToUnselectedView(selView);
                    if (listener != null) {
                        listener.onItemDeselected(this, previousSelected, selView, scrolling);
                    }
                }

                selectedPosition = position;
                if (selectedPosition != -1) {
                    selView = getMySelectedView();
                    // In a single-column list the selected background is not applied during a
                    // fling; onFlingFinished re-selects so that the final row gets it.
                    if (!scrolling || hasMultipleColumns()) {
                        setToSelectedView(selView);
                    }
                    if (listener != null) {
                        listener.onItemSelected(this, selectedPosition, selView, scrolling);
                    }
                }
            }

            if (animate) {
                AppUtil.playEffect(EffectType.EFFECT_TYPE_LINE_SWITCH);
            }

            if (useAnimation && !isFlinging) {
                speakSelectedItem();
            }
        }
    }

    /**
     * Only restores a background that highlightSelected saved, then clears the saved one so that
     * the next highlight captures it afresh.
     */
    private void clearSelectedHighlight() {
        View sel = getMySelectedView();
        if (sel != null && originalBackground != null) {
            sel.setBackgroundDrawable(originalBackground);
        }
        originalBackground = null;
    }

    public View getMySelectedView() {
        return getViewAtPosition(selectedPosition);
    }

    public boolean moveUp() {
        return (isDebouncing() || isFlinging) ? false : selectPrevious();
    }

    public boolean moveDown() {
        return (isDebouncing() || isFlinging) ? false : selectNext();
    }

    public void longClickSelected() {
        if (isDebouncing()) {
            return;
        }
        if (isFlinging) {
            return;
        }
        if (!hasItems()) {
            return;
        }
        clearSelectedHighlight();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                performItemLongClick();
            }
        });
    }

    /**
     * The pressed highlight stays on for 100 ms before it is cleared and the click is performed on
     * a later message.
     */
    public void activateSelection() {
        if (isDebouncing())
            return;
        if (isFlinging)
            return;
        if (!hasItems())
            return;
        highlightSelected();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickSelectedDelayed();
            }
        }, 100);
    }

    private void clickSelectedDelayed() {
        clearSelectedHighlight();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                performItemClick();
            }
        });
    }

    private class EmptyKeyLongPressListener implements ListEventHandler.Callback {
    }

    /**
     * Both callbacks receive the row's view, which may be null if the row is off screen, and
     * whether a fling is in progress.
     */
    public static interface OnSelectionStateListener {
        void onItemDeselected(VCommonListView list, int position, View item, boolean scrolling);

        void onItemSelected(VCommonListView list, int position, View item, boolean scrolling);
    }

    public static interface OnScrollToEndListener {
        /**
         * The returned text is spoken as the edge hint; null means only the chime plays.
         */
        String getEdgeHint(VCommonListView list, boolean atTop, int count);
    }

    public static interface OnListFlingStopedListener {
        void onFlingStopped(int firstVisible, int lastVisible);
    }

    public static interface OnItemShowingListener {
        void onItemShowing(int position, boolean scrolling);
    }
}
