package com.ralsadex.tclvoicecontrol.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.ralsadex.tclvoicecontrol.business.iflytek.IflytekActivityReceiver;
import com.ralsadex.tclvoicecontrol.business.iflytek.IflytekDialogReceiver;

import java.util.LinkedList;

/**
 * Registers one broadcast receiver for an Activity or Dialog and keeps the type strings of
 * instances in a static queue shared by all instances.
 */
public class RegVoiceControlReceiver {
	/**
	 * mContext is the context of the receiving activity or dialog
	 * receiver is the receiver 
	 */
	private Context mContext = null;
	private BroadcastReceiver receiver = null;
	/**
	 * true while an activity receiver is registered; while it is set,
	 * no new activity receiver is created.
	 */
	private static boolean HAVE_ACTIVITY_RECEIVER = false;

	/**
	 * A queue of type. The head of the queue is always the freshest.
	 */
	private static LinkedList<Object> typeList = new LinkedList<Object>();

	/**
	 * type is ACTIVITY (type.contains("ACTIVITY") ==true)
	 * or DIALOG(type.contains("DIALOG") ==true)
	 */
	private String type = "";
	/**
	 * Uniform DTAG
	 */
	private String Tag = "VoiceControl";
	
	/**
	 * Context and type are set before the receiver is chosen from the same object. Any other
	 * object leaves mContext and the receiver null, so register and unregister return early.
	 */
	public RegVoiceControlReceiver(Object myContext) {
		initContextMethod(myContext);
		this.receiver = createControlReceiver(myContext);
		if(mContext!=null){
			Log.i(Tag, mContext.getClass().toString()+"new RegVoiceControlReceiver");
		}
	}
	
	/**
	 * when a new obj instance new a RegVoiceControlReceiver obj,
	 * initContextMethod will get a Context and type: ACTIVITY or DIALOG
	 * @param myContext
	 */
	private void initContextMethod(Object myContext){
		if (myContext instanceof Activity) {
			mContext = (Activity) myContext;
			// type is the prefix followed by the object's toString(). linkPush and linkPop match
			// on this whole string.
			this.type = Utils.ACTIVITY+myContext.toString();
		} else if (myContext instanceof Dialog) {
			// Dialogs register on the application context. The receiver stays registered after the
			// dialog closes until this instance unregisters it.
			mContext = ((Dialog) myContext).getContext().getApplicationContext();
			if(mContext==null){
				Log.i("dan", "object instanceof dialog mcontext=====null");
				return;
			}
			this.type = Utils.DIALOG+myContext.toString();
		} else {
			Log.e(Tag, "initContextMethod() mContext is null!!!");
		}
	}
	
	/**
	 * a new Receiver for register or unregister, the receive is
	 * IflytekActivityReceiver or IflytekDialogReceiver
	 * @param obj
	 * @return Receiver
	 */
	private BroadcastReceiver createControlReceiver(Object obj) {
		if (obj instanceof Activity) {
			// The flag is static, so while any instance holds it a new Activity instance gets a
			// null receiver.
			if(getActivityReceiverFlag()) {
				return null;
			} else {
				return new IflytekActivityReceiver();
			}
		} else if (obj instanceof Dialog) {
			return new IflytekDialogReceiver((Dialog)obj);
		}

		return null;
	}

	/**
	 * Get a Receiev for register or unregister, the receive is
	 * IflytekActivityReceiver or IflytekDialogReceiver
	 * @return Receiver
	 */
	private BroadcastReceiver getControlReceiver() {
		return receiver;
	}


	/**
	 * register a receiver,
	 * 1.mContext(ACTIVITY), and Receiver class is IflytekActivityReceiver;
	 * 2.mContext(DIALOG), and Receiver class is IflytekDialogReceiver
	 */
	public void registerVoiceControlReceiver() {
		if(mContext==null){
			Log.e(Tag, "registerVoiceControlReceiver:mContext == null");
			return;
		}
		Log.d(Tag, "--start registerVoiceControlReceiver--");
		Log.d(Tag, "Package:" + getPackageName(mContext));
		Log.d(Tag, mContext.getClass().toString());
		if (null == getControlReceiver()) {
			Log.e(Tag, "--getControlReceiver() == null, finished--");
			return;
		}
		// Registration is skipped entirely for listed packages, and the flag is left unchanged.
		if(isListedPackage()){
			Log.e(Tag, "--isListedPackage() finished--");
			return;
		}
		setIntentFilter(Utils.ACTION_FILTER_IFLYTEK);
		// Set only by an Activity's registration, so later Activity instances get no receiver until
		// its unregister clears it. A dialog leaves the flag alone.
		if (type.contains(Utils.ACTIVITY)) {
			setActivityReceiverFlag(true);
		}
		Log.i(Tag, "--registerVoiceControlReceiver succeed--");
	}
	
	/**
	 * setIntentFilter according to the action type.
	 * if you need new filte, commit additional "!!ACTION_FILTER_***!!" filter.
	 * please refer to the Class Utils for more details
	 * @param actionType
	 */
	private void setIntentFilter(String actionType) {
		IntentFilter filter = new IntentFilter();
		Log.e(Tag, "setIntentFilter!! actionType:" + actionType);
		if (Utils.ACTION_FILTER_IFLYTEK.equals(actionType)) {
			Log.e(Tag, "setIntentFilter:" + Utils.ACTION_IFLYTEK_ADDSCENECOMMAND);
			filter.addAction(Utils.ACTION_IFLYTEK_FUZZY_SCENE_SERVICE);
			filter.addAction(Utils.ACTION_IFLYTEK_ADDSCENECOMMAND);
			// ACTIVITY is tested first. A type matching neither adds only the three shared
			// actions.
			if (type.contains(Utils.ACTIVITY)) {
				filter.addAction(Utils.ACTION_IFLYTEK_ADDSCENE_TCL);
			} else if (type.contains(Utils.DIALOG)) {
				filter.addAction(Utils.ACTION_IFLYTEK_ADDSCENE_TCL_DIALOG);
			}
			filter.addAction(Utils.ACTION_IFLYTEK_SCENE);
		} else if (Utils.ACTION_FILTER_XIAOI.equals(actionType)) {
			filter.addAction(Utils.ACTION_ACTIVE_SYS_ANALYSE);
			filter.addAction(Utils.ACTION_XIAOI_APP_COMMIT);
			filter.addAction(Utils.ACTION_XIAOI_RESULT);
		}
		mContext.registerReceiver(getControlReceiver(), filter);
	}

	/**
	 * Unregister the receiver
	 */
	public void unregisterVoiceControlReceiver() {
		if(mContext==null){
			Log.i(Tag, "unregisterVoiceControlReceiver:mContext ======null");
			return;
		}
		Log.d(Tag, "--start unregisterVoiceControlReceiver--");
		Log.d(Tag, "Package:" + this.getPackageName(mContext));
		Log.d(Tag, mContext.getClass().toString());
		// For listed packages registration was skipped, so there is nothing to unregister.
		if(isListedPackage()){
			Log.e(Tag, "--isListedPackage() finished--");
			return;
		}
		if (getControlReceiver() == null) {
			Log.e(Tag, "--getControlReceiver() == null, finished--");
			return;
		}
		mContext.unregisterReceiver(getControlReceiver());
		// The flag is cleared only by an Activity's unregister.
		if (type.contains(Utils.ACTIVITY)) {
			setActivityReceiverFlag(false);
		}
		Log.i(Tag, "--unregisterVoiceControlReceiver succeed--");
	}

	/**
	 * judge whether the context's package is one of the listed packages
	 * return true----is one of them
	 * return false----is 3rd-party
	 * @return
	 */
	private boolean isListedPackage(){
		// getPackageName returns "" for a null context, which matches no entry. Entries using
		// contains also match longer names holding that text; entries using equals match only the
		// exact name.
		String currentPackageName = this.getPackageName(mContext);
		if (currentPackageName != null
				&& (currentPackageName.contains("com.ralsadex.a71s")
					|| currentPackageName.contains("com.ralsadex.ui.qiyi")
					|| currentPackageName.equals("com.ralsadex.cyberui")
					|| currentPackageName.equals("com.ralsadex.tv")
					|| currentPackageName.equals("com.ralsadex.settings")
					|| currentPackageName.contains("com.ralsadex.kuwo.smarttv")
					|| currentPackageName.contains("com.qiyi.video")
					|| currentPackageName.equals("com.iflytek.xiri")
					|| currentPackageName.equals("com.iflytek.iqiyivideo")
					|| currentPackageName.equals("com.ralsadex.matrix.catv")
					|| currentPackageName.equals("com.ktcp.video"))) {
			return true;
		}
		return false;
	}
	
	/**
	 * get the package name of the context, "" if it is null
	 * @param context
	 */
	private String getPackageName(Context context){
		if(context==null){
			Log.i("dan", "getpackageName mcontext====null");
			return "";
		}
		return context.getPackageName();
	}
	
	/**
	 * remove this type from the queue
	 */
	public void linkPop(){
		if(!"".equals(type)){
			// LinkedList.remove(Object) drops only the first equal entry. Since pushes go to the
			// head, that is the freshest one.
			this.typeList.remove(type);
			Log.i("dan", "pop type"+type);
			displayAllNodes();
		}
	}
	
	/**
	 * head into of queue
	 */
	public void linkPush(){
		if(!"".equals(type)){
			// Pushing twice without a pop leaves two entries, and each pop removes one. An empty
			// type, from an unknown object, is never queued.
			this.typeList.addFirst(type);
			Log.i("dan", "push type"+type);
			displayAllNodes();
		}
	}
	
	/**
	 * set HaveActivityReceiver Flag.Act=true while VuiceControl Receiver Regitsed.
	 * Act=fasle while VuiceControl Receiver Unregitsed.
	 * @param Act
	 */
	private void setActivityReceiverFlag(boolean Act)
	{
		this.HAVE_ACTIVITY_RECEIVER = Act;
	}
	
	/**
	 * get Have Acrivity Receiver Flag. ture if have a HAVE_ACTIVITY_RECEIVER, else not.
	 */
	private boolean getActivityReceiverFlag()
	{
		return this.HAVE_ACTIVITY_RECEIVER;
	}
	
	public static void displayAllNodes(){
		for(Object obj : typeList){
			Log.i("dan", "display:::::::"+obj.toString());
		}
	}
	
	/**
	 * Returns the live static list, so a caller's change affects every instance.
	 */
	public static LinkedList<Object> getTypeList() {
		return typeList;
	}
	
}
