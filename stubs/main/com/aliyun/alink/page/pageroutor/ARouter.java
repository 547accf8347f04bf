// Stand-in for the Alink SDK's page router: a provisioning URL opens the stand-in provisioning
// page (ProvisionActivity), whose result (uuid, model) goes back to the calling activity.
package com.aliyun.alink.page.pageroutor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ARouter {
    public static void navigateForResult(Context context, String url, int requestCode) {
        Intent intent = new Intent(context, ProvisionActivity.class);
        intent.putExtra(ProvisionActivity.EXTRA_URL, url);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
