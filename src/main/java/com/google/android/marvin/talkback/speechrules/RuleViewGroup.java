/*
 * Produces speech text for nodes d_2.a accepts as ViewGroup, overriding the default per screen. It
 * uses the activity name from MyAccessibilityService.getCurrentClassName(), the node class name
 * and the text from d_2.d. When that text is non-empty, listed activities may silence it with ""
 * or " ", or swap in the event text with marker substrings removed. They may also use a localized
 * string; anything unmatched falls back to that text. When the text is empty, three activities get
 * special handling and the rest return null, as does any exception.
 */
package com.google.android.marvin.talkback.speechrules;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.support.R;
import com.googlecode.eyesfree.utils.d_2;

/**
 * 
 *	应用界面的ViewGroup组件的朗读
 */

public class RuleViewGroup implements NodeSpeechRule
{
	public RuleViewGroup()
	{

	}

	@Override
	public boolean accept(Context context, AccessibilityNodeInfoCompat node)
	{
		return d_2.a(context, node, ViewGroup.class);
	}

	/**
	 * 根据获取的节点和事件返回控件信息与事件信息
	 */
	@Override
	public CharSequence format(Context context,
			AccessibilityNodeInfoCompat node, AccessibilityEvent event)
	{
		try
		{	
			// This text is both the fallback result and the key compared to identifiers such as
			// "scrollBox" or "iNavBoxL" in the branches below.
			CharSequence text = d_2.d(node);
			// A null class name throws here, which the outer catch turns into a null result.
			String viewClsName = node.getClassName().toString();
			String activityName = MyAccessibilityService.getCurrentClassName();
			if(!TextUtils.isEmpty(text))
			{
				if("com.taobao.tao.explore.ExploreActivity".equals(activityName))	//淘宝APP
				{
					// Text beginning with "${" returns "" so that nothing is read.
					if(text.toString().startsWith("${"))	//为"${...}"这样则不读出
					{
						return "";
					}
				}
				else if("com.ifeng.newvideo.ui.ActivityMainTab".equals(activityName))	//凤凰视频APP
					{
						if(text.toString().startsWith("main"))
						{
							// Returns the node's own text rather than the d_2.d result when that
							// result starts with "main".
							return node.getText();
						}
					}
				else if("com.eg.android.AlipayGphone.AlipayLogin".equals(activityName))	//支付宝APP
				{
					if("android.widget.FrameLayout".equals(viewClsName) || "android.widget.LinearLayout".equals(viewClsName)
							|| "android.widget.RelativeLayout".equals(viewClsName))
					{
						if(!TextUtils.isEmpty(text))
						{
							return text;
						}
						else if(event != null && event.getText() != null)
						{
							return event.getText().toString().replace("J_logo", "");
						}
					}
				}
				else if("com.alipay.android.phone.home.user.ui.UserInfoActivity_".equals(activityName))	//个人信息(支付宝APP)
				{
					if("android.widget.RelativeLayout".equals(viewClsName))
					{
						// A null event throws here and ends in the outer catch, so the method
						// returns null.
						return event.getText().toString();
					}
				}
				else if("com.alipay.mobile.pubsvc.ui.PPServiceActivity".equals(activityName))	//生活主页(支付宝APP)
				{
					if("android.widget.LinearLayout".equals(viewClsName))
					{
						return event.getText().toString();
					}
				}
				else if("com.alipay.android.phone.home.user.ui.UserSettingActivity".equals(activityName))	//设置(支付宝APP)
				{
					if("android.widget.RelativeLayout".equals(viewClsName))
					{
						return event.getText().toString();
					}
				}
				else if("com.alipay.android.app.ui.quickpay.window.MiniPayActivity".equals(activityName))	//快捷支付(支付宝APP)
				{
					if("android.widget.RelativeLayout".equals(viewClsName))
					{
						// Strips fixed markers and, by the regex, every letters==letters token;
						// for example "Pay xx a==b" becomes "Pay  ".
						return event.getText().toString().replace("xx", "").replace("checkbox_relativelayout", "")
								.replaceAll("[A-Za-z]+==[A-Za-z]+", "");
					}
					else if("android.widget.LinearLayout".equals(viewClsName))
					{
						// A LinearLayout whose text equals "xx" is read as the space string, and
						// every other LinearLayout here is silenced.
						if(text.equals("xx"))
							return context.getString(R.string.space);
						else
							return "";
					}
					else if("android.widget.ScrollView".equals(viewClsName))
					{
						// Only "scrollBox" is replaced by a single space; other ScrollView text
						// falls through to the final return of text.
						if("scrollBox".equals(text))
							return " ";
					}
					else if ("android.widget.FrameLayout".equals(viewClsName))
					{
						// Each identifier maps to event text, a localized label, "" or " ";
						// identifiers not listed fall through to return text.
						if("confirm".equals(text))
						{
							return event.getText().toString();
						}
						else if("scrollBox".equals(text))
						{
							return event.getText().toString().replace("payment_arrow", "");
						}
						else if("iNavBoxL".equals(text)){
							return context.getString(R.string.close);
						}
						else if("iNavBoxR".equals(text))
						{
							return context.getString(com.elvator.phoneapp.kc.R.string.help);
						}
						else if("iNav".equals(text))
						{
							return "";
						}
						else if("btnContainer".equals(text))
						{
							return " ";
						}
						else if("payMore".equals(text))
						{
							return "";
						}
						else if("mainBody".equals(text))
						{
							// Unlike the "scrollBox" case, this removal includes the trailing
							// comma, so no empty list item is left.
							return event.getText().toString().replace("payment_arrow,", "");
						}
						else if("flexBody".equals(text))
							return " ";
						else if("iLine".equals(text))
							return " ";
						else if("body".equals(text))
							return " ";
						else if("cashier".equals(text))
								return " ";
						else if("spassword".equals(text))
								return context.getString(com.elvator.phoneapp.kc.R.string.password_input_box_1);
					}
				}
				else if("com.alipay.android.phone.messageboxapp.ui.MsgboxAppActivity".equals(activityName))	//消息(支付宝APP)
				{
					// Only LinearLayouts whose text starts with "msgTypeNOTICE" read the event
					// text.
					if("android.widget.LinearLayout".equals(viewClsName) && text.toString().startsWith("msgTypeNOTICE"))
						return event.getText().toString();
				}
				else if("com.alipay.android.phone.discovery.o2ohome.share.ShareActivity".equals(activityName))
				{
					if("android.widget.RelativeLayout".equals(viewClsName) && text.toString().startsWith("offline"))
						return event.getText().toString();
				}
				else if("com.alipay.mobile.bill.detail.ui.TradeDetailActivity_".equals(activityName))
				{
					if("android.widget.ScrollView".equals(viewClsName))
					{
						// On this screen ScrollView containers are always silenced.
						return "";
					}
				}
				else if("com.alipay.android.app.flybird.ui.window.FlyBirdWindowActivity".equals(activityName))
				{
					if("android.widget.ScrollView".equals(viewClsName))
					{
						return "";
					}
					else if("android.widget.FrameLayout".equals(viewClsName))
					{
						if("quickMode".equals(text) || "navBoxR".equals(text)
								|| "confirm".equals(text) || "mainBody".equals(text)
								|| "iNav".equals(text))
						{
							// The patterns contain no regex metacharacters, so replaceAll removes
							// these markers as literal text.
							return event.getText().toString().replaceAll("payment_arrow", "")
									.replaceAll("iNavImgL", "").replaceAll("iNavImgR", "");
						}
						else if("spassword".equals(text))
						{
							return context.getString(com.elvator.phoneapp.kc.R.string.password_input_box);
						}
					}
				}
				else if("com.alipay.android.phone.wealth.bankcardmanager.ui.BankCardDetailActivity_".equals(activityName))
				{
					if("android.widget.RelativeLayout".equals(viewClsName))
					{
						return event.getText().toString();
					}
				}
				else if("com.alipay.android.launcher.TabLauncher".equals(activityName))
				{
					if("android.widget.FrameLayout".equals(viewClsName))
					{
						if(text.toString().startsWith("WEALTH_HOME"))
						{
							return event.getText().toString();
						}
					}
					else if("android.widget.RelativeLayout".equals(viewClsName))
					{
						if(text.toString().startsWith("offline"))
						{
							return event.getText().toString();
						}
					}
					else if("android.widget.LinearLayout".equals(viewClsName))
					{
						try{
							// Parsing tests whether the text is a number: "12" returns the event
							// text, while "abc" throws, is logged and falls through to return
							// text.
							Integer.parseInt(text.toString());
							return event.getText().toString();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				else if("com.alipay.mobile.socialwidget.ui.StrangerSessionPage_".equals(activityName))
				{
					if("android.widget.LinearLayout".equals(viewClsName))
					{
						try{
							Integer.parseInt(text.toString());
							return event.getText().toString();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				// Reached for every non-empty text that no branch above returned for.
				return text;
			}
			else //为空
			{
				if("com.alipay.android.launcher.TabLauncher".equals(activityName))	//支付宝APP
				{
					// Only a null text, not an empty one, yields the two-space string for a
					// FrameLayout on this screen.
					if(text == null && "android.widget.FrameLayout".equals(viewClsName))
						return "  ";
				}
				else if("com.alipay.android.phone.discovery.o2o.search.activity.CategoryHomeActivity".equals(activityName))
				{
					if("android.widget.FrameLayout".equals(viewClsName))
					{
						// An empty FrameLayout text is replaced by the event text with "J_logo"
						// removed.
						return event.getText().toString().replaceAll("J_logo", "");
					}
				}
				else if("com.alipay.android.app.flybird.ui.window.FlyBirdWindowActivity".equals(activityName))
				{
					if("android.widget.FrameLayout".equals(viewClsName))
					{
						// Removes the "bankIcon" and "arrowRight" markers from the event text.
						return event.getText().toString().replaceAll("bankIcon", "").replaceAll("arrowRight", "");
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any exception, such as a null event or class name, is dropped and the method returns
			// null.
			;
		}
		// Null here means empty text on a screen or class with no special case.
		return null;
	}
}
