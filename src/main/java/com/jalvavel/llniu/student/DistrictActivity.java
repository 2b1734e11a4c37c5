/*
 * Last step of choosing a region: it lists the districts under a parent region and records the one
 * tapped. The parent id, province and city come from extras, and the district list is fetched
 * before the views are built. The parsed list becomes both the adapter's data and the list that
 * tap positions index into. A tap stores province, city and district name in preferences keyed by
 * the user's phone number, then finishes with result code 272, which the address screen checks.
 */
package com.jalvavel.llniu.student;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.AddressAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.GetAddressInfo;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DistrictActivity extends BaseActivity {
    private ListView district_lv;
    private AddressAdapter mAdapter;
    /**
     * Replaced by the parsed reply; the same instance goes to the adapter, so a row position
     * indexes the row shown.
     */
    private List<GetAddressInfo> getAddressInfos;
    private GetAddressInfo getAddressInfo;
    /**
     * Parent region id as a string; it must parse as a decimal integer before the request is
     * built.
     */
    private String pro_id;
    private String province;
    private String city;
    private String district;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_district);
    }

    @Override
    protected void doLogicBeforeInitView() {
        Bundle bundle = getIntent().getExtras();
        // The extras are read without a null check, so the bundle must be present with "id",
        // "province" and "city".
        pro_id = bundle.getString("id");
        province = bundle.getString("province");
        city = bundle.getString("city");

        GetCityRequest();
    }

    @Override
    protected void initView() {
        initTitles("请选择区", 0, 0);
        district_lv = (ListView) findViewById(R.id.district_lv);
        mAdapter = new AddressAdapter(this);
        getAddressInfos = new ArrayList<>();
        title_left.setOnClickListener(this);
        district_lv.setAdapter(mAdapter);
    }

    @Override
    protected void doLogicAfterInitView() {
        district_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into getAddressInfos because the adapter was given that
                // same list.
                getAddressInfo = getAddressInfos.get(position);
                getAddressInfo.getRegion_id();
                district = getAddressInfo.getRegion_name();
                /**
                 * 按手机号分别储存省、市、区
                 */
                String phoneNum = (String) SharedPreferencesUtils.getParam(DistrictActivity.this, "user_phone", "");
                // The keys are the phone number plus "p", "c" and "d", which CurseAddressActivity
                // reads back after this screen returns.
                SharedPreferencesUtils.setParam(DistrictActivity.this, phoneNum + "p", province);
                SharedPreferencesUtils.setParam(DistrictActivity.this, phoneNum + "c", city);
                SharedPreferencesUtils.setParam(DistrictActivity.this, phoneNum + "d", district);
                // Result 272 is the code CurseAddressActivity's onActivityResult reacts to.
                setResult(272);
                finish();
            }
        });
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }

    private void GetCityRequest() {

        RequestParams params = new RequestParams("http://api.example/UserAPP33/Area/areaList");

        params.setConnectTimeout(10 * 1000);
        // A non-numeric id throws NumberFormatException here, before any request is sent.
        params.addParameter("region_id", Integer.parseInt(pro_id));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("区的数据", result.toString());

                if (!TextUtils.isEmpty(result)) {
                    try {
                        // The TypeToken gives Gson the generic list type. If parsing throws, the
                        // exception is printed, and getAddressInfos and the adapter keep their
                        // previous data.
                        getAddressInfos = new Gson().fromJson(result, new TypeToken<ArrayList<GetAddressInfo>>() {
                        }.getType());
    /*
        把信息传给适配器
     */
                        mAdapter.setDatas(getAddressInfos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, so the list stays empty and nothing can be tapped.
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


}
