/*
 * Models one clickable view found during a scan: it links to the enclosing clickable entry and
 * collects the formatted texts and TextViews gathered under it.
 */
package com.ralsadex.tclvoicecontrol.business;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ControlView {
	private ControlView parent;

	private View curView;

	public ControlView(View curView, ControlView controlView) {
		super();
		// A null view is rejected here, but setCurView accepts null, after which getCurView
		// throws.
		if (curView == null) {
			throw new NullPointerException("curView is null");
		}
		this.curView = curView;
		this.parent = controlView;
	}

	/**
	 * @return the parent
	 */
	public ControlView getParent() {
		return parent;
	}

	/**
	 * @param parent the parent to set
	 */
	public void setParent(ControlView parent) {
		this.parent = parent;
	}

	/**
	 * @return the curView
	 */
	public View getCurView() {
		if(curView == null) {
			throw new NullPointerException("curView == null");
		}
		return curView;
	}

	/**
	 * @param curView the curView to set
	 */
	public void setCurView(View curView) {
		this.curView = curView;
	}

	/**
	 * 存储可显示字符内容列表
	 */
	private List<String> strList = new ArrayList<String>();

	/**
	 * @return the strList
	 */
	public List<String> getStrList() {
		if (strList == null) {
			throw new NullPointerException("strList == null");
		}
		return strList;
	}

	/**
	 * 存储对应的子view的列表，TextView参与mouseClick坐标计算
	 */
	private List<View> childList = new ArrayList<View>();

	/**
	 * @return the childList
	 */
	public List<View> getChildList() {
		if (childList == null) {
			throw new NullPointerException("childList == null");
		}
		return childList;
	}

	@Override
	public String toString() {
		// Joins the texts with no separator, so "A" and "B" give "AB"; an empty strList gives an
		// empty result.
		String str_tmp = "";
		for (String str : strList) {
			str_tmp += str;
		}
		return str_tmp;
	}

}
