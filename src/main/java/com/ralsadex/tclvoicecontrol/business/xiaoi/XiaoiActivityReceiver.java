/*
 * Connects voice-control broadcasts to the views of an Activity. An analyse action gathers the
 * activity's control views on a worker thread, turns them into JSON with XiaoiJsonGenImpl, and
 * rebroadcasts that JSON as the "systemControl" extra of ACTION_XIAOI_COMMIT. A later result
 * action carries cmdId and cmdText, which ControlTools applies to the gathered list before the
 * list is cleared. An app-commit action forwards the caller's "appControl" JSON through the same
 * commit broadcast. viewList and the two timestamps are shared between the receiving thread and
 * the worker, so results only find views gathered earlier by the same receiver instance.
 */
package com.ralsadex.tclvoicecontrol.business.xiaoi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralsadex.tclvoicecontrol.business.ControlTools;
import com.ralsadex.tclvoicecontrol.business.ControlView;
import com.ralsadex.tclvoicecontrol.business.JsonGenInterface;
import com.ralsadex.tclvoicecontrol.framework.Utils;

import java.util.Collections;
import java.util.List;

public class XiaoiActivityReceiver extends BroadcastReceiver {

    String actionName = "";
    long time_begin = 0;
    long time_end = 0;
    private String Tag = "VoiceControl";
    private List<ControlView> viewList = Collections.emptyList();//所有节点
    private JsonGenInterface jsonGen;
    private ControlTools mControlTools = new ControlTools();

    @Override
    public void onReceive(final Context context, Intent intent) {

        jsonGen = new XiaoiJsonGenImpl();

        // 获取Action
        actionName = intent.getAction();
        Log.d(Tag,
                "VoiceBroadcastReceiver context:" + context.getClass().toString());
        Log.d(Tag, "VoiceBroadcastReceiver actionName:" + actionName);
        if (Utils.ACTION_ACTIVE_SYS_ANALYSE.equals(actionName)) {
            if (viewList != null) {
                Log.e(Tag, "onReceive com.iflytek.xiri.ADDSCENE viewList.clear()");
                viewList.clear();// 清空之前的
            }
            // Gathering runs off the main thread and onReceive returns at once, so the commit
            // broadcast and time_begin come after this method has finished.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // If context is not an Activity, viewList keeps its earlier value, which the
                    // step above has just cleared.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        viewList = mControlTools.getAllControlViews(activity);
                    }

                    Log.v(Tag, "viewList size =" + viewList.size());
                    String json = jsonGen.getJsonString(viewList);
                    startCommitJsonData(context, json);
                    Log.e(Tag,
                            "===========start commit 上报数据到服务器=========");
                    // time_begin is set after the commit is sent; the result branch subtracts it
                    // from time_end and logs the round trip in milliseconds.
                    time_begin = System.currentTimeMillis();
                }
            }).start();

        } else if (Utils.ACTION_XIAOI_RESULT.equals(actionName)) {
            time_end = System.currentTimeMillis();
            Log.e(Tag, "use time===============" + (time_end - time_begin)
                    + "ms");

            String cmdId = intent.getStringExtra("cmdId");
            String cmdText = intent.getStringExtra("cmdText");
            Log.e(Tag, Utils.ACTION_XIAOI_RESULT + "cmdId:"
                    + cmdId + ", cmdText" + cmdText);
            // Either extra alone is enough to try a command. When both are null, no view is
            // controlled, but the list is still cleared.
            if (cmdId != null || cmdText != null) {
                mControlTools.controlViewByCmd(viewList, cmdId, cmdText);
            }

            if (viewList != null) {
                Log.e(Tag,
                        "onReceive Utils.ACTION_XIAOI_RESULT viewList.clear()");
                viewList.clear();
            }

        } else if (Utils.ACTION_XIAOI_APP_COMMIT.equals(actionName)) {
            String json = intent
                    .getStringExtra("appControl");
            startCommitJsonData(context, json);
        }
    }

    private void startCommitJsonData(Context context, String json) {
        Intent startIntent = new Intent();
        startIntent.setAction(Utils.ACTION_XIAOI_COMMIT);
        startIntent.putExtra("systemControl", json);
        Log.d(Tag, "startCommitJsonData :" + Utils.ACTION_XIAOI_COMMIT);
        context.sendBroadcast(startIntent);
    }

}
