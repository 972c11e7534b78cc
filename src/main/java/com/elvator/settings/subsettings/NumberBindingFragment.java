/*
 * Binds numbers to shortcut functions, or lists the fixed number-to-function assignments when
 * fixedMode is set. Picking a listed number or typing a valid one sets selectedNum. chooseFunction
 * then saves the preset function, or opens a function list whose pick is saved. saveBinding writes
 * the binding as JSON under a per-number key and keeps a descending list of bound numbers under
 * "ConfigSetUpSTNums". fillListView reads both stores back, always listing 0–59 and listing
 * numbers from 60 upward only when they have a function.
 */
package com.elvator.settings.subsettings;

import android.text.InputType;
import android.text.TextUtils;

import app.gesture.shortcut.GestureMapper;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.shortcut.bean.STFuntionListItem;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.shortcut.bean.STNumListItem;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.Validator;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NumberBindingFragment extends CommonListFragment {
    private final GestureMapper numStore = new GestureMapper();
    /**
     * Must be set before chooseFunction runs, because saveBinding writes into it.
     */
    private STNumListItem selectedNum;
    /**
     * When non-null, a chosen number is bound straight to this function with no function list
     * shown.
     */
    private final STFuntionListItem presetItem;
    /**
     * In fixed mode the list only shows each function's built-in number, and clicking a row does
     * nothing.
     */
    private final boolean fixedMode;

    public NumberBindingFragment(CommonListActivity activity, STFuntionListItem presetItem) {
        super(activity);
        this.presetItem = presetItem;
        this.fixedMode = false;
    }

    public NumberBindingFragment(CommonListActivity activity, boolean fixedMode) {
        super(activity);
        this.presetItem = null;
        this.fixedMode = fixedMode;
    }

    private Validator numValidator = new Validator() {
        @Override
        public int getMaxLength() {
            return 0;
        }

        @Override
        public boolean isMultiLine() {
            return false;
        }

        @Override
        public String isValid(String input) {
            // The checks run in order: empty, then non-digits, then more than three digits, then
            // the range check.
            if (TextUtils.isEmpty(input)) {
                return mActivity.getString(com.elvator.support.R.string.number_cannot_be_em);
            } else if (!TextUtils.isEmpty(input) && !TextUtils.isDigitsOnly(input)) {
                return mActivity.getString(R.string.number_can_only_con);
            } else if (input.length() > 3) {
                return mActivity.getString(R.string.the_number_cannot_e);
            } else {
                int num = Integer.valueOf(input);
                // accepted: 0-59 or 300 and above
                if (num < 0 || (num >= 60 && num < 300)) {
                    return mActivity.getString(R.string.number_range_is_0_t);
                }
            }
            return null;
        }

        @Override
        public String getLimitString() {
            return mActivity.getString(R.string.the_input_range_is);
        }
    };

    /**
     * With a preset, the binding is saved and the screen goes back at once; otherwise the user
     * picks a function and the callback saves it.
     */
    private void chooseFunction() {
        if (presetItem != null) {
            saveBinding(presetItem);
            mActivity.back();
        } else {
            mActivity.enter(new ShortcutFunctionListFragment(mActivity, (item) -> {
                saveBinding((STFuntionListItem) item);
            }) {
                @Override
                public void fillListView(List<ListItem> items) {
                    super.fillListView(items);

                    // Only the first START_UNIVERSAL_GESTURE row is dropped from the function
                    // list.
                    Iterator<ListItem> itr = items.iterator();
                    while (itr.hasNext()) {
                        ListItem fitem = itr.next();
                        if (fitem instanceof STFuntionListItem &&
                                (((STFuntionListItem) fitem).getFun() == STFuntions.START_UNIVERSAL_GESTURE)) {
                            itr.remove();
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * The number's own entry is written first. The number is then merged into the index list with
     * no duplicates and the list is sorted in descending order before it is saved; a missing or
     * unparsable index starts as an empty list.
     */
    private void saveBinding(STFuntionListItem selectedItem) {
        selectedNum.setFun(selectedItem.getFun());
        selectedNum.setData(selectedItem.getData());
        String key = numStore.universalGestureName(selectedNum.getNum());
        ConfigManager.getInstance().putString(key, JSON.toJSONString(selectedNum, STNumListItem.jsonFilter));

        String numsconfig = ConfigManager.getInstance().getString("ConfigSetUpSTNums", (String) null);
        List<Integer> cfgnums = numStore.parseIntList(numsconfig);
        if (cfgnums == null) {
            cfgnums = new ArrayList<>();
        }

        if (!cfgnums.contains(selectedNum.getNum())) {
            cfgnums.add(selectedNum.getNum());
        }

        // Sorts in descending order, so [5, 300, 61] is stored as [300, 61, 5].
        Collections.sort(cfgnums, (l, r) -> {
            return r - l;
        });

        String cfgNumJson = JSON.toJSONString(cfgnums);
        ConfigManager.getInstance().putString("ConfigSetUpSTNums", cfgNumJson);

        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
    }

    @Override
    public void fillListView(List<ListItem> items) {
        if (fixedMode) {
            List<STNumListItem> items1 = new ArrayList<>();
            for (STFuntions fun : STFuntions.values()) {
                int num = fun.getNum();
                // Functions without a positive number, or failing isValid(false), are skipped.
                if (num <= 0 || !fun.isValid(false)) {
                    continue;
                }

                items1.add(new STNumListItem(num, fun) {
                    @Override
                    protected String getDescription() {
                        return getFun().getDesc(mActivity);
                    }

                    @Override
                    protected String getItem() {
                        return getNum() + "," + getFun().getName(mActivity);
                    }

                    @Override
                    protected String getSpeakString() {
                        String item = getItem();
                        String desc = getDescription();
                        return desc != null ? item + "," + desc : item;
                    }
                });
            }

            // Fixed entries are shown in ascending number order, unlike the descending stored
            // index.
            Collections.sort(items1, (l, r) -> {
                return l.getNum() - r.getNum();
            });
            items.addAll(items1);
        } else {
            items.add(new CommandItem(0, mActivity.getString(R.string.enter_number)));

            // Numbers 0–59 are listed whether or not they are bound; loadNumItem gets null for a
            // number with no saved entry.
            for (int i = 0; i < 60; i++) {
                String key = numStore.universalGestureName(i);
                String item = ConfigManager.getInstance().getString(key, (String) null);
                items.add(numStore.loadNumItem(i, item));
            }

            // numbers from 60 upwards are only listed when they are bound
            String numsconfig = ConfigManager.getInstance().getString("ConfigSetUpSTNums", (String) null);
            List<Integer> cfgnums = numStore.parseIntList(numsconfig);
            if (cfgnums != null) {
                for (Integer integer : cfgnums) {
                    // Numbers below 60 are already listed by the loop above, so they are skipped
                    // here to avoid listing them twice.
                    if (integer < 60) {
                        continue;
                    }

                    String key = numStore.universalGestureName(integer);
                    String item = ConfigManager.getInstance().getString(key, (String) null);
                    STNumListItem litem = numStore.loadNumItem(integer, item);
                    // Numbers from 60 upward are shown only when their saved entry loads a
                    // function other than UNDEFINE.
                    if (litem.getFun() != STFuntions.UNDEFINE) {
                        items.add(litem);
                    }
                }
            }
        }
    }

    @Override
    public String getPromptText() {
        return fixedMode ? mActivity.getString(R.string.fixed_number_functi) : mActivity.getString(R.string.set_numbering_funct);
    }

    @Override
    public void onCmdItemClicked(CommandItem cmdItem) {
        // The typed number replaces selectedNum with an UNDEFINE item, and the function chosen
        // next overwrites any earlier binding for that number.
        InputDialog.openInput(NumberBindingFragment.this, mActivity.getString(R.string.please_enter_number), null, InputType.TYPE_CLASS_NUMBER, numValidator, (input) -> {
            int num = Integer.valueOf(input);
            selectedNum = new STNumListItem(num, STFuntions.UNDEFINE);
            chooseFunction();
        });
    }

    @Override
    public void onDataItemClicked(ListItem item) {
        // Only in editable mode does a row click start binding; the row's existing item is reused
        // and its function is replaced.
        if (!fixedMode) {
            selectedNum = (STNumListItem) item;
            chooseFunction();
        }
    }
}
