/*
 * Binds a list of ListItem entries to recycled row views. Each position gets a view type from 0 to
 * 3, adding 1 when the item has an icon and 2 when it has a non-empty description. That code picks
 * the row layout from ITEM_LAYOUTS and is kept in a ListItemViewHolder stored as the row's tag, so
 * a row is reused only when its stored type matches. Title, description and icon are then filled
 * from the item, falling back to ListItem's shared theme defaults.
 */
package com.elvator.commonforvoice.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.dmvoice.DrawableRes;
import com.elvator.dmvoice.LayoutRes;

import java.util.ArrayList;
import java.util.List;

public class CommonListAdapter2 extends CommonListAdapter
{

	/**
	 * 按视图类型索引的列表项布局
	 */
	protected static final int[] ITEM_LAYOUTS
	= new int[] {
		LayoutRes.common_list_item_base, LayoutRes.common_list_item_icon,
		LayoutRes.common_list_item_description, LayoutRes.common_list_item_icon_description
	};

	protected List<? extends ListItem> items = null;
	
	protected LayoutInflater inflater = null;
	private Context context = null; 


	public CommonListAdapter2(Context context, List<? extends ListItem> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Each resource id becomes both the item id and, resolved as a string, the title; such items
	 * have no icon or description, so they all get view type 0.
	 */
	public CommonListAdapter2(Context context, int[] items) {
		this(context, buildItems(context,items));
	}

	/**
	 * 将指定的样式应用到（已存在的）TextView上。
	 * @param tv 原TextView
	 * @param ts 新样式
	 * @return 原TextView的旧样式
	 */
	private ListItem.TextStyle applyTextStyle(TextView tv, ListItem.TextStyle ts) {
		// Sizes are pixels on both sides: getTextSize reports pixels and default styles come from
		// getDimensionPixelSize, hence COMPLEX_UNIT_PX. With a null view or style nothing changes
		// and null is returned.
		ListItem.TextStyle oldStyle = null;
		if (tv != null && ts != null) {
			oldStyle = new ListItem.TextStyle(tv.getTextSize(), tv.getTextColors().getDefaultColor());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts.textSize);
			tv.setTextColor(ts.textColor);
		}
		return oldStyle;
	}
	
	private static List<ListItem> buildItems(Context context, int[] titles)
	{
		List<ListItem> items = new ArrayList<ListItem>();
		for(int i = 0; i < titles.length; i++)
		{
			ListItem item = new ListItem(titles[i], context.getResources().getString(titles[i]), null, -1, null);
			items.add(item);
		}
		
		return items;
	}

	@Override
	public View getItemView(int position, boolean mIsShowStar, View convertView, ViewGroup parent, boolean onDrag) {
		// A position past the end hands back the given view instead of failing in items.get.
		if (getCount() <= position) {
			return convertView;
		}
		
		ListItemViewHolder viewHolder = null;
		boolean createNewView = false;
		
		ListItem dataItem = items.get(position);// 获取当前位置的数据实体
		
		int curViewType = getItemViewType(position);// 获取视图类型
		
		// 判断是否需要重新创建view
		if (convertView != null) {
			// The cast relies on every recycled row having been created below with a
			// ListItemViewHolder tag.
			viewHolder = (ListItemViewHolder) convertView.getTag();

			if (viewHolder.getViewType() != curViewType) {
				createNewView = true;
			}
		} else {
			createNewView = true;
		}
		
		// 当需要创建新view时
		if (createNewView) {

			int layoutResId = ITEM_LAYOUTS[curViewType];

			convertView = inflater.inflate(layoutResId, parent, false);
			viewHolder = new ListItemViewHolder(convertView);
			viewHolder.setViewType(curViewType);

			convertView.setTag(viewHolder);
		}
		
		// 如果有自定义背景，则覆盖默认背景
		Drawable bgDrawable = dataItem.getBackground(context);
		if (bgDrawable == null) {
			bgDrawable = ListItem.defaultBackground(context);
		}
		convertView.setBackgroundDrawable(bgDrawable);
		
		// 显示标题
		Object title = dataItem.getTitleText();
		viewHolder.getTitleView().setText(title.toString());
		ListItem.TextStyle ts = dataItem.getTitleStyle(context);
		if (ts == null) {
			ts = ListItem.defaultTitleStyle(context);
		}
		applyTextStyle(viewHolder.getTitleView(), ts);
				
		// 如果需要显示描述
		if ((curViewType - 2) >= 0) {
			curViewType -= 2;
			// 显示描述
			viewHolder.getDescriptionView().setText(dataItem.getDescription().toString());
			ts = dataItem.getDescriptionStyle(context);
			if (ts == null) {
				ts = ListItem.defaultDescriptionStyle(context);
			}
			applyTextStyle(viewHolder.getDescriptionView(), ts);
		}
		
		// 如果需要显示图标
		if (--curViewType >= 0) {
			ImageView icon = viewHolder.getIconView();
			
			// 如果被选中
			Drawable bmp;
			// A selected item shows the multi-select drawable in place of its own icon.
			if (dataItem.isSelected()) {
				bmp = context.getResources().getDrawable(DrawableRes.multi_selected);
			} else {
				bmp = dataItem.getIcon(context);
			}
			
			// Falls back to the icon resource id; an id that resolves to nothing throws
			// NotFoundException, which is caught, leaving the ImageView's current drawable in
			// place.
			if (bmp == null) {
				try {
					bmp = context.getResources().getDrawable(dataItem.getIconRes());
				} catch (Resources.NotFoundException e) {
					bmp = null;
				}
			}
			if (bmp != null) {
				icon.setImageDrawable(bmp);
			}
			
			// 设置图标大小
			Rect ir = dataItem.getIconRect(context);
			if (ir == null) {
				ir = ListItem.defaultIconRect(context);
			}
			ViewGroup.LayoutParams lp = icon.getLayoutParams();
			lp.width = ir.width();
			lp.height = ir.height();
		}				
		
		return convertView;
	}

	@Override
	public int getCount() {

		return items != null ? items.size() : 0;
	}

	@Override
	public ListItemBase getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (getCount() <= position || items.get(position) == null) {
			return -1;
		}
		return items.get(position).itemId;
	}

	@Override
	public int getItemViewType(int position) {

		// 当前视图的类型码是默认类型码的累加
		int viewType = 0;

		ListItem item = items.get(position);

		// 有图标，类型码1
		if (item.getIcon(context) != null || item.getIconRes() != -1) {
			viewType++;
		}

		// 用户可以加一个描述，类型码2
		if (item.getDescription() != null && item.getDescription().toString().length() != 0) {
			viewType += 2;
		}

		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_LAYOUTS.length;
	}
}
