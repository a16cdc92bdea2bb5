/*
 * Forwards a scene report, started as a service, to the com.iflytek.xiri service as a commit
 * intent. Intents without a sceneid extra are only logged, and every start returns the superclass
 * result.
 */
package com.ralsadex.tclvoicecontrol.business.iflytek;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralsadex.tclvoicecontrol.framework.Utils;
import com.ralsadex.tclvoicecontrol.utils.MyLogger;
import com.ralsadex.tclvoicecontrol.utils.Utility;

import java.net.URLDecoder;

public class IflytekService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart brings no intent
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        MyLogger.mLog().d("IflytekService onStartCommand intent:" + intent.getAction());
        // Reuses the received intent: sceneinfo becomes _scene and sceneid becomes _package before
        // the intent is restarted in the com.iflytek.xiri package.
        if (intent.hasExtra("sceneid")) {
            intent.setAction(Utils.ACTION_IFLYTEK_COMMIT);
            intent.putExtra("_scene", intent.getStringExtra("sceneinfo"));
            intent.putExtra("_package", intent.getStringExtra("sceneid"));
            // _objhash is the hash code of whatever Utility.getTopActivity returns for this
            // service.
            intent.putExtra("_objhash", Utility.getTopActivity(this).hashCode());
            MyLogger.mLog().i("getPackageName() = " + this.getPackageName());
            intent.setPackage("com.iflytek.xiri");
            startService(intent);
            MyLogger.mLog().d("onStartCommand commit:" + URLDecoder.decode(intent.toURI()));
        }
        return super.onStartCommand(intent, flags, startId);
    }


}
