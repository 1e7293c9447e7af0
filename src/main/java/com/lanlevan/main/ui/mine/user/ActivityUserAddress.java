/*
 * Edits the user's address with two linked wheels, province and city, plus a free-text detail
 * field. The province names, city map and current selections are inherited from UserWheel. The
 * read-only addressChoice field shows the value that will be saved. It is prefilled from the
 * session address, or from a location fix when that address is empty. Wheel changes or typing
 * rebuild it as province/city followed by the detail text. The confirm item sends it to the server
 * and stores the returned user in UserSession.
 */
package com.lanlevan.main.ui.mine.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lanlevan.main.R;
import com.lanlevan.main.application.LocationHelper;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetBase.NetData;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.network.NetIdentity.DataUserInfo;
import com.lanlevan.main.libs.StringUtil;
import com.lanlevan.main.libs.ViewUtil;
import com.lanlevan.main.widget.DTMenuItem;
import com.lanlevan.main.widget.wheel.OnWheelChangedListener;
import com.lanlevan.main.widget.wheel.WheelView;
import com.lanlevan.main.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.List;

public class ActivityUserAddress extends UserWheel implements OnWheelChangedListener {
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private EditText addressContent;
    private EditText addressChoice;
    private DataUserInfo userInfo;
    /**
     * Mirrors addressChoice after each edit; onRightClick reads the field again anyway, so a
     * prefilled value that was never edited is still sent.
     */
    private String address = null;
    private LocationHelper locationHelper;

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        setTitle(R.string.area);
        setContentView(R.layout.activity_useraddress);
        provinceWheel = (WheelView) ViewUtil.findViewById(this, R.id.id_province);
        cityWheel = (WheelView) ViewUtil.findViewById(this, R.id.id_city);
        addressChoice = (EditText) ViewUtil.findViewById(this, R.id.user_addresschoice);
        userInfo = UserSession.getCurrentUser();
        if (StringUtil.isEmpty(UserSession.getCurrentUser().getAddress())) {
            // Created only when there is no saved address, which is why onDestroy checks it for
            // null before stopping.
            locationHelper = new LocationHelper(this);
            locationHelper.startLocation(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // The prefill joins the fix's province and city with a slash; it is not
                    // coordinated with the wheels and can arrive after the user has already made a
                    // choice.
                    addressChoice.setText(bdLocation.getProvince() + "/" + bdLocation.getCity());
                }
            });
        } else {
            addressChoice.setText(UserSession.getCurrentUser().getAddress());
        }
        // Disabled so the user can change it only through the wheels and the detail field.
        addressChoice.setEnabled(false);
        addressContent = (EditText) ViewUtil.findViewById(this, R.id.user_addresscontent);
        addressContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The detail text is appended directly after the city with no separator: province
                // "P", city "C" and detail "Road 1" give "P/CRoad 1".
                addressChoice.setText(selectedProvince + "/" + selectedCity + addressContent.getText().toString().trim());
                address = addressChoice.getText().toString().trim();
            }
        });
        initViews();
        injectViews();
    }

    @Override
    protected void onRightClick(DTMenuItem item) {
        super.onRightClick(item);
        address = addressChoice.getText().toString().trim();
        // Sends the address with the current sex and every other field null; the screen closes on
        // success whether or not the session was updated.
        NetIdentity.setUserInfo(null, userInfo.getSex(), address, null, null, null, new NetBase.JsonToDataListener<DataUserInfo>() {

            @Override
            public void onSuccess(int statusCode, NetData<DataUserInfo> response) {
                List<NetIdentity.DataUserInfo> infos = response.getData();
                if (infos != null && infos.size() == 1) {
                    saveUserInfo(infos.get(0));
                }
                finish();
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                super.onFailure(statusCode, e);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The location client started for the prefill runs until the screen goes.
        if (locationHelper != null) {
            locationHelper.stop();
        }
        super.onDestroy();
    }

    /**
     * Keeps the session usercode on the returned user; unlike the avatar screen, it does not
     * refresh the mine fragment.
     */
    private void saveUserInfo(DataUserInfo info) {
        info.setUsercode(UserSession.getCurrentUser().getUsercode());
        UserSession.replaceUser(info);
    }

    @Override
    protected boolean shouldShowRight(DTMenuItem item) {
        // Shows the confirm icon on the right title item, which onRightClick handles.
        item.setImageResource(R.drawable.ok_normal);
        return true;
    }

    private void initViews() {
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
    }

    private void injectViews() {
        // initMenu runs before the province adapter is built from provinceNames.
        initMenu();
        // 设置可见条目数量
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, provinceNames));
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        // Selects the first city for the starting province without touching addressChoice, so any
        // prefill stays until the user moves a wheel or types.
        updateCityList();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Both branches refresh the selection and then rebuild the same province/city plus detail
        // string; only the province branch also reloads the city list.
        if (wheel == provinceWheel) {
            updateCityList();
            addressChoice.setText(selectedProvince + "/" + selectedCity + addressContent.getText().toString().trim());
            address = addressChoice.getText().toString().trim();
        } else if (wheel == cityWheel) {
            updateCity();
            addressChoice.setText(selectedProvince + "/" + selectedCity + addressContent.getText().toString().trim());
            address = addressChoice.getText().toString().trim();
        }
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCityList() {
        // Uses the wheel index straight into provinceNames, so the wheel and the array must have
        // the same length.
        int pCurrent = provinceWheel.getCurrentItem();
        selectedProvince = provinceNames[pCurrent];
        if (selectedProvince != null) {
            String[] cities = cityMap.get(selectedProvince);
            if (cities == null) {
                // A province with no cities gets a single empty entry, so the city wheel is never
                // empty and selectedCity becomes "".
                cities = new String[]{""};
            }
            cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
            // Resetting to index 0 keeps the city index in range when the new province has fewer
            // cities than the old one.
            cityWheel.setCurrentItem(0);
            updateCity();
        }
    }

    /**
     * 根据市WheelView当前的位置，更新选中的市
     */
    private void updateCity() {
        int cCurrent = cityWheel.getCurrentItem();
        String[] cities = cityMap.get(selectedProvince);
        // If the map has no entry for the province, the city falls back to "" instead of an index
        // into a null array.
        selectedCity = cities == null ? "" : cities[cCurrent];
    }

}
