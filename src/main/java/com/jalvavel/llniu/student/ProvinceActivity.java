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

/**
 * 上课地址选择第一步：省 → CityActivity（市）→ DistrictActivity（区）
 */
public class ProvinceActivity extends BaseActivity {
    private ListView province_lv;
    private List<GetAddressInfo> getAddressInfos;
    private AddressAdapter mAdapter;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_province);
    }

    @Override
    protected void doLogicBeforeInitView() {
        GetProvinceRequest();
    }

    @Override
    protected void initView() {
        initTitles("请选择省", 0, 0);
        province_lv = (ListView) findViewById(R.id.province_lv);
        mAdapter = new AddressAdapter(this);
        getAddressInfos = new ArrayList<>();
        title_left.setOnClickListener(this);
        province_lv.setAdapter(mAdapter);
    }

    @Override
    protected void doLogicAfterInitView() {
        province_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetAddressInfo getAddressInfo = getAddressInfos.get(position);
                Bundle bundle = new Bundle();
                //省id和省名传给选市界面
                bundle.putString("id", getAddressInfo.getRegion_id());
                bundle.putString("province", getAddressInfo.getRegion_name());
                startActivityForResult(CityActivity.class, bundle, 272);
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

    //获取省的数据：国家（region_id 为 1）下的地区
    private void GetProvinceRequest() {
        RequestParams mParams = new RequestParams("http://app.example/UserAPP33/Area/cityList");
        mParams.setConnectTimeout(10000);
        mParams.addParameter("region_id", 1);
        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("省的数据", result);
                if (!TextUtils.isEmpty(result)) {
                    try {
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
                Toast.makeText(ProvinceActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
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
        //省市区已存好，交回地址界面
        if (resultCode == 272) {
            setResult(272);
            finish();
        }
    }
}
