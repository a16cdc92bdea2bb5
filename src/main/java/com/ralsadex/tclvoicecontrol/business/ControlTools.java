/*
 * Scans an Activity's or Dialog's decor view tree into a flat list of ControlView entries and then
 * acts on one chosen entry for a voice command. Clickable views become entries, and each
 * non-clickable TextView adds its text to the nearest enclosing clickable group.
 * controlViewByIndex finds the target by a flat text position, and controlViewByCmd finds it by a
 * "keyN" id. Either way the target is clicked through its adapter, handed to WebViewUtil, or
 * tapped with synthetic touch events. getAllControlViews(Object) has to run first, because the
 * control methods expect the list it returns, and that list is the shared controlViewList field.
 */
package com.ralsadex.tclvoicecontrol.business;

import android.app.Activity;
import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.ralsadex.tclvoicecontrol.business.webview.WebViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class ControlTools {
	// 保存可控制控件的列表
	private List<ControlView> controlViewList = new ArrayList<ControlView>();

	/**
	 * Filled by getViewAllString and getViewChildAllString and cleared on every getViewAllString
	 * call, so a list returned earlier is emptied and refilled by the next call.
	 */
	private List<String> viewStringList = new ArrayList<String>();

	// 构造中间过程变量，临时使用
	private ControlView mcontrolView = null;

	private static final String Tag = "VoiceControl";

	// 模拟鼠标点击
	public void setMouseClick(View touchView, float x, float y) {
		// requestFocus runs inside this log expression, so dropping the log line also drops the
		// focus request made before the touch.
		Log.d(Tag, "setMouseClick touchView:" + touchView.toString() + ", x:"
				+ x + ", y:" + y);
		Log.d(Tag, "touchView.isFocusable():" + touchView.isFocusable());
		Log.d(Tag, "touchView.isFocusableInTouchMode():"
				+ touchView.isFocusableInTouchMode());
		Log.i(Tag, "touchView.requestFocus():" + touchView.requestFocus());
		Log.d(Tag, "touchView.isFocused():" + touchView.isFocused());
		long downtime = System.currentTimeMillis();
		// x and y are in touchView's own coordinates. Each event's event time is its own start
		// time plus 100 ms.
		MotionEvent eventDown = MotionEvent.obtain(downtime, downtime + 100,
				MotionEvent.ACTION_DOWN, x, y, 0);
		Log.d(Tag, "downtime:" + downtime);

		// dispatchTouchEvent is also called only from inside the log expression.
		Log.i(Tag, "touchView.dispatchTouchEvent(eventDown):"
				+ touchView.dispatchTouchEvent(eventDown));
		long uptime = System.currentTimeMillis();
		MotionEvent eventUp = MotionEvent.obtain(uptime, uptime + 100,
				MotionEvent.ACTION_UP, x, y, 0);
		Log.d(Tag, "uptime:" + uptime);
		Log.i(Tag, "touchView.dispatchTouchEvent(eventUp):"
				+ touchView.dispatchTouchEvent(eventUp));
		// Events from obtain go back to the pool after both dispatches.
		eventDown.recycle();
		eventUp.recycle();
	}

	// 获取View下所有的text
	public void getViewChildAllString(View view) {
		// A non-group view adds nothing. A TextView child is taken as text without walking inside
		// it, and a child group is walked only when it has children.
		if (view instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) view;
			Log.e(Tag, view.getClass().toString() + ": vp.getChildCount():"
					+ (vp.getChildCount()));
			for (int j = 0; j < vp.getChildCount(); j++) {
				View viewchild = vp.getChildAt(j);
				if (viewchild instanceof TextView) {
					Log.e(Tag,
							view.getClass().toString() + ": Child is TextView:"
									+ ((TextView) viewchild).getText());
					viewStringList.add(((TextView) viewchild).getText()
							.toString().trim());
				} else if (viewchild instanceof ViewGroup) {
					ViewGroup childGroup = (ViewGroup) viewchild;
					if (childGroup.getChildCount() > 0) {
						getViewChildAllString(viewchild);
					}

				}

			}
		}
	}

	/**
	 * 获取所有的text集合
	 */
	public List<String> getViewAllString(View view) {
		Log.e(Tag, "getViewAllString viewStringList.clear()");
		// Cleared first so the result holds only this view's texts.
		viewStringList.clear();
		if (view instanceof TextView) {
			viewStringList.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			getViewChildAllString(view);
		}
		return viewStringList;
	}

	// 用于过滤获取控件树下所有可操作控件集合的递归函数
	public void getAllControlViews(View view) {

		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (mcontrolView != null) {
				Log.e(Tag, "getAllControlViews mcontrolView parent:"
						+ mcontrolView.getParent() + " has child TextView:"
						+ tv.getClass().toString() + tv.getText());
			}
			// A clickable TextView becomes its own entry, parented to the current group, holding
			// its formatted text and itself as its only child.
			if (view.isClickable()) {
				Log.e(Tag, tv.getClass().toString() + tv.getText()
						+ " isClickable mcontrolView.strList.add mcontrolView.childList.add");
				ControlView controlTextView = new ControlView(view,
						mcontrolView);
				// 去除非文字符号，去除空格，缩短长度
				controlTextView.getStrList().add(formatStr(tv.getText().toString()));
				controlTextView.getChildList().add(view);
				controlViewList.add(controlTextView);
			} else {
				Log.e(Tag, tv.getClass().toString() + tv.getText()
						+ " is not Clickable");
				// A non-clickable TextView adds its formatted text and itself to the enclosing
				// clickable group; the matching steps later search that group's childList for the
				// text.
				if (mcontrolView != null) {
					Log.e(Tag,
							tv.getClass().toString()
									+ tv.getText()
									+ " is not Clickable mcontrolView.strList.add mcontrolView.childList.add");
					// 去除非文字符号，去除空格，缩短长度
					mcontrolView.getStrList().add(formatStr(tv.getText().toString()));
					if (mcontrolView == null) {
						Log.d(Tag, "mcontrolView == null");
						return;
					}
					
					if (mcontrolView.getChildList() == null) {
						Log.d(Tag, "mcontrolView.getChildList() == null");
						return;
					}
					mcontrolView.getChildList().add(view);
				} else {
					// Text outside every clickable group is logged and dropped.
					Log.e(Tag, "error !!!! " + tv.getClass().toString()
							+ tv.getText() + " is not Clickable "
							+ "mcontrolView = null");
				}
			}
		}
		if (view instanceof ViewGroup) {

			// A WebView is recorded without a parent and its children are not walked.
			// controlViewByCmd sends its commands to WebViewUtil.
			if (view instanceof WebView) {
				Log.d(Tag, "tiny-- WebView:" + view);
				ControlView controlView = new ControlView(view, null);
				controlViewList.add(controlView);
				return;
			}

			// A Gallery is forced clickable so the branch below always records it as a group.
			if (view instanceof android.widget.Gallery) {
				view.setClickable(true);
				
			}

			ViewGroup vp = (ViewGroup) view;
			ControlView controlViewGroup = null;
			// A clickable group becomes the new current group, parented to the previous one, so
			// nested clickable groups form a chain.
			if (view.isClickable()) {
				Log.e(Tag,
						"view.isClickable() controlViewList.add view:"
								+ view.getClass().toString());
				if (mcontrolView != null) {
					controlViewGroup = new ControlView(view,
									mcontrolView);
				} else {
					controlViewGroup = new ControlView(view,
							null);
				}
				controlViewList.add(controlViewGroup);
				mcontrolView = controlViewGroup;
			}
			Log.e(Tag,
					view.getClass().toString() + ": vp.getChildCount():"
							+ (vp.getChildCount()));
			for (int j = 0; j < vp.getChildCount(); j++) {

				View viewchild = vp.getChildAt(j);
				Log.e(Tag, "vp.getChildAt " + j + " !!!!!!!! --> "
						+ viewchild.getClass().toString());
				getAllControlViews(viewchild);
			}

			// After the children are walked, the current group is popped only when it is this
			// view, compared by toString; a non-clickable group leaves it alone. Example: for
			// clickable list L holding a non-clickable row with text "A", L becomes current, "A"
			// joins L's strList, and leaving L restores L's parent.
			if (mcontrolView != null
					&& view.toString().equals(
							mcontrolView.getCurView().toString())) {
				mcontrolView = mcontrolView.getParent();
			}
		}

		// ViewStub and SurfaceView are only logged and add no entry.
		if (view instanceof ViewStub) {
			Log.i(Tag,
					"@tiny ViewStub:"
							+ view.getClass().toString());
		}
		if (view instanceof SurfaceView) {
			Log.i(Tag, "SurfaceView-->" + view);
			if (view instanceof GLSurfaceView) {
				Log.i(Tag, "GLSurfaceView-->" + view);
			}
		}

	}

	/**
	 * 对字符串去除非文字符号，去除空格，缩短长度
	 * 
	 * @return str
	 */
	public static String formatStr(String str) {
		// Null input throws instead of yielding an empty result.
		if(str == null) {
			throw new NullPointerException("formatStr str can not be null!");
		}
		// Removes the listed ASCII and full-width punctuation marks; letters, digits and CJK
		// characters stay.
		String regex = "\\·|\\~|\\！|\\@|\\#|\\￥|\\%|\\…|\\…|\\&|\\*|\\（|\\）|\\—|\\—|"
				+ "\\-|\\+|\\=|\\{|\\}|\\【|\\】|\\||\\、|\\：|\\；|" + "\\“|\\”|\\‘|\\《|\\，"
				+ "|\\》|\\。|\\？|\\/|\\`|" + "\\~|\\!|\\@|\\#|\\$|\\%|\\^|\\&|\\*|\\(|\\)|"
				+ "\\_|\\-|\\+|\\=|\\{|\\}|\\[|" + "\\]|\\||\\\\|\\:|\\;|\\\"|\\'|" + "\\<|\\,|"
				+ "\\>|\\.|\\?|\\/";
		// 去除非文字符号
		try {
			str = str.replaceAll(regex, "");
		} catch (PatternSyntaxException e) {
			Log.d(Tag, "error 去标点失败");
			e.printStackTrace();
		}
		// 去除空格
		str = str.replaceAll("\\s*", "");
		// 缩短长度
		if (str.length()>20) {
			// Keeps at most 20 chars. Scanned texts and the texts compared against them pass
			// through the same steps, so they shrink alike. Example: "Play: Movie 1!" becomes
			// "PlayMovie1".
			str = str.substring(0, 20);
		}
		Log.d(Tag, "format String is:" + str);
		return str;
	}

	// 对外接口函数，传入Activity或Dialog，获取所有可控制控件的List
	public List<ControlView> getAllControlViews(Object object) {
		// Both the result and the current group are reset so each scan starts fresh. Since the
		// field itself is returned, the next scan empties a list any caller kept.
		controlViewList.clear();
		mcontrolView = null;

		// Any other object type yields an empty list.
		if (object instanceof Activity) {
			View view = ((Activity) object).getWindow()
					.getDecorView();
			getAllControlViews(view);
			Log.e(Tag, "getAllControlViews view:"
					+ view.getClass().toString());
		} else if (object instanceof Dialog) {
			View view = ((Dialog) object).getWindow()
					.getDecorView();
			Log.i(Tag, "dialog view :" + view);
			getAllControlViews(view);
		}
		return controlViewList;
	}

	/**
	 * 根据所在列表的位置直接控制显示控件
	 * @param viewList 可控制控件列表
	 * @param controlIndex 要控制的控件的位置
	 */
	public void controlViewByIndex(List<ControlView> viewList, int controlIndex) {
		if (viewList == null) {
			return;
		}
		// controlIndex counts across every entry's strList in list order, and sum holds the texts
		// of skipped entries. Example: with sizes 2 and 3 and controlIndex 3, the first entry is
		// skipped (0+2 < 4), sum becomes 2, and pos = 1 picks the second entry's second text.
		int i = 0;
		int j = 0;
		int sum = 0;

		for (ControlView controlView : viewList) {
			Log.e(Tag, "sum:" + sum);
			if (sum + controlView.getStrList().size() < controlIndex + 1) {
				sum = sum + controlView.getStrList().size();
				continue;
			}

			View view = controlView.getCurView();
			int pos = controlIndex - sum;
			String text = controlView.getStrList().get(pos);
			Log.e(Tag, "controlView.strList.get(pos) index:" + controlIndex
					+ ",text:" + text);

			if (view instanceof AdapterView<?>) {
				Log.e(Tag, "view instanceof AdapterView");
				AdapterView adapterView = (AdapterView) view;
				Adapter adapter = adapterView.getAdapter();
				Log.e(Tag, "AdapterView adapter.getCount()" + adapter.getCount());
				// Each adapter position is built fresh with getView(i, null, null) and its texts
				// compared after formatStr. The first match is item-clicked.
				for (i = 0; i < adapter.getCount(); i++) {
					
					View itemView = adapter.getView(i, null, null);
					List<String> itemStringList = getViewAllString(itemView);
					Log.e(Tag, "AdapterView itemStringList"
							+ itemStringList.size());
					for (String itemString : itemStringList) {
						Log.e(Tag, "AdapterView itemStringList itemString:"
								+ itemString);
						if (formatStr(itemString).equals(text)) {
							adapterView.performItemClick(itemView, i,
									adapter.getItemId(i));
							return;
						}
					}
				}
				// Returns even when no item matched, without trying later entries.
				return;
			}

			// Taps the first child TextView whose formatted text equals the chosen text at its
			// centre. getX/getY give the child's place within its parent; for example, x 10 and
			// width 100 give 60. The tap goes to the entry's own view. If no child matches, the
			// scan moves to the next entry.
			for (j = 0; j < controlView.getChildList().size(); j++) {
				View textView = controlView.getChildList().get(j);
				if (textView instanceof TextView) {
					TextView childText = (TextView) textView;
					if (formatStr(childText.getText().toString()).equals(text)) {
						float x = childText.getX();
						float y = childText.getY();
						int width = childText.getWidth();
						int height = childText.getHeight();
						Log.e(Tag, "controlView.childList is TextView:(x,y):("
								+ x + "," + y + ")!!!!!!!!!");
						Log.e(Tag, "controlView.childList is TextView width:"
								+ width + ", height:" + height + ")!!!!!!!!!");
						setMouseClick(controlView.getCurView(), x + width / 2,
								y + height / 2);
						return;
					}
				}
			}
		}
	}

	/**
	 * 将识别语句传入，通过识别匹配到的控制控件类型，控制到实际控件
	 */
	public void controlViewByCmd(List<ControlView> viewList, String cmdId,
			String cmdText) {
		if (viewList == null) {
			return;
		}

		// cmdId "keyN" picks entry N-1, so "key3" picks index 2. A null or unmatched id does
		// nothing.
		for (int i = 0; i < viewList.size(); i++) {
			if (cmdId != null && cmdId.equals("key" + (i + 1))) {
				ControlView controlView = viewList.get(i);
				// control and break，可以自定义操作控件
				View view = controlView.getCurView();
				Log.e(Tag, "controlViewByIndex(String cmdId, String cmdText) cmdId:"
						+ cmdId + ",cmdText:" + cmdText);
				Log.d(Tag, "controlView.getCurView():" + view);
				int j = 0;
				// Adapter items are compared to cmdText as given, without formatting cmdText, so
				// it must already be in formatStr's form to match.
				if (view instanceof AdapterView<?>) {
					Log.e(Tag, "view instanceof AdapterView");
					AdapterView adapterView = (AdapterView) view;
					Adapter adapter = adapterView.getAdapter();
					Log.e(Tag,
							"AdapterView adapter.getCount()"
									+ adapter.getCount());
					for (j = 0; j < adapter.getCount(); j++) {
						View itemView = adapter.getView(j, null, null);
						List<String> itemStringList = getViewAllString(itemView);
						Log.e(Tag, "AdapterView itemStringList"
								+ itemStringList.size());
						for (String itemString : itemStringList) {
							Log.e(Tag, "AdapterView itemStringList itemString:"
									+ itemString);
							if (formatStr(itemString).equals(cmdText)) {
								android.util.Log
										.i(Tag,
												"@tiny adapterView.performItemClick-->"
														+ j);
								// Selection is set before the click. A Gallery also gets an
								// animated setSelection so it scrolls to the item.
								adapterView.setSelection(j);
								adapterView.performItemClick(itemView, j,
										adapter.getItemId(j));
								if (adapterView instanceof android.widget.Gallery) {
									android.util.Log.i("dan","this is adaptergallary item: k==="+j);
			                   android.widget.Gallery gl=(Gallery)adapterView;
			                   gl.setSelection(j, true);
			                    }
								return;
							}
						}
					}
					return;
				}
				// A WebView entry passes both id and text to WebViewUtil and does no matching
				// here.
				if (view instanceof WebView) {
					Log.d(Tag, "view instanceof WebView");
					WebViewUtil.getInstance().WebViewCommand(cmdId, cmdText);
					return;
				}
				for (j = 0; j < controlView.getChildList().size(); j++) {
					View textView = controlView.getChildList().get(j);
					if (textView instanceof TextView) {
						TextView childText = (TextView) textView;
						// Unlike the index path, a child matches when its formatted text contains
						// cmdText, so a shorter fragment of the label is enough.
						if (formatStr(childText.getText().toString()).contains(cmdText)) {
							float x = childText.getX();
							float y = childText.getY();

							int width = childText.getWidth();
							int height = childText.getHeight();
							Log.e(Tag,
									"controlView.childList is TextView:(x,y):("
											+ x + "," + y + ")!!!!!!!!!");
							Log.e(Tag,
									"controlView.childList is TextView width:"
											+ width + ", height:" + height
											+ ")!!!!!!!!!");
							setMouseClick(controlView.getCurView(),
									x + width / 2, y + height / 2);
							return;
						}
					}
				}
			}
		}
	}
}
