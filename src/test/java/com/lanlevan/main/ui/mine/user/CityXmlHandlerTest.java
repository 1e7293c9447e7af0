/*
 * Parses the bundled city data asset with the SAX handler and checks the province list it builds.
 */
package com.lanlevan.main.ui.mine.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlevan.main.entity.mine.ProvinceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Runs under Robolectric so the application's assets can be opened.
 */
@RunWith(RobolectricTestRunner.class)
public class CityXmlHandlerTest {

    @Test
    public void cityDataAssetParsesIntoProvincesWithTheirCities() throws Exception {
        CityXmlHandler handler = new CityXmlHandler();
        InputStream input = RuntimeEnvironment.getApplication().getAssets().open("city_data.xml");
        // The handler gets the SAX events while the whole stream is parsed, and the list is read
        // only after parsing ends.
        SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
        input.close();

        List<ProvinceModel> provinces = handler.getProvinces();
        assertTrue(provinces.size() > 3);
        assertEquals("北京市", provinces.get(0).getName());
        // The first province has a city of the same name as itself.
        assertEquals("北京市", provinces.get(0).getCityList().get(0).getName());
        // The third province is checked by name together with its first two cities.
        ProvinceModel guangdong = provinces.get(2);
        assertEquals("广东省", guangdong.getName());
        assertEquals("广州市", guangdong.getCityList().get(0).getName());
        assertEquals("深圳市", guangdong.getCityList().get(1).getName());
        for (ProvinceModel province : provinces) {
            // Every province must have at least one city; a failure names the province.
            assertTrue(province.getName(), !province.getCityList().isEmpty());
        }
    }
}
