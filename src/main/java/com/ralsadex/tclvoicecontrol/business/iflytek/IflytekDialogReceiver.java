/*
 * Handles the same voice-scene broadcasts for one dialog given at construction, but builds the
 * scene synchronously inside onReceive. A scene-command request is re-sent as ADDSCENE_TCL_DIALOG
 * only when the newest registered type is a dialog. That broadcast scans the dialog, stores the
 * JSON and its parsed form, and broadcasts it as ACTION_IFLYTEK_SCENE for commit to
 * com.iflytek.xiri. Fuzzy-scene results are mapped back to spoken text through jsonObject, echoed
 * and applied to the views.
 */
package com.ralsadex.tclvoicecontrol.business.iflytek;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class IflytekDialogReceiver extends BroadcastReceiver {

    private JsonGenInterface jsonGen;
    private ControlTools mControlTools;
    String actionName = "";
    String Tag = "dan";

    /**
     * Starts as the shared empty list, so clear() works before the first scan.
     */
    private List<ControlView> viewList = Collections.emptyList();

    private String commitJson = "";
    private JSONObject jsonObject = null;

    private Dialog mdialog = null;
    private FeedBackUtil feedBackUtil = null;

    /**
     * The dialog is the only source of views. The context given to onReceive supplies just the
     * package name and the broadcasts.
     */
    public IflytekDialogReceiver(Dialog dialog) {
        mControlTools = new ControlTools();
        mdialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        jsonGen = new IflytekJsonGenImpl(context);

        actionName = intent.getAction();

        if (Utils.ACTION_IFLYTEK_ADDSCENECOMMAND.equals(intent.getAction())) {
            if (isDialog()) {
                Log.d(Tag, "sendBroadcast:" + "Utils.ACTION_IFLYTEK_ADDSCENE_TCL_DIALOG");
                intent.setAction(Utils.ACTION_IFLYTEK_ADDSCENE_TCL_DIALOG);
                context.sendBroadcast(intent);
            }
        } else if (Utils.ACTION_IFLYTEK_ADDSCENE_TCL_DIALOG.equals(intent.getAction())) {
            if (viewList != null) {
                viewList.clear();
                commitJson = "";
                jsonObject = null;
            }

            // Only a null dialog fails this test. The scene is then built from the cleared list,
            // with no view keys.
            if (mdialog instanceof Dialog) {
                viewList = mControlTools.getAllControlViews(mdialog);
            }

            commitJson = jsonGen.getJsonString(viewList);
            try {
                // If parsing fails, jsonObject stays null from the reset above and later commands
                // resolve nothing, but the raw JSON is still broadcast.
                jsonObject = new JSONObject(commitJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            intent.setAction(Utils.ACTION_IFLYTEK_SCENE);
            intent.putExtra("sceneinfo", commitJson);
            intent.putExtra("sceneid", context.getPackageName());
            context.sendBroadcast(intent);
        } else if (Utils.ACTION_IFLYTEK_FUZZY_SCENE_SERVICE.equals(intent.getAction())) {
            if (!isDialog()) {
                return;
            }

            Log.d(Tag, "ACTION_IFLYTEK_FUZZY_SCENE_SERVICE dialog");

            String key = intent.getStringExtra("_command");

            String keyStr = null;
            String value = null;
            String cmdText = null;

            if (key != null && !"".equals(key) && jsonObject != null) {
                try {
                    keyStr = jsonObject.getJSONObject("_commands").getString(key);
                    // For example, ["$W(value2)"] gives value2, whose intent extra holds the
                    // spoken text. There is no play-marker branch here.
                    value = keyStr.substring(keyStr.indexOf('(') + 1, keyStr.indexOf(')'));
                    cmdText = intent.getStringExtra(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Any non-null part is enough, so a non-null key alone triggers feedback and the view
            // action even if cmdText is null.
            if (key != null || value != null || cmdText != null) {
                feedBackUtil = new FeedBackUtil(context);
                feedBackUtil.handleCmdText(cmdText, intent);
                mControlTools.controlViewByCmd(viewList, key, cmdText);
            }

            // viewList is emptied after every command while jsonObject is kept. A second command
            // before a new scan therefore acts on an empty list.
            if (viewList != null) {
                viewList.clear();
            }
        } else if (Utils.ACTION_IFLYTEK_SCENE.equals(intent.getAction())) {
            // Same commit step as the activity receiver, with the action taken from
            // Utils.ACTION_IFLYTEK_COMMIT.
            if (intent.hasExtra("sceneid")) {
                intent.setAction(Utils.ACTION_IFLYTEK_COMMIT);
                intent.putExtra("_scene", intent.getStringExtra("sceneinfo"));
                intent.putExtra("_package", intent.getStringExtra("sceneid"));
                intent.setPackage("com.iflytek.xiri");
                MyLogger.mLog().i("begin startService ,Uri.decode(intent.toURI()) = " + Uri.decode(intent.toURI()));
                context.startService(intent);
            }
        }
    }

    /**
     * True only when the first element of the type list is non-null and its text contains
     * Utils.DIALOG.
     */
    private boolean isDialog() {
        LinkedList<Object> typeList = RegVoiceControlReceiver.getTypeList();
        RegVoiceControlReceiver.displayAllNodes();

        if (typeList.isEmpty()) {
            return false;
        } else {
            Object freshestType = typeList.getFirst();
            if(freshestType == null){
            	return false;
            }
            if (freshestType.toString().contains(Utils.DIALOG)) {
                Log.d(Tag, "isDialog");
                return true;
            }
            return false;
        }
    }
}
