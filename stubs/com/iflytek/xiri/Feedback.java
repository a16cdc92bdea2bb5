package com.iflytek.xiri;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the voice assistant's client library, which no registry serves. It keeps the
 * request that the assistant sent and hands each feedback text back to the assistant as a service
 * intent for package com.iflytek.xiri.
 */
public class Feedback {
	private Context mContext;
	private Intent mRequest;

	public Feedback(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the request that the feedback answers.
	 */
	public void begin(Intent intent) {
		mRequest = intent;
	}

	/**
	 * Hands the text and its type back to the assistant, with the extras of the kept request.
	 */
	public void feedback(String text, int type) {
		Intent intent = new Intent("com.iflytek.xiri.FEEDBACK");
		intent.setPackage("com.iflytek.xiri");
		if (mRequest != null) {
			intent.putExtras(mRequest);
		}
		intent.putExtra("text", text);
		intent.putExtra("type", type);
		mContext.startService(intent);
	}
}
