/*
 * Builds a JSON object of the form {"_commands":{"key1":[...],"key2":[...]}} by joining strings,
 * with one numbered key per ControlView in list order. A WebView entry takes its array contents
 * from WebViewUtil. Any other view's texts are escaped with JSONObject.quote, and an empty array
 * gets a single "".
 */
package com.ralsadex.tclvoicecontrol.business.xiaoi;

import android.util.Log;
import android.webkit.WebView;

import com.ralsadex.tclvoicecontrol.business.ControlView;
import com.ralsadex.tclvoicecontrol.business.JsonGenInterface;
import com.ralsadex.tclvoicecontrol.business.webview.WebViewUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 根据解析网页的节点生成Json字符串
 */
public class XiaoiJsonGenImpl implements JsonGenInterface {
    private String Tag = "VoiceControl";

    /**
     * 根据解析网页的节点生成Json字符串
     */
    @Override
    public String getJsonString(List<ControlView> list) {
        StringBuffer sb = new StringBuffer();
        sb.append("{\"");
        sb.append("_commands").append("\":{");
        // With no views, the output is {"_commands":{"":[""]}}.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ControlView controlItem = list.get(i);
                List<String> strList = controlItem.getStrList();
                // Keys count from 1, so the third view in the list becomes "key3".
                sb.append("\"key" + (i + 1) + "\":[");
                // The WebViewUtil string goes between the brackets unescaped, so it must already
                // be a comma-separated list of JSON values.
                if (controlItem.getCurView() instanceof WebView) {
                    String webStr = WebViewUtil.getInstance().getWebViewJsonItem((WebView) controlItem.getCurView());
                    Log.d(Tag, "WebViewUtil.getInstance().getWebViewJsonItem():" + webStr);
                    if (webStr != null) {
                        sb.append(webStr);
                    } else {
                        sb.append("\"\"");
                    }
                } else {
                    if (strList.size() > 0) {
                        // For example, the texts Play and Stop give ["Play","Stop"].
                        for (int j = 0; j < strList.size(); j++) {
                            sb.append(JSONObject.quote(strList.get(j))).append(",");
                        }
                        sb.deleteCharAt(sb.length() - 1);      //删除最后一个逗号
                    } else {
                        sb.append("\"\"");
                    }
                }
                sb.append("],");
            }
            // Removes the comma after the last "]," so the object closes cleanly.
            sb.deleteCharAt(sb.length() - 1);
        } else {
            //a view without component
            sb.append("\"\":[");
            sb.append("\"").append("\"");
            sb.append("]");
        }
        sb.append("}}");

        return sb.toString();
    }
}
