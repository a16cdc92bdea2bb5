/*
 * Wraps a Feedback built from the context; begin hands it the intent, and showText forwards only
 * the text with the value 2.
 */
package com.iflytek.xiri;

import android.content.Context;
import android.content.Intent;

/**
 * Xiri APP 接入入口
 */
public class App {
	private Feedback mFeedback;

	public App(Context context) {
		mFeedback = new Feedback(context);
	}

	/**
	 * 开始内容内容服务
	 */
	public void begin(Intent intent) {
		mFeedback.begin(intent);
	}

	/**
	 * 显示反馈内容卡
	 * 
	 * @param text 内容文本
	 */
	public void showText(String text, boolean speak, int icon, boolean loading) {
		mFeedback.feedback(text, 2);
	}

}
