// Stand-in for libzxing's camera scanner page: no camera here, so the code it "sees" is the one
// handed to it (nextScan before it opens, or scanned(text) while it is open); it returns that
// text as extra "result" with RESULT_OK. Back returns nothing, as a cancelled scan does.
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    /** The code the next opened scanner sees; taken (and cleared) when it opens. */
    public static volatile String nextScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setText("将二维码放入框内，即可自动扫描");
        setContentView(hint);
        String text = nextScan;
        nextScan = null;
        if (text != null) scanned(text);
    }

    /** A code was read: returns it as "result" and closes. */
    public void scanned(String text) {
        Intent data = new Intent();
        data.putExtra("result", text);
        setResult(RESULT_OK, data);
        finish();
    }
}
