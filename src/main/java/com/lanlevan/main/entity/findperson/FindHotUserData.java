package com.lanlevan.main.entity.findperson;

/**
 * A popular user in the find-people lists, with the fields of FindPeopleData.
 */
public class FindHotUserData extends FindPeopleData {
}
