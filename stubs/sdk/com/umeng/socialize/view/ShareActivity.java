// Stand-in for the Umeng social SDK's share screen: a plain Activity; no share service is reached.
package com.umeng.socialize.view;

import android.app.Activity;

public class ShareActivity extends Activity {

    protected void a() {
    }
}
