/*
 * Loads a nested province, city and area list from a JSON string resource and lets the user pick
 * an address from three linked wheels in a dialog at the bottom of the screen. initView runs
 * parseJson, which fills provinceList; tapping iv_get_city builds the dialog and its wheels.
 * onChanged chains the wheels: a province change reloads the city wheel and stores
 * currentProvince, and a city change reads currentProvince to reload the area wheel. Area changes
 * have no listener, and no choice is written back to the screen.
 */
package com.cyvano.zhs.activity;

import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvano.zhs.BaseActivity;
import com.cyvano.zhs.R;
import com.cyvano.zhs.adapter.WheelViewAdapter;
import com.cyvano.zhs.model.address.City;
import com.cyvano.zhs.model.address.Province;
import com.cyvano.zhs.view.wheel.OnWheelChangedListener;
import com.cyvano.zhs.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//修改收货地点
public class EditAddressActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
    /**
     * Held as fields, not locals, because onChanged must refill these wheels long after
     * initChooseAddressDialog returns; each dialog opening replaces them.
     */
    private WheelView wvCity;
    private WheelView wvArea;
    private List<Province> provinceList;
    /**
     * Set only on a province change and read on a city change, so the area wheel depends on a
     * province change having been reported first.
     */
    private Province currentProvince;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_address;
    }

    @Override
    public void initView() {
        initTitle();
        parseJson();
        findViewById(R.id.iv_get_city).setOnClickListener(this);
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.tv_title)).setText("编辑收货地址");
        TextView tvOver = (TextView) findViewById(R.id.tv_skip);
        tvOver.setText(R.string.over);
        tvOver.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the same resource with fastjson straight into Province objects; on any
     * RuntimeException provinceList keeps its previous value.
     */
    private void initAddressList() {
        try {
            String addressString = getResources().getString(R.string.address);
            provinceList = JSON.parseArray(addressString.trim(), Province.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_get_city:
                initChooseAddressDialog();
                break;
            default:
                break;
        }
    }

    //弹出选择地址的对话框
    private void initChooseAddressDialog() {
        Dialog chooseAddressDialog = new Dialog(this, R.style.ChangeWhatDialogStyle);
        View viewChooseAddress = LayoutInflater.from(this).inflate(R.layout.dialog_choose_address, null);
        WheelView wvProvince = (WheelView) viewChooseAddress.findViewById(R.id.wheelview_provinces);
        wvCity = (WheelView) viewChooseAddress.findViewById(R.id.wheelview_city);
        wvArea = (WheelView) viewChooseAddress.findViewById(R.id.wheelview_area);

        // The city listener is registered before the province wheel is set up, so city wheel
        // changes caused by a province change can also reach onChanged and refill the area wheel.
        wvCity.addChangingListener(this);
        // If parsing failed (null) or the resource held no provinces, the province wheel gets no
        // adapter and no listener, and the dialog opens with empty wheels.
        if (provinceList != null && provinceList.size() != 0) {
            wvProvince.setViewAdapter(new WheelViewAdapter(this, provinceList, 1));
            wvProvince.addChangingListener(this);
            wvProvince.setCurrentItem(0);
        }
        chooseAddressDialog.setContentView(viewChooseAddress);
        Window window = chooseAddressDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Bottom gravity with MATCH_PARENT width and x set to 0 makes the dialog a full-width
        // sheet along the bottom edge.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        chooseAddressDialog.show();
    }

    /**
     * Expects an array like [{"name":P,"city":[{"name":C,"area":["A1","A2"]}]}]. Each province
     * keeps its cities and each city keeps its area strings in resource order.
     */
    private void parseJson() {
        try {
            JSONArray jsonArray = new JSONArray(getResources().getString(R.string.address).trim());
            // The list is created only after the outer array parses, so a malformed resource
            // leaves provinceList null, while a bad entry further in leaves only the provinces
            // added before it.
            provinceList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Province province = new Province();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                province.setName(jsonObject.getString("name"));
                List<City> cityList = new ArrayList<>();
                JSONArray cityArray = jsonObject.getJSONArray("city");
                for (int j = 0; j < cityArray.length(); j++) {
                    City city = new City();
                    JSONObject cityObject = cityArray.getJSONObject(j);
                    city.setName(cityObject.getString("name"));
                    JSONArray areaArray = cityObject.getJSONArray("area");
                    List<String> areaList = new ArrayList<>();
                    for (int n = 0; n < areaArray.length(); n++) {
                        areaList.add(areaArray.getString(n));
                    }
                    city.setArea(areaList);
                    cityList.add(city);
                }
                province.setCity(cityList);
                provinceList.add(province);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        switch (wheel.getId()) {
            case R.id.wheelview_provinces:
                Log.i("=onChanged=", "==>onChanged<==");
                // newValue is the province wheel's position and indexes provinceList directly, so
                // the wheel order must match the list order.
                currentProvince = provinceList.get(newValue);
                wvCity.setViewAdapter(new WheelViewAdapter(this, currentProvince.city, 2));
                wvCity.setCurrentItem(0);
                break;
            case R.id.wheelview_city:
                // newValue indexes the city list of the province chosen last; selecting the second
                // city gives currentProvince.city.get(1).area as the area wheel's items.
                wvArea.setViewAdapter(new WheelViewAdapter(this, currentProvince.city.get(newValue).area, 3));
                wvArea.setCurrentItem(0);
                break;
        }
    }
}
