/*
 * Describes one list row: an id, a title, an optional description, an icon given as a drawable or
 * a resource id, and a selected flag. The style getters are overridable hooks that by default
 * return static defaults, built lazily from the current day or night theme and shared by every
 * item. clearCache empties the cached background and text styles so the next lookup rebuilds them,
 * for example after a theme change.
 */
package com.elvator.commonforvoice.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.elvator.commonforvoice.VListTouchFormActivity;
import com.elvator.dmvoice.DimenRes;
import com.elvator.dmvoice.DrawableRes;
import com.elvator.dmvoice.VoiceColorRes;

/**
 * 列表项
 */
public class ListItem extends ListItemBase {

	public static final int UNREAD_INDICATOR = DrawableRes.ind_unread;

	/**
	 * Shared by all items and contexts; each stays null until first requested.
	 */
	private static Drawable cachedBackground;
	private static TextStyle cachedTitleStyle;
	private static TextStyle cachedDescriptionStyle;
	private static Rect cachedIconRect;
	
	
	public static Drawable defaultBackground(Context context) {
		if (cachedBackground == null) {
			// A theme other than day or night yields null, which is not cached, so the next call
			// tries again; the adapter then sets a null background.
			Drawable result = null;
			if (VListTouchFormActivity.currentTheme == VListTouchFormActivity.THEME_DAY) {
				result = new ColorDrawable(context.getResources().getColor(VoiceColorRes.common_list_item_bg_normal));
			} else if (VListTouchFormActivity.currentTheme == VListTouchFormActivity.THEME_NIGHT) {
				result = new ColorDrawable(context.getResources().getColor(VoiceColorRes.common_list_item_bg_normal_2));
			}
			cachedBackground = result;
		}
		return cachedBackground;
	}

	public static TextStyle defaultDescriptionStyle(Context context) {
		if (cachedDescriptionStyle == null) {
			TextStyle result = null;
			if (VListTouchFormActivity.currentTheme == VListTouchFormActivity.THEME_DAY) {
				result = new TextStyle(
						context.getResources().getDimensionPixelSize(DimenRes.common_list_item_des_size_normal),
						context.getResources().getColor(VoiceColorRes.common_list_item_des_color_normal)
					);
			} else if (VListTouchFormActivity.currentTheme == VListTouchFormActivity.THEME_NIGHT) {
				result = new TextStyle(
						context.getResources().getDimensionPixelSize(DimenRes.common_list_item_des_size_normal),
						context.getResources().getColor(VoiceColorRes.common_list_item_des_color_normal_2)
					);
			}
			cachedDescriptionStyle = result;
		}
		return cachedDescriptionStyle;
	}

	public static void clearCache() {
		cachedBackground = null;
		cachedDescriptionStyle = null;
		cachedTitleStyle = null;
	}

	public static Rect defaultIconRect(Context context) {
		if (cachedIconRect == null) {
			// A square of the configured icon size in pixels; a size of 48 gives Rect(0, 0, 48,
			// 48).
			int size = context.getResources().getDimensionPixelSize(DimenRes.common_list_icon_size);
			cachedIconRect = new Rect(0, 0, size, size);
		}
		return cachedIconRect;
	}

	public static TextStyle defaultTitleStyle(Context context) {
		if (cachedTitleStyle == null) {
			TextStyle result = null;
			if (VListTouchFormActivity.currentTheme == VListTouchFormActivity.THEME_DAY) {
				result = new TextStyle(
						context.getResources().getDimensionPixelSize(DimenRes.common_list_item_title_size_normal),
						context.getResources().getColor(VoiceColorRes.common_list_item_title_color_normal)
					);
			} else if (VListTouchFormActivity.currentTheme == VListTouchFormActivity.THEME_NIGHT) {
				result = new TextStyle(
						context.getResources().getDimensionPixelSize(DimenRes.common_list_item_title_size_normal),
						context.getResources().getColor(VoiceColorRes.common_list_item_title_color_normal_2)
					);
			}
			cachedTitleStyle = result;
		}
		return cachedTitleStyle;
	}
	
	/**
	 * 列表项标识
	 */
	public int itemId = -1;

	/**
	 * Never null once set through setTitle or the argument constructors; the no-argument
	 * constructor leaves it null, which getTitleText maps to an empty string.
	 */
	private Object title = null;

	// 项目描述
	private Object description = null;

	/**
	 * -1 marks no icon resource; the adapter treats any other value as an icon and looks it up.
	 */
	private int iconRes = -1;

	private Drawable icon = null;


	
	private boolean selected = false;
	/**
	 * textSize is in pixels, as the adapter applies it with COMPLEX_UNIT_PX.
	 */
	public static class TextStyle {
		/**
		 * 文字大小
		 */
		protected float textSize;
		
		/**
		 * 文字颜色
		 */
		protected int textColor;
		
		/**
		 * 构造方法
		 * @param textSize 字体大小
		 * @param textColor 字体颜色
		 */
		public TextStyle(float textSize, int textColor) {
			super();
			this.textSize = textSize;
			this.textColor = textColor;
		}
	}

	public ListItem() {
	};

	public ListItem(int itemId, Object title, Object description,
			int iconRes, Drawable icon) {
		this(itemId, title, description, iconRes, icon, null);
	}

	public ListItem(int itemId, Object title, Object description,
			int iconRes, Drawable icon, ItemEventListener listener) {
		// The listener is handed to ListItemBase through setOwner.
		super(listener);
		this.itemId = itemId;
		setTitle(title);
		this.description = description;
		this.iconRes = iconRes;
		this.icon = icon;
	}
	
	/**
	 * 获取列表项背景，默认使用当前主题的背景。
	 */
	public Drawable getBackground(Context context) {
		// Subclasses can override this and the other style getters; a null result makes the
		// adapter use the shared default.
		return defaultBackground(context);
	}

	public Object getDescription() {
		return description;
	}

	public Drawable getIcon(Context context) {
		return icon;
	}

	/**
	 * 获取列表项图像资源ID，未指定时返回-1。
	 */
	public int getIconRes() {
		return iconRes;
	}

	/**
	 * 获取列表项图标的矩形范围，如果没有设置图标，则该方法能被忽略不计。
	 * @param context 环境
	 * @return 列表项图标的矩形范围
	 */
	public Rect getIconRect(Context context) {
		return defaultIconRect(context);
	}

	/**
	 * @return 列表项描述应用的样式
	 */
	public TextStyle getDescriptionStyle(Context context) {
		return defaultDescriptionStyle(context);
	}
	
	/**
	 * @return 列表项标题
	 */
	public Object getTitle() {
		return title;
	}

	/**
	 * @return 列表项应用的标题样式
	 */
	public TextStyle getTitleStyle(Context context) {
		return defaultTitleStyle(context);
	}

	public Object getTitleText() {
		Object t;
		if ((t = getTitle()) == null) return "";
		return t;
	}

	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * 设置标题。当标题为null时，设为空字符串。
	 * @param title 新标题
	 */
	public void setTitle(Object title) {
		this.title = title == null ? "" : title;
	}

}
