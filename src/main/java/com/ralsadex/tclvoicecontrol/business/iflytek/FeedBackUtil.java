/*
 * Sends spoken-result feedback through the iFlytek Feedback object. Each call first passes the
 * triggering intent to begin and then reports one phrase. Recognised command text is sent with
 * type 2, while media actions are mapped to fixed Chinese phrases and sent with type 1.
 */
package com.ralsadex.tclvoicecontrol.business.iflytek;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.xiri.Feedback;
import com.ralsadex.tclvoicecontrol.utils.MyLogger;

public class FeedBackUtil {
    private Feedback mFeedback;
    private Context mContext;

    public FeedBackUtil(Context c) {
        mContext = c;
        mFeedback = new Feedback(mContext);
    }

    /**
     * Pins the caller's own intent to the com.iflytek.xiri package before begin, so the receiver's
     * intent object is changed in place.
     */
    public void handleCmdText(String cmdText, Intent intent) {
        intent.setPackage("com.iflytek.xiri");
        MyLogger.mLog().i("begin startService ,Uri.decode(intent.toURI()) = " + Uri.decode(intent.toURI()));
        mFeedback.begin(intent);
        mFeedback.feedback(cmdText, 2);
    }

    /**
     * For example, SEEK with 30 gives "跳到30秒" (jump to 30 seconds). position is used only by SEEK,
     * FORWARD and BACKWARD. An unknown or null action still calls begin but sends no phrase.
     */
    public void handleMediaPlayer(String action, int position, Intent intent) {
        int type = 1;
        mFeedback.begin(intent);
        if ("PLAY".equals(action)) {
            mFeedback.feedback("播放", type);
        } else if ("PAUSE".equals(action)) {
            mFeedback.feedback("暂停", type);
        } else if ("RESUME".equals(action)) {
            mFeedback.feedback("继续播放", type);
        } else if ("RESTART".equals(action)) {
            mFeedback.feedback("重头播放", type);
        } else if ("SEEK".equals(action)) {
            mFeedback.feedback("跳到" + position + "秒", type);
        } else if ("FORWARD".equals(action)) {
            mFeedback.feedback("快进" + position + "秒", type);
        } else if ("BACKWARD".equals(action)) {
            mFeedback.feedback("后退" + position + "秒", type);
        } else if ("EXIT".equals(action)) {
            mFeedback.feedback("退出", type);
        }
    }
}
