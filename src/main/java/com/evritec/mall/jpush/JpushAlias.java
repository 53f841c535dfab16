/*
 * Registers the signed-in user's push alias with JPush. setAlias reads idToken from the private
 * "order" preferences, takes the part before the first "|", and posts it to a Handler, which then
 * calls JPushInterface. The callback handles only code 6002. For that code, if the network is
 * connected, it reposts the same alias after 60,000 ms, and this repeats for every further 6002
 * with no limit. All other result codes are ignored.
 */
package com.evritec.mall.jpush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evritec.mall.base.BaseActivity;

import java.util.Set;

/**
 * Create instances on a thread that has a Looper, such as the main thread, because the no-argument
 * Handler field binds to the constructing thread's Looper.
 */
public class JpushAlias {


    Context context;
    /**
     * Log lines from this class appear under the BaseActivity tag, not JpushAlias.
     */
    public static final String TAG = BaseActivity.class.getSimpleName();
    private SharedPreferences preferences;
    public JpushAlias(Context context) {

        // Both the handler and the alias callback use this context, so it stays alive as long as
        // this object does.
        this.context = context;

    }

    private final static int MSG_SET_ALIAS = 1001;
    public void setAlias(){
        preferences = context.getSharedPreferences("order", Context.MODE_PRIVATE);
        // A missing or empty token sends nothing, so no alias is registered until a user token is
        // stored.
        if(preferences.getString("idToken", "").length()!=0) {

            // The token is split on a literal "|": "abc|xyz" yields "abc", and a token without "|"
            // is used whole.
            String alias = preferences.getString("idToken", "").split("\\|")[0];
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
        }
    }



    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    // Runs on the Handler's thread, so both the first attempt and the delayed
                    // retries call JPush from the same thread.
                    JPushInterface.setAliasAndTags(context, (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002:
                    // 设置超时，有网络时一分钟后重试
                    if (ExampleUtil.isConnected(context)) {
                        // The retry reuses the alias that JPush reported in the callback, rather
                        // than reading preferences again.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;
            }

        }
    };
}
