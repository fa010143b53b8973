/*
 * Collects a name and an ID number for real-name verification, prefilled from the "name" and "id"
 * intent extras. After closing itself it hands both values to AntiAddiction's confirm dialog.
 * Showing and submitting the form are reported to FcmReport, and the static instance lets hide
 * close the form from outside.
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

/** The real-name form: name and ID number, both needed, then the confirm screen. */
public class FcmActivity extends Activity {

    private static String Tag = "FcmActivity";

    private static FcmActivity instance;
    private EditText nameInput;
    private EditText idInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm"));
        nameInput = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_name"));
        idInput = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_id"));
        nameInput.setText(getIntent().getStringExtra("name"));
        idInput.setText(getIntent().getStringExtra("id"));
        FcmReport.report(FcmReport.scene_form, "show", 0);
    }

    public void onSubmit(View v) {
        Log.d(Tag, "submit clicked");
        String name = nameInput.getText().toString().trim();
        String id = idInput.getText().toString().trim();
        // Both fields are trimmed first, so input made only of spaces counts as empty: a toast
        // appears and the form stays open.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(this, "string", "fcm_empty")));
            return;
        }
        FcmReport.report(FcmReport.scene_form, "submit", 0);
        hide();
        AntiAddiction.showConfirmDialog(name, id);
    }

    public static void hide() {
        if (instance != null) {
            instance.finish();
        }
    }

    @Override
    public void finish() {
        instance = null;
        super.finish();
        // Called after super.finish with 0 and 0, so the form closes without an exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
    }
}
