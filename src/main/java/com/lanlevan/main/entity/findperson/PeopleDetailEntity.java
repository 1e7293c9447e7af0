/*
 * Pairs a count String with a list of PeopleDetailData under BaseEntity; count is stored as given
 * and never checked against the list's size.
 */
package com.lanlevan.main.entity.findperson;

import com.lanlevan.main.entity.BaseEntity;

import java.util.ArrayList;

public class PeopleDetailEntity extends BaseEntity{
    private String count;
    private ArrayList<PeopleDetailData> data;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public ArrayList<PeopleDetailData> getData() {
        return data;
    }

    public void setData(ArrayList<PeopleDetailData> data) {
        this.data = data;
    }
}
