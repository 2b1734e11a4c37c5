/*
 * Edits the user's lesson address, made of a region (province, city, district) plus a free-text
 * detail line of up to 40 characters. The screen starts from the extras it is given. The location
 * icon opens ProvinceActivity with request code 272. DistrictActivity stores the chosen region in
 * preferences under the user's phone number plus "p", "c" or "d", then returns result 272.
 * onActivityResult reads those keys back. Saving posts the region from preferences and the typed
 * detail, stores the detail locally under phone number plus "address", and closes the screen on an
 * "ok" reply. The save button is enabled only while the detail field has text.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CurseAddressActivity extends BaseActivity {
    /**
     * Shows province, city and district joined with no separator.
     */
    private TextView curse_txt_addressed;
    private EditText curse_edit_addressed;
    /**
     * Tapping it starts the region picker.
     */
    private ImageView location_address;
    private ReturnResult returnResult;
    private String token;
    private String province;
    private String city;
    private String district;
    private String address;
    /**
     * Phone number used as the prefix of every per-user preference key this screen reads and
     * writes.
     */
    private String phoneNum;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_curse_address);
    }

    @Override
    protected void doLogicBeforeInitView() {
        /**
         * 读取当前地址信息
         */
        phoneNum = (String) SharedPreferencesUtils.getParam(CurseAddressActivity.this, "user_phone", "");
        Bundle getBundle = getIntent().getExtras();
        if (getBundle != null) {
            province = getBundle.getString("province");
            city = getBundle.getString("city");
            // The extra is named "area" but is kept as district, and it is sent back out as
            // "area".
            district = getBundle.getString("area");
            address = getBundle.getString("address");
        }
    }

    @Override
    protected void initView() {
        initTitles("上课地址", 0, 0);
        curse_txt_addressed = (TextView) findViewById(R.id.curse_txt_addressed);
        curse_edit_addressed = (EditText) findViewById(R.id.curse_edit_addressed);
        // The length filter caps typed and pasted input at 40 characters.
        curse_edit_addressed.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(40)
        });
        location_address = (ImageView) findViewById(R.id.location_address);
        // Save starts grey and disabled until the watcher sees non-empty text.
        title_right.setText("保存");
        title_right.setTextColor(Color.GRAY);
        title_right.setEnabled(false);
        location_address.setOnClickListener(this);
        title_left.setOnClickListener(this);
        title_right.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {

        curse_txt_addressed.setText(province + city + district);
        curse_edit_addressed.setText(address);
        // Puts the cursor after the pre-filled text.
        curse_edit_addressed.setSelection(curse_edit_addressed.getText().length());
        // The watcher is attached after the initial setText, so pre-filling does not enable save;
        // only a later edit does.
        curse_edit_addressed.addTextChangedListener(watcher);
    }

    @Override
    protected void onEventClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.location_address:
                bundle = new Bundle();
                bundle.putString("province", province);
                bundle.putString("city", city);
                bundle.putString("area", district);
                // The current region goes along so the picker can start from it.
                startActivityForResult(ProvinceActivity.class, bundle, 272);
                break;
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                // The trimmed detail text is read again inside modifyAddress, so this assignment
                // only sets the same value early.
                address = curse_edit_addressed.getText().toString().trim();
                modifyAddress();
                break;
            default:
                break;
        }
    }


    /**
     * Posts the address. The region comes from the per-phone preference keys rather than from the
     * fields, so it reflects the last picker choice, or empty strings if nothing is stored.
     */
    private void modifyAddress() {
        RequestParams params = new RequestParams("http://api.example/UserAPP33/Members/editAddress");
        params.setConnectTimeout(10 * 1000);
        token = (String) SharedPreferencesUtils.getParam(CurseAddressActivity.this, "app_session_key", "");
        // The keys are the phone number plus "p", "c" or "d", matching what DistrictActivity
        // writes.
        province = (String) SharedPreferencesUtils.getParam(CurseAddressActivity.this, phoneNum + "p", "");
        city = (String) SharedPreferencesUtils.getParam(CurseAddressActivity.this, phoneNum + "c", "");
        district = (String) SharedPreferencesUtils.getParam(CurseAddressActivity.this, phoneNum + "d", "");
        address = curse_edit_addressed.getText().toString().trim();

        params.addParameter("token", token);
        params.addParameter("province", province);
        params.addParameter("city", city);
        params.addParameter("area", district);
        params.addParameter("address", address);

        // No progress dialog is shown for this request.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("xiufgai", result.toString());
                String phoneNum = (String) SharedPreferencesUtils.getParam(CurseAddressActivity.this, "user_phone", "");
                // The detail is saved locally under phone number plus "address" before the reply
                // is checked, so it is stored even when the server rejects it.
                SharedPreferencesUtils.setParam(CurseAddressActivity.this, phoneNum + "address", address);
                Log.i("454545", address);
                if (!TextUtils.isEmpty(result)) {
                    returnResult = new Gson().fromJson(result, ReturnResult.class);
                    // "ok" closes the screen with a fixed toast; any other result shows the
                    // server's message and keeps the screen open.
                    if (returnResult.getResult().equals("ok")) {
                        Toast.makeText(CurseAddressActivity.this, "保存成功 ", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(CurseAddressActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged; the screen stays open with the button still enabled.
                Log.i("error", "error");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the result code rather than the request code; 272 is what DistrictActivity sets
        // after storing a region.
        if (resultCode == 272) {
            String newProvince = (String) SharedPreferencesUtils.getParam(CurseAddressActivity.this, phoneNum + "p", "");
            String newCity = (String) SharedPreferencesUtils.getParam(CurseAddressActivity.this, phoneNum + "c", "");
            String newDistrict = (String) SharedPreferencesUtils.getParam(CurseAddressActivity.this, phoneNum + "d", "");
            String newAddress = (String) SharedPreferencesUtils.getParam(CurseAddressActivity.this, phoneNum + "address", "");
            // Compares the joined region strings. If the old region was A+B+C and the new one is
            // A+B+D, the detail line is cleared because it belonged to the old district. If they
            // are equal, the detail saved under phone number plus "address" is restored.
            if (!(province + city + district).equals(newProvince + newCity + newDistrict)) {
                curse_txt_addressed.setText(newProvince + newCity + newDistrict);
                // Clearing the text fires the watcher, which disables save until a new detail is
                // typed.
                curse_edit_addressed.setText("");
            } else {
                curse_txt_addressed.setText(newProvince + newCity + newDistrict);
                curse_edit_addressed.setText(newAddress);
                // Puts the cursor after the restored detail.
                curse_edit_addressed.setSelection(newAddress.length());
            }
        }
    }

    /**
     * Enables save, in white, whenever the detail field is non-empty, and greys it out and
     * disables it when the field is empty.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null || s.length() == 0) {
                title_right.setTextColor(Color.GRAY);
                title_right.setEnabled(false);
            } else {
                title_right.setTextColor(Color.WHITE);
                title_right.setEnabled(true);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
