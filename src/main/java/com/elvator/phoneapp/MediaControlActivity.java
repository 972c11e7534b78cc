/*
 * Lists four media commands and runs the chosen one through ShortcutHandler with the running
 * accessibility service. If no service instance exists, it speaks a prompt and finishes. onPause
 * finishes the activity, so it closes whenever it leaves the foreground.
 */
package com.elvator.phoneapp;

import android.os.Bundle;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class MediaControlActivity extends CommonListActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read once here and reused for every click.
		final MyAccessibilityService service = MyAccessibilityService.instance;
		
		if(service == null)
		{
			ConfigManager.getInstance().speak(getString(R.string.please_open_point_a_1));
			finish();
			return;
		}

		enter(new CommonListFragment(this)
		{
			// Array order defines the item ids. Each index becomes cmdStrId and is mapped back to
			// a function on click.
			STFuntions[] functions = new STFuntions[]{
				STFuntions.MEDIA_PLAY_PAUSE,
				STFuntions.MEDIA_NEXT,
				STFuntions.MEDIA_PREVIOUS,
				STFuntions.MEDIA_PAUSE,
			};
			
			@Override
			public String getPromptText()
			{
				return MediaControlActivity.this.getString(R.string.media_control_inter);
			}

			@Override
			public void fillListView(List<ListItem> listItems)
			{
				for(int i = 0; i < functions.length; ++i)
				{
					listItems.add(new CommandItem(i, functions[i].getName(mActivity)));
				}
			}

			@Override
			public void onCmdItemClicked(CommandItem item)
			{
				STFuntions function = functions[item.cmdStrId];
				ShortcutHandler.getInstance().executeShortcut(service, function);
			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		finish();
	}
}
