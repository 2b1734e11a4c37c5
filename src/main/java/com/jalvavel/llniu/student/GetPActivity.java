/*
 * Lists provinces fetched from the server. Tapping one starts the next screen (GetCActivity by
 * default) with that region's id and name. When the next screen returns the done code, this screen
 * passes the same Intent back to its own caller and closes. The request is sent in
 * doLogicBeforeInitView, and its onSuccess callback fills both the field list and the adapter.
 * Subclasses choose another next screen and done code through the protected constructor.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;
import android.os.Bundle;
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
 * 课程首页选择城市：先选省，再由 GetCActivity 选市
 */
public class GetPActivity extends BaseActivity {
    private ListView get_p_lv;
    private List<GetAddressInfo> getAddressInfos;
    private AddressAdapter mAdapter;
    /**
     * 选市的界面和选好后交回的结果码
     */
    private final Class<?> nextActivity;
    /**
     * The same value is passed when starting the next screen and is then compared with the result
     * code in onActivityResult.
     */
    private final int doneCode;

    /**
     * Android builds activities through the public no-argument constructor; it chains to the
     * protected one with GetCActivity and 0x999.
     */
    public GetPActivity() {
        this(GetCActivity.class, 0x999);
    }

    /**
     * Lets a subclass such as ProvinceActivity reuse this province list with its own next screen
     * and code.
     */
    protected GetPActivity(Class<?> nextActivity, int doneCode) {
        this.nextActivity = nextActivity;
        this.doneCode = doneCode;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_get_p);
    }

    @Override
    protected void doLogicBeforeInitView() {
        GetProvinceRequest();
    }

    @Override
    protected void initView() {
        initTitles("请选择省", 0, 0);
        get_p_lv = (ListView) findViewById(R.id.get_p_lv);
        mAdapter = new AddressAdapter(this);
        // Replaced by the parsed list in onSuccess; the click handler reads from this field, so it
        // must hold the same list the adapter shows.
        getAddressInfos = new ArrayList<>();
        title_left.setOnClickListener(this);
        get_p_lv.setAdapter(mAdapter);
    }

    @Override
    protected void doLogicAfterInitView() {
        // The tapped position indexes getAddressInfos, which lines up with the adapter rows
        // because both are set from the same parsed list.
        get_p_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetAddressInfo getAddressInfo = getAddressInfos.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("id", getAddressInfo.getRegion_id());
                bundle.putString("province", getAddressInfo.getRegion_name());
                startActivityForResult(nextActivity, bundle, doneCode);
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
        RequestParams params = new RequestParams("http://api.example/UserAPP33/Area/cityList");
        params.setConnectTimeout(10 * 1000);
        params.addParameter("region_id", 1);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A TypeToken subclass is needed because a plain class literal cannot carry the
                // list's element type for Gson.
                getAddressInfos = new Gson().fromJson(result,
                        new TypeToken<ArrayList<GetAddressInfo>>() {
                        }.getType());
                mAdapter.setDatas(getAddressInfos);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(GetPActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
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
        //选好了市，把结果交回上一界面
        if (resultCode == doneCode) {
            // Relays the next screen's Intent unchanged under the same code. Any other result
            // code, such as a cancel, leaves this list open for another pick.
            setResult(doneCode, data);
            finish();
        }
    }
}
