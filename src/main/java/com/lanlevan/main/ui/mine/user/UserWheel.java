/*
 * Base activity for province and city wheels. initMenu parses the asset city_data.xml with
 * CityXmlHandler. It fills provinceNames in document order and cityMap, which maps each province
 * name to its city names. It also sets the default selection to the first province and that
 * province's first city. Any exception is printed, and the fields keep whatever was filled before
 * it.
 */
package com.lanlevan.main.ui.mine.user;

import android.content.res.AssetManager;

import com.lanlevan.main.entity.mine.CityModel;
import com.lanlevan.main.entity.mine.ProvinceModel;
import com.lanlevan.main.ui.ActivityBase;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class UserWheel extends ActivityBase {
    // 省份数组
    protected String[] provinceNames;
    // 已选中的省的名称
    protected String selectedProvince;

    // 当前市的名称
    protected String selectedCity;

    // 省-市映射
    protected Map<String, String[]> cityMap = new HashMap<>();

    protected void initMenu() {
        AssetManager aManager = getAssets();
        try {
            InputStream input = aManager.open("city_data.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            CityXmlHandler handler = new CityXmlHandler();
            parser.parse(input, handler);

            // 关闭输入流
            input.close();
            // 获取全部信息
            List<ProvinceModel> provinces = handler.getProvinces();
            // 默认选中省的名字
            if (provinces != null && !provinces.isEmpty()) {
                selectedProvince = provinces.get(0).getName();
                List<CityModel> cities = provinces.get(0).getCityList();
                // A province with no cities leaves selectedCity null.
                if (cities.size() != 0 && !cities.isEmpty()) {
                    selectedCity = cities.get(0).getName();
                }
            }
            assert provinces != null;
            provinceNames = new String[provinces.size()];
            for (int i = 0; i < provinces.size(); i++) {
                provinceNames[i] = provinces.get(i).getName();
                List<CityModel> cities = provinces.get(i).getCityList();
                String[] cityNames = new String[cities.size()];
                for (int j = 0; j < cities.size(); j++) {
                    cityNames[j] = cities.get(j).getName();
                }
                // Provinces that share a name keep both entries in provinceNames, but the later
                // one overwrites the earlier in cityMap.
                cityMap.put(provinces.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
