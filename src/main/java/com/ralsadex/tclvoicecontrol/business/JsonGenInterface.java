/*
 * Turns a scanned ControlView list into one JSON string.
 */
package com.ralsadex.tclvoicecontrol.business;

import java.util.List;

/**
 * 提供Json串生成接口
 */

public interface JsonGenInterface {
	public String getJsonString(List<ControlView> controlViews);
}
