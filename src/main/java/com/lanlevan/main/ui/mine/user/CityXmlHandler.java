/*
 * A SAX handler that builds a list of provinces, each holding its cities, from elements named
 * "province" and "city". Each name comes from the first attribute of the start tag.
 * currentProvince, currentCity and cities are shared across callbacks. A city is created at its
 * start tag and appended, at its end tag, to the list of the province open at that time. A
 * province is added to the result at its end tag.
 */
package com.lanlevan.main.ui.mine.user;

import com.lanlevan.main.entity.mine.CityModel;
import com.lanlevan.main.entity.mine.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 系统回调方法用来接受SAX传递来的XML相关信息
 * XML文档开始解析时会回调startDocument()方法；解析结束时会回调endDocument()；<br/>
 * 每当扫描到xml文档标签的起始位置时，就会回调startElement()，同理扫描到标签的结束位置时，就会回调end Element()<br/>
 * 扫描到标签内容时，就会回调characters()
 */
public class CityXmlHandler extends DefaultHandler {

    /**
     * 存储所有的解析对象
     */
    private List<ProvinceModel> provinces = new ArrayList<ProvinceModel>();
    /**
     * This starts as an empty list, so cities that appear before any province go into a list that
     * belongs to no province.
     */
    private List<CityModel> cities = new ArrayList<>();

    public List<ProvinceModel> getProvinces() {
        return provinces;
    }

    ProvinceModel currentProvince;
    CityModel currentCity;

    @Override
    public void startDocument() throws SAXException {
        // 文档开始解析时触发，这里不做处理
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        switch (qName) {
            case "province":
                currentProvince = new ProvinceModel();
                // This takes the first attribute whatever its name; with no attributes, SAX
                // returns null.
                currentProvince.setName(attributes.getValue(0));
                // Each province gets a fresh list so that cities do not carry over to the next
                // province.
                cities = new ArrayList<>();
                currentProvince.setCityList(cities);
                break;
            case "city":
                currentCity = new CityModel();
                currentCity.setName(attributes.getValue(0));
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        switch (qName) {
            case "province":
                currentProvince.setCityList(cities);
                provinces.add(currentProvince);
                break;
            case "city":
                cities.add(currentCity);
                break;
        }
    }

    /**
     * Text between tags is ignored, because all names are read from attributes.
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
    }
}
