/*
 * Lists the chat messages passed in the "prompts" intent extra as a touch list, newest first.
 * itemUpdater fills the list with one placeholder per record, and the base class's updateItems
 * calls then turn placeholders in a window into real items holding the message text with font tags
 * stripped. Each slot is converted once, since replaced items are no longer placeholders; onResume
 * speaks the screen title on every return.
 */
package com.elvator.dmvoice.menu;

import android.os.Bundle;

import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.dmvoice.ChatMessage;
import com.elvator.dmvoice.StringRes;
import com.elvator.util.TextUtil;

import java.util.ArrayList;

public class MessageListActivity extends ListTouchFormActivity {
    
    private ArrayList<ChatMessage> records = new ArrayList<ChatMessage>();
    
    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The extra must be present, since itemUpdater and updateItems call records.size() without
        // a null check.
        records = (ArrayList<ChatMessage>) getIntent().getSerializableExtra("prompts");
                
        ListLevel rl = new ListLevel(null, null, itemUpdater, itemUpdater);
        rl.setStrings("..", "..");
        notifyNewLevelEnter(this, rl);
    }
    
    @Override
	protected void onResume() {
        super.onResume();
        ConfigManager.getInstance().speakNow(getString(StringRes.voice_records_s));
    }
    
	private PlaceholderListItem placeholderItem = new PlaceholderListItem(true);
	// Fills the list with placeholders; real items are created lazily in updateItems
	ItemListBuilder itemUpdater = new ItemListBuilder() {
		@Override
		public void doSomethingWithItemList() {
			mItemList.clear();
			for (int i = 0; i < records.size(); i++) {
				// Every slot holds this one shared instance, so its description ends up as the
				// last record's message.
				placeholderItem.setCommonDescription(records.get(i).getMsg());
				mItemList.add(placeholderItem);
			}
		}
	};
    
	@Override
	protected void updateItems(int pos, int range) {
		// range is used as an exclusive end index, not a count: pos 5 and range 10 convert slots 5
		// to 9.
		for (int i = pos; i < range; i++) {
			ListItem listItem = mItemList.get(i);
			if (listItem != null && listItem instanceof PlaceholderListItem
					&& ((PlaceholderListItem) listItem).isPlaceholder()) {
				// Slots are read in reverse: with 3 records, slot 0 shows records[2] and slot 2
				// shows records[0].
				String text = records.get(records.size() - i - 1).getMsg();
				
				listItem = new PlaceholderListItem(TextUtil.stripFontTags(text));
				mItemList.set(i, listItem);
			}
		}
	}
	
    private class PlaceholderListItem extends ListItem {
    	
    	private String text = null;
    	public PlaceholderListItem(boolean isDummy) {
    		this.isDummy = isDummy;
    	}
    	
		public PlaceholderListItem(String text) {
			this.isDummy = false;
			this.text = text;
		}
		
		@Override
		protected String getItem() {
			return text;
		}

		@Override
		protected String getSpeakString() {
			return getItem();
		}

		public boolean isPlaceholder() {
			return isDummy;
		}
		
	}
    
}
