package com.ralsadex.tclvoicecontrol.framework;

/**
 * Action strings and type prefixes for the voice control receivers.
 */
public class Utils {
	
	/**
	 * recognition result action
	 */
	public static final String ACTION_SYSTEM_REC = "com.ralsadex.voicemanager.rec";
	
	/**
	 * command key and value
	 */
	public static final String TCL_APP_CMD = "key";
	public static final String TCL_APP_ITEM = "value";
	
	/**
	 * xiaoi semantic analyse action
	 */
	public static final String ACTION_ACTIVE_SYS_ANALYSE          = "com.ralsadex.voicecontrol.ACTION_ACTIVE_SYS_ANALYSE";
	/**
	 * Xiaoi filter type
	 */
	public static final String ACTION_FILTER_XIAOI                = "xiaoi";
	/**
	 * xiaoi nlp result action
	 */
	public static final String ACTION_XIAOI_RESULT                = "com.ralsadex.voicecontrol.ACTION_NLP_RESULT";
	/**
	 * xiaoi system control command action
	 */
	public static final String ACTION_XIAOI_COMMIT                = "com.ralsadex.voicecontrol.ACTION_SYS_CONTROL_CMD";
	/**
	 * xiaoi application control command action
	 */
	public static final String ACTION_XIAOI_APP_COMMIT            = "com.ralsadex.voicecontrol.ACTION_APP_CONTROL_CMD";

	/**
	 * iflytek filter type
	 */
	public static final String ACTION_FILTER_IFLYTEK              = "iflytek";
	/**
	 * iflytek result action
	 */
	public static final String ACTION_IFLYTEK_RESULT              = "com.ralsadex.appmarket2.viewNameIndex";
	/**
	 * iflytek commit action
	 */
	public static final String ACTION_IFLYTEK_COMMIT              = "com.iflytek.xiri2.focusActivity.COMMIT";

	/**
	 * iflytek command query action
	 */
	public static final String ACTION_IFLYTEK_ADDSCENECOMMAND     = "com.iflytek.xiri2.allActivity.QUERY";
	/**
	 * iflytek fuzzy scene command action
	 */
	public static final String ACTION_IFLYTEK_FUZZY_SCENE_SERVICE = "com.iflytek.xiri2.scenes.EXECUTE";
	/**
	 * iflytek add scene action for activities
	 */
	public static final String ACTION_IFLYTEK_ADDSCENE_TCL        = "com.iflytek.xiri.ADDSCENE_TCL";
	/**
	 * iflytek add scene action for dialogs
	 */
	public static final String ACTION_IFLYTEK_ADDSCENE_TCL_DIALOG = "com.iflytek.xiri.ADDSCENE_TCL_DIALOG";
	/**
	 * iflytek scene action
	 */
	public static final String ACTION_IFLYTEK_SCENE               = "com.iflytek.xiri.SCENE_TCL";

	/**
	 * These prefixes start the type string. setIntentFilter tests them with contains, ACTIVITY
	 * first, so neither may occur inside the other.
	 */
	public static final String ACTIVITY = "ACTIVITY";
	public static final String DIALOG   = "DIALOG";

	/**
	 * Media player control action.
	 */
	public static final String ACTION_MEDIAPLAYER_CONTROL = "com.ralsadex.voicemanager.appcmd";

}
