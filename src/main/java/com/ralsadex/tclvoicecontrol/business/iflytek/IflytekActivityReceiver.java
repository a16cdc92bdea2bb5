/*
 * Drives the activity side of the voice-scene exchange through one receiver that handles four
 * actions. A scene-command request is re-sent as ADDSCENE_TCL only when the newest registered type
 * is an activity. That broadcast makes a background thread collect the activity's views, build
 * scene JSON and broadcast it as ACTION_IFLYTEK_SCENE, which is then forwarded to the
 * com.iflytek.xiri service as a commit. A later fuzzy-scene result is resolved against the stored
 * jsonObject to recover the spoken text, which goes to the media player or to ControlTools. Fields
 * carry this state, so commands depend on a scene built earlier by the same receiver instance.
 */
package com.ralsadex.tclvoicecontrol.business.iflytek;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ralsadex.tclvoicecontrol.business.ControlTools;
import com.ralsadex.tclvoicecontrol.business.ControlView;
import com.ralsadex.tclvoicecontrol.business.JsonGenInterface;
import com.ralsadex.tclvoicecontrol.framework.RegVoiceControlReceiver;
import com.ralsadex.tclvoicecontrol.framework.Utils;
import com.ralsadex.tclvoicecontrol.utils.MyLogger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IflytekActivityReceiver extends BroadcastReceiver {

    private JsonGenInterface jsonGen;
    private ControlTools mControlTools;
    String actionName = "";
    private String Tag = "VoiceControl";

    /**
     * Starts as the shared empty list, so clear() and size() work before any scan.
     */
    private List<ControlView> viewList = Collections.emptyList();

    private String commitJson = "";
    /**
     * Parsed form of the last scene. While it is null, every fuzzy-scene command is dropped.
     */
    private JSONObject jsonObject = null;
    private int threadCount = 0;
    private int broadcastCount = 0;
    /**
     * Guards only the view collection. The JSON build and the broadcast run outside it.
     */
    private Object mLock = new Object();
    private FeedBackUtil feedBackUtil = null;

    public IflytekActivityReceiver() {
        mControlTools = new ControlTools();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        jsonGen = new IflytekJsonGenImpl(context);
        actionName = intent.getAction();
        Log.d(Tag, this.toString() + ": count -->" + broadcastCount);
        Log.d(Tag, "VoiceBroadcastReceiver context:" + context);
        Log.d(Tag, "VoiceBroadcastReceiver actionName:" + actionName);
        Log.d(Tag, "-------------------");
        broadcastCount++;
        if (Utils.ACTION_IFLYTEK_ADDSCENECOMMAND.equals(intent.getAction())) {
            // The intent is renamed and re-sent rather than scanned here, so a scan happens only
            // while an activity is the newest registered type.
            if (isActivity()) {
                Log.d(Tag, "sendBroadcast:" + "Utils.ACTION_IFLYTEK_ADDSCENE_TCL:" + (broadcastCount - 1));
                intent.setAction(Utils.ACTION_IFLYTEK_ADDSCENE_TCL);
                context.sendBroadcast(intent);
            }
        } else if (Utils.ACTION_IFLYTEK_ADDSCENE_TCL.equals(intent.getAction())) {
            // Resets the previous scene first, so if the new JSON fails to parse, jsonObject stays
            // null instead of holding old keys.
            if (viewList != null) {
                viewList.clear();
                commitJson = "";
                jsonObject = null;
            }

            // Collection runs on a new thread so onReceive returns at once. The scene broadcast
            // leaves from this thread once the JSON is ready.
            new Thread() {

                @Override
                public void run() {
                    Log.d(Tag, context.toString() + ":new Thread start..." + "-->count:" + threadCount);

                    // When the context is not an Activity, no scan happens and the scene is built
                    // from the cleared list, with no view keys.
                    if (context instanceof Activity) {
                        synchronized (mLock) {
                            Log.v(Tag, "get Lock and start get AllControlViews");
                            Activity activity = (Activity) context;
                            viewList = mControlTools.getAllControlViews(activity);
                        }
                    }
                    Log.v(Tag, "viewList size =" + viewList.size());
                    // commitJson is broadcast even when parsing fails. In that case no later
                    // command can be resolved.
                    commitJson = jsonGen.getJsonString(viewList);
                    try {
                        jsonObject = new JSONObject(commitJson);
                        Log.d(Tag, "json生成完成");
                    } catch (JSONException e) {
                        Log.d(Tag, "Error:json生成错误");
                        e.printStackTrace();
                    }
                    MyLogger.mLog().d("getJsonString1:" + commitJson.toString());
                    Log.e(Tag, "====start commit 上报数据到服务器=====");

                    // The received intent is reused, so its other extras travel with the scene.
                    // sceneid carries the package name that the ACTION_IFLYTEK_SCENE branch
                    // forwards as _package.
                    intent.setAction(Utils.ACTION_IFLYTEK_SCENE);
                    intent.putExtra("sceneinfo", commitJson);
                    intent.putExtra("sceneid", context.getPackageName());
                    context.sendBroadcast(intent);
                    Log.d(Tag, "控件信息收集完成，发送上报广播send broadcast action:com.iflytek.xiri.SCENE_TCL");
                }

                @Override
                public void destroy() {
                    super.destroy();
                    Log.d(Tag, "控件解析线程被回收了！！！");
                }
            }.start();

        } else if (Utils.ACTION_IFLYTEK_SCENE.equals(intent.getAction())) {
            Log.d(Tag, "收到上报广播，启动上报receive action Utils.ACTION_IFLYTEK_SCENE");
            // Only intents with sceneid are committed: they are renamed to topActivity.COMMIT,
            // limited to the com.iflytek.xiri package, and started as a service with the scene
            // JSON in _scene.
            if (intent.hasExtra("sceneid")) {
                intent.setAction("com.iflytek.xiri2.topActivity.COMMIT");
                intent.putExtra("_scene", intent.getStringExtra("sceneinfo"));
                intent.putExtra("_package", intent.getStringExtra("sceneid"));
                intent.setPackage("com.iflytek.xiri");
                MyLogger.mLog().i("begin startService ,Uri.decode(intent.toURI()) = " + Uri.decode(intent.toURI()));
                context.startService(intent);
                Log.d(Tag, "页面信息上报完成send intent to com.iflytek.xiri2.topActivity.COMMIT");
            }
        } else if (Utils.ACTION_IFLYTEK_FUZZY_SCENE_SERVICE.equals(intent.getAction())) {
            Log.i(Tag, "receive Utils.ACTION_IFLYTEK_FUZZY_SCENE_SERVICE 收到讯飞返回的控制广播");

            // Commands are acted on only while an activity is the newest registered type.
            if (!isActivity()) {
                return;
            }
            String _commandKey = intent.getStringExtra("_command");
            String _action = intent.getStringExtra("_action");
            // Both extras default to -1 when absent. The play path uses offset only when position
            // is -1; for example, no position and offset 15 gives 15.
            int position = intent.getIntExtra("position", -1);
            int offset = intent.getIntExtra("offset", -1);

            Log.i(Tag, "ACTION_IFLYTEK_FUZZY_SCENE_SERVICE _command:" + _commandKey);
            Log.i(Tag, "ACTION_IFLYTEK_FUZZY_SCENE_SERVICE _action:" + _action);
            Log.i(Tag, "ACTION_IFLYTEK_FUZZY_SCENE_SERVICE position:" + position);
            Log.i(Tag, "ACTION_IFLYTEK_FUZZY_SCENE_SERVICE offset:" + offset);

            String keyStr = null;
            String key = null;
            String cmdText = null;

            // _command names an entry in the stored _commands object, such as key3. A missing or
            // empty key, or no scene yet, goes straight to the clean-up below.
            if (_commandKey != null && !"".equals(_commandKey) && jsonObject != null) {
                try {
                    // getString turns the JSON array into its text, so keyStr reads like
                    // ["$W(value3)"] or ["$P(_PLAY)"]. The test below compares against that exact
                    // text.
                    keyStr = jsonObject.getJSONObject("_commands").getString(_commandKey);
                    Log.d(Tag, "keyStr:" + keyStr);
                    Log.d(Tag, "context package:" + context.getPackageName());
                    // The play entry forwards _action and the position to the player as an
                    // ACTION_MEDIAPLAYER_CONTROL broadcast. key and cmdText stay null, so the
                    // method then clears viewList and returns.
                    if ("[\"$P(_PLAY)\"]".equals(keyStr)) {
                        Intent itMedia = new Intent();
                        itMedia.setAction(Utils.ACTION_MEDIAPLAYER_CONTROL);
                        Bundle bd = new Bundle();
                        bd.putString("type", _action);
                        bd.putInt("position", position == -1 ? offset : position);
                        itMedia.putExtras(bd);
                        feedBackUtil = new FeedBackUtil(context);
                        feedBackUtil.handleMediaPlayer(_action, (position == -1 ? offset : position), intent);
                        context.sendBroadcast(itMedia);
                        Log.d(Tag, "context sendBroadcast to mediaPalyer");
                    } else {
                        // Takes the text between the parentheses, e.g. ["$W(value3)"] gives
                        // value3, and reads the spoken words from the intent extra of that name.
                        key = keyStr.substring(keyStr.indexOf('(') + 1, keyStr.indexOf(')'));
                        cmdText = intent.getStringExtra(key);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // viewList is emptied so it is not reused, while jsonObject is kept for later
            // commands.
            if (key == null && cmdText == null) {
                if (viewList != null) {
                    Log.e(Tag, "onReceive Utils.ACTION_XIAOI_RESULT viewList.clear()");
                    viewList.clear();
                }
                return;
            }

            Log.d(Tag, "cmdText:" + cmdText);

            // In the media player package, 快进 and 快退 (fast forward and rewind) become a fixed
            // 40-second FORWARD or BACKWARD request instead of a view action, then viewList is
            // cleared.
            if ("com.ralsadex.common.mediaplayer".equals(context.getPackageName())) {
                if ("快进".equals(cmdText)) {
                    Intent itMedia = new Intent();
                    itMedia.setAction(Utils.ACTION_MEDIAPLAYER_CONTROL);
                    Bundle bd = new Bundle();
                    bd.putString("type", "FORWARD");
                    bd.putInt("position", 40);
                    itMedia.putExtras(bd);
                    feedBackUtil = new FeedBackUtil(context);
                    feedBackUtil.handleCmdText("快进", intent);
                    context.sendBroadcast(itMedia);
                    Log.d(Tag, "context sendBroadcast to mediaPalyer 快进");

                    if (viewList != null) {
                        Log.e(Tag, "onReceive Utils.ACTION_XIAOI_RESULT viewList.clear()");
                        viewList.clear();
                    }
                    return;
                }

                if ("快退".equals(cmdText)) {
                    Intent itMedia = new Intent();
                    itMedia.setAction(Utils.ACTION_MEDIAPLAYER_CONTROL);
                    Bundle bd = new Bundle();
                    bd.putString("type", "BACKWARD");
                    bd.putInt("position", 40);
                    itMedia.putExtras(bd);
                    feedBackUtil = new FeedBackUtil(context);
                    feedBackUtil.handleCmdText("快退", intent);
                    context.sendBroadcast(itMedia);
                    Log.d(Tag, "context sendBroadcast to mediaPalyer 快退");

                    if (viewList != null) {
                        Log.e(Tag, "onReceive Utils.ACTION_XIAOI_RESULT viewList.clear()");
                        viewList.clear();
                    }
                    return;
                }
            }
            // Any other text is echoed through the feedback channel and then matched by
            // ControlTools against the collected views by command key and text.
            feedBackUtil = new FeedBackUtil(context);
            feedBackUtil.handleCmdText(cmdText, intent);

            // ------------>控制view
            mControlTools.controlViewByCmd(viewList, _commandKey, cmdText);
        }

    }

    /**
     * Reads the first element of RegVoiceControlReceiver's type list. An empty list, a null
     * element, or text without Utils.ACTIVITY all give false.
     */
    private boolean isActivity() {
        LinkedList<Object> typeList = RegVoiceControlReceiver.getTypeList();
        RegVoiceControlReceiver.displayAllNodes();


        if (typeList.isEmpty()) {
            return false;
        } else {
            Object freshestType = typeList.getFirst();
            if(freshestType == null){
            	return false;
            }
            if (freshestType.toString().contains(Utils.ACTIVITY)) {
                Log.d(Tag, "isActivity");
                return true;
            }
            return false;
        }
    }

}
