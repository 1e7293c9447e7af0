package com.lanlevan.main.entity.findperson;

/**
 * A fan in the find-people lists, with the fields of FindPeopleData.
 */
public class FindFansData extends FindPeopleData {
}
