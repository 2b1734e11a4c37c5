/*
 * Lists the cities of a province chosen on the previous page and passes the pick on to
 * DistrictActivity. The province id and name arrive as Intent extras. The id is posted to the
 * city-list endpoint, and the parsed list both feeds the adapter and maps a tapped row back to its
 * entry. Tapping a city starts DistrictActivity with the province, the city and the city's region
 * id. A result code of 272 from that page is handed back up to this page's caller.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.AddressAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.GetAddressInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CityActivity extends BaseActivity {
    private ListView city_lv;
    private List<GetAddressInfo> getAddressInfos;
    private String pro_id;
    private AddressAdapter mAdapter;
    private GetAddressInfo getAddressInfo;
    private String province;

    @Override
    protected void setContentLayout() {
        this.setContentView(R.layout.activity_city);
    }

    @Override
    protected void doLogicBeforeInitView() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            //获取传过来的省id
            pro_id = bundle.getString("id");
            //获取传过来的省名
            province = bundle.getString("province");
            // The request is sent only when extras exist; without them the list stays empty.
            GetCityRequest();
        }
    }

    @Override
    protected void initView() {
        initTitles("请选择市", 0, 0);
        city_lv = (ListView) findViewById(R.id.city_lv);
        mAdapter = new AddressAdapter(this);
        getAddressInfos = new ArrayList<>();
        title_left.setOnClickListener(this);
        city_lv.setAdapter(mAdapter);
    }

    @Override
    protected void doLogicAfterInitView() {
        city_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getAddressInfo = getAddressInfos.get(position);
                // This local pro_id holds the tapped city's region id and shadows the field, which
                // still holds the province id.
                String pro_id = getAddressInfo.getRegion_id();
                String city = getAddressInfo.getRegion_name();

                Bundle bundle = new Bundle();
                bundle.putString("id", pro_id);
                bundle.putString("province", province);
                bundle.putString("city",city);
                // Request code 272 is passed here; onActivityResult below tests the result code,
                // not this request code.
                startActivityForResult(DistrictActivity.class, bundle, 272);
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

    //获取城市数据
    private void GetCityRequest() {

        RequestParams mParams = new RequestParams("http://app.example/UserAPP33/Area/cityList");
        mParams.setConnectTimeout(10000);
        // The "id" extra must be a decimal integer string, or parseInt throws before the request
        // is sent.
        mParams.addParameter("region_id", Integer.parseInt(pro_id));

        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("市的数据", result.toString());
                if (!TextUtils.isEmpty(result)) {
                    try {

                        // The reply must be a JSON array of GetAddressInfo; a parse failure is
                        // caught and logged, leaving the previous list and adapter data unchanged.
                        getAddressInfos = new Gson().fromJson(result,
                                new TypeToken<ArrayList<GetAddressInfo>>() {
                                }.getType());
                        // The adapter gets the same list that onItemClick indexes, so a row
                        // position maps straight to its entry.
                        mAdapter.setDatas(getAddressInfos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures only show a toast; the list stays as it was.
                Toast.makeText(CityActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When DistrictActivity finishes with result code 272, this page sets the same code for
        // its own caller and closes, so a 272 passes back through each page in turn.
        if (resultCode == 272){
            setResult(272);
            finish();
        }
    }
}
