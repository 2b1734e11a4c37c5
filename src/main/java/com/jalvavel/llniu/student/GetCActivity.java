/*
 * Lists the cities of one province and saves the one the user picks. doLogicBeforeInitView reads
 * the province id from the intent extras and starts GetCityRequest. The reply is parsed into
 * getAddressInfos and handed to the adapter. Tapping a row stores that row's region name under
 * "CourseCity" in shared preferences and closes the screen with result 0x999.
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

import org.xutils.http.RequestParams;
import org.xutils.x;

public class GetCActivity extends BaseActivity {
    private ListView city_lv;
    private String pro_id;
    private String province;
    private List<GetAddressInfo> getAddressInfos;
    private GetAddressInfo getAddressInfo;
    private AddressAdapter mAdapter;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_city);
    }

    @Override
    protected void doLogicBeforeInitView() {
        Bundle bundle = getIntent().getExtras();
        // The "id" extra must be a decimal integer string, because GetCityRequest passes it to
        // Integer.parseInt, which throws otherwise.
        pro_id = bundle.getString("id");
        province = bundle.getString("province");
        GetCityRequest();
    }

    @Override
    protected void initView() {
        initTitles("请选择市",0,0);
        city_lv = (ListView) findViewById(R.id.city_lv);
        mAdapter=new AddressAdapter(this);
        getAddressInfos=new ArrayList<>();
        title_left.setOnClickListener(this);
        city_lv.setAdapter(mAdapter);
    }

    @Override
    protected void doLogicAfterInitView() {
        city_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows index the same list that onSuccess gave the adapter, so the position maps
                // directly to the clicked city.
                getAddressInfo = getAddressInfos.get(position);
                String city = getAddressInfo.getRegion_name();
                SharedPreferencesUtils.setParam(GetCActivity.this,"CourseCity",city);
                // 0x999 tells the caller a city was saved; leaving through title_left finishes
                // without setting any result.
                setResult(0x999);
                finish();
            }
        });
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
        }
    }
    private void GetCityRequest(){
        RequestParams params = new RequestParams("http://api.example/UserAPP33/Area/cityList");
        params.setConnectTimeout(10 * 1000);
        // The province id is sent as an int, not as the string extra.
        params.addParameter("region_id", Integer.parseInt(pro_id));
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("市的数据",result.toString());
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // A reply that is not a JSON array of GetAddressInfo is caught and logged,
                        // which leaves the list and the adapter as they were.
                        getAddressInfos = new Gson().fromJson(result,
                                new TypeToken<ArrayList<GetAddressInfo>>() {
                                }.getType());
                        mAdapter.setDatas(getAddressInfos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only logged, so the list keeps whatever it held and no dialog
                // appears.
                Log.i("error","error");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
