/*
 * Sends key input for a list screen to whichever fragment is current. Every key down and up passes
 * through a KeyEventDispatcher before normal activity handling. Its listener turns a long press of
 * the center key into onLongPrress and a long press of delete into batch delete.
 */
package com.elvator.support.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elvator.common2.KeyEventDispatcher;

public class KCommonListActivity extends CommonListActivity {

    private KeyEventDispatcher keyEventObserver = new KeyEventDispatcher();

    /**
     * Forwards only when the current fragment is a KCommonListFragment or a
     * KMultipleSelectFragment; any other fragment, or none, is ignored.
     */
    private void onLongPrress() {
        CommonListFragment fragment = getCurrentFragment();
        if (fragment instanceof KCommonListFragment) {
            ((KCommonListFragment) fragment).onLongPress();
        } else if (fragment instanceof KMultipleSelectFragment) {
            ((KMultipleSelectFragment) fragment).onLongPress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        keyEventObserver.setKeyEventListener(new KeyEventDispatcher.KeyEventListener() {
            @Override
            public boolean onKeyTap(int keyCode) {
                return false;
            }

            @Override
            public boolean onKeyLongPress(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    onLongPrress();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    CommonListFragment fragment = getCurrentFragment();
                    if (fragment instanceof KCommonListFragment) {
                        ((KCommonListFragment) fragment).enterBatchDelete();
                    }
                    // Delete long press is reported as consumed even when the current fragment is
                    // not a KCommonListFragment and nothing happens.
                    return true;
                }
                return false;
            }
        });

        if (mListView != null) {
            // Only when the list view exists, the center key is also registered on it so that it
            // triggers onLongPrress directly.
            mListView.registerKeyAction(KeyEvent.KEYCODE_DPAD_CENTER, (event, g) -> onLongPrress());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The dispatcher sees the event first, but its return value is ignored, so the superclass
        // always handles the key as well.
        keyEventObserver.dispatchKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyEventObserver.dispatchKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

}
