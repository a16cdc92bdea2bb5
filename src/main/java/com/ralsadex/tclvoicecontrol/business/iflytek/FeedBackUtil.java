package com.ralsadex.tclvoicecontrol.business.iflytek;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.xiri.Feedback;
import com.ralsadex.tclvoicecontrol.utils.MyLogger;

public class FeedBackUtil {
    private Feedback mApp;
    private Context mContext;

    public FeedBackUtil(Context c) {
        mContext = c;
        mApp = new Feedback(mContext);
    }

    public void handleCmdText(String cmdText, Intent mIntent) {
        mIntent.setPackage("com.iflytek.xiri");
        MyLogger.mLog().i("begin startService ,Uri.decode(intent.toURI()) = " + Uri.decode(mIntent.toURI()));
        mApp.begin(mIntent);
        mApp.feedback(cmdText, 2);
    }

    public void handleMediaPlayer(String action, int position, Intent mIntent) {
        int type = 1;
        mApp.begin(mIntent);
        if ("PLAY".equals(action)) {
            mApp.feedback("播放", type);
        } else if ("PAUSE".equals(action)) {
            mApp.feedback("暂停", type);
        } else if ("RESUME".equals(action)) {
            mApp.feedback("继续播放", type);
        } else if ("RESTART".equals(action)) {
            mApp.feedback("重头播放", type);
        } else if ("SEEK".equals(action)) {
            mApp.feedback("跳到" + position + "秒", type);
        } else if ("FORWARD".equals(action)) {
            mApp.feedback("快进" + position + "秒", type);
        } else if ("BACKWARD".equals(action)) {
            mApp.feedback("后退" + position + "秒", type);
        } else if ("EXIT".equals(action)) {
            mApp.feedback("退出", type);
        }
    }
}
