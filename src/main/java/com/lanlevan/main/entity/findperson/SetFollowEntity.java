package com.lanlevan.main.entity.findperson;

import com.lanlevan.main.entity.BaseEntity;

/**
 * Reply of set_follow: the new state, "1" followed or "0".
 */
public class SetFollowEntity extends BaseEntity {
	private String is_follow;

	public String getIs_follow() {
		return is_follow;
	}
}
