/*
 * Builds the scene JSON text by hand. View i gets command key key(i+1), whose entry points to
 * fuzzy-word group value(i+1). For one view the result is
 * {"_scene":"<package>","_commands":{"key1":["$W(value1)"]},"_fuzzy_words":{"value1":[...]}}. The
 * receivers read the name between the parentheses as the extra that holds the spoken words, so
 * both numbering runs must stay aligned.
 */
package com.ralsadex.tclvoicecontrol.business.iflytek;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.ralsadex.tclvoicecontrol.business.ControlView;
import com.ralsadex.tclvoicecontrol.business.JsonGenInterface;
import com.ralsadex.tclvoicecontrol.business.webview.WebViewUtil;

import java.util.List;

import org.json.JSONArray;

public class IflytekJsonGenImpl implements JsonGenInterface {
    private static final String LOG_TAG = "VoiceControl";
    private Context mContext;

    public IflytekJsonGenImpl(Context context) {
        mContext = context;
    }

    @Override
    public String getJsonString(final List<ControlView> list) {
        StringBuffer stringBuffer = new StringBuffer();
        
        stringBuffer.append("{\"_scene\":");
        stringBuffer.append("\"");
        stringBuffer.append(mContext.getPackageName());
        stringBuffer.append("\",");

        stringBuffer.append("\"_commands\":{");
        // After the loop, k equals list.size() (0 for an empty list), and the media keys continue
        // from there.
        int k = 0;

        for (int i = 0; i < list.size(); i++) {
            k = i + 1;
            stringBuffer.append("\"key" + k + "\":[");
            stringBuffer.append("\"$W(value" + k + ")\"");
            stringBuffer.append("],");
        }
        // With two views, the media player package adds key3 and key4 for fuzzy words and key5
        // holding the $P(_PLAY) marker.
        if ("com.ralsadex.common.mediaplayer".equals(mContext.getPackageName())) {
            Log.i(LOG_TAG, "com.ralsadex.common.mediaplayer");
            k++;
            stringBuffer.append("\"key" + k + "\":[");
            stringBuffer.append("\"$W(value" + k + ")\"");
            stringBuffer.append("],");
            k++;
            stringBuffer.append("\"key" + k + "\":[");
            stringBuffer.append("\"$W(value" + k + ")\"");
            stringBuffer.append("],");
            k++;
            stringBuffer.append("\"key" + k + "\":[");
            stringBuffer.append("\"$P(_PLAY)\"");
            stringBuffer.append("],");
        }
        // Drops the last entry's trailing comma. With no entries the last character is the opening
        // brace, which gives an empty _commands object.
        if (stringBuffer.charAt(stringBuffer.length() - 1) == ',') {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        stringBuffer.append("}");
        stringBuffer.append(",\"_fuzzy_words\":{");
        for (int i = 0; i < list.size(); i++) {
            k = i + 1;
            JSONArray nameArray = new JSONArray();
            ControlView controlItem = list.get(i);

            List<String> strList = controlItem.getStrList();
            stringBuffer.append("\"value" + k + "\":");
            // Ordinary views add their strings as an escaped JSON array. A WebView adds
            // WebViewUtil's item text inside brackets as is, or [""] when that text is null.
            if (!(controlItem.getCurView() instanceof WebView)) {
                for (int h = 0; h < strList.size(); h++) {
                    nameArray.put(strList.get(h));
                }
                stringBuffer.append((nameArray.toString()));
            } else {
                String webStr = WebViewUtil.getInstance().getWebViewJsonItem((WebView) controlItem.getCurView());
                Log.d(LOG_TAG, "WebViewUtil.getInstance().getWebViewJsonItem():" + webStr);
                if (webStr != null) {
                    stringBuffer.append("[");
                    stringBuffer.append(webStr);
                    stringBuffer.append("]");
                } else {
                    stringBuffer.append("[\"\"]");
                }

            }
            stringBuffer.append(",");
        }
        if ("com.ralsadex.common.mediaplayer".equals(mContext.getPackageName())) {
            // fuzzy words must use the same numbering as the extra media keys above
            k = list.size() + 1;
            // 快进 and 快退 are the exact texts the activity receiver compares against in this
            // package.
            stringBuffer.append("\"value" + k + "\":");
            stringBuffer.append("[\"快进" + "\"],");
            k = k + 1;
            stringBuffer.append("\"value" + k + "\":");
            stringBuffer.append("[\"快退" + "\"],");
        }
        if (stringBuffer.charAt(stringBuffer.length() - 1) == ',') {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        stringBuffer.append("}");
        stringBuffer.append("}");
        return stringBuffer.toString();
    }
}
