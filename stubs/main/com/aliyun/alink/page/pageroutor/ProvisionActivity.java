// Stand-in for the Alink SDK's device provisioning page: a plain page that, when "添加设备" is
// pressed, adds the new lock (model, name, its MAC) to the cloud stand-in for the signed-in
// account and returns its "uuid" and "model" with RESULT_OK, as the SDK's page does.
package com.aliyun.alink.page.pageroutor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.alink.business.alink.AlinkCloud;
import com.aliyun.alink.business.login.AlinkLoginBusiness;

import java.security.SecureRandom;

public class ProvisionActivity extends Activity {
    public static final String EXTRA_URL = "url";

    public EditText modelEdit;
    public EditText nameEdit;
    public EditText macEdit;
    public Button addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad * 3, pad, pad);

        TextView title = new TextView(this);
        title.setText("配网: " + getIntent().getStringExtra(EXTRA_URL));
        root.addView(title);

        modelEdit = field(root, "型号", "LOCK");
        nameEdit = field(root, "名称", "智能门锁");
        // The lock found on the network: its own MAC address.
        byte[] b = new byte[6];
        new SecureRandom().nextBytes(b);
        macEdit = field(root, "MAC", String.format("%02X:%02X:%02X:%02X:%02X:%02X", b[0], b[1], b[2], b[3], b[4], b[5]));

        addButton = new Button(this);
        addButton.setText("添加设备");
        addButton.setOnClickListener(v -> add());
        root.addView(addButton);
        setContentView(root);
    }

    private EditText field(LinearLayout root, String hint, String text) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setText(text);
        root.addView(edit);
        return edit;
    }

    /** Adds the device for the signed-in account and returns uuid and model. */
    public void add() {
        String userId = AlinkLoginBusiness.getInstance().getUserID();
        String model = modelEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        String mac = macEdit.getText().toString().trim();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(model) || TextUtils.isEmpty(name) || TextUtils.isEmpty(mac)) {
            Toast.makeText(this, "配网失败", Toast.LENGTH_SHORT).show();
            return;
        }
        String uuid = AlinkCloud.addDevice(userId, model, name, mac);
        Intent data = new Intent();
        data.putExtra("uuid", uuid);
        data.putExtra("model", model);
        setResult(RESULT_OK, data);
        finish();
    }
}
