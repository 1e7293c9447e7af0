/*
 * Stores a logged-in user through UserInfoDao into table_user, reads every field back and then
 * clears the table. The thumb of the nested Background object is saved and restored as well, so
 * the DAO must keep that value alongside the user's own fields.
 */
package com.lanlevan.main.application.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.network.entity.Background;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserInfoDaoTest {

    @Test
    public void loggedInUserIsSavedReadAndClearedAtLogout() {
        UserInfoDao dao = new UserInfoDao(new DetuDatabaseHelper(RuntimeEnvironment.getApplication()));
        NetIdentity.DataUserInfo user = new NetIdentity.DataUserInfo();
        user.setUsercode("u42");
        user.setNickname("小明");
        user.setSex(1);
        user.setIs_qq_user(true);
        user.setPano_count(3);
        user.setCredit("15");
        Background background = new Background();
        background.setThumb("http://127.0.0.1/bg.jpg");
        user.setBackground(background);
        // insert returns a positive row id on success.
        assertTrue(dao.insert(user) > 0);

        List<NetIdentity.DataUserInfo> users = dao.queryAll();
        assertEquals(1, users.size());
        NetIdentity.DataUserInfo read = users.get(0);
        assertEquals("u42", read.getUsercode());
        assertEquals("小明", read.getNickname());
        assertEquals(1, read.getSex());
        assertTrue(read.isIs_qq_user());
        // The weixin flag was never set, so it reads back as false.
        assertFalse(read.isIs_weixin_user());
        assertEquals("15", read.getCredit());
        assertEquals("http://127.0.0.1/bg.jpg", read.getBackground().getThumb());

        // logout (settings, user setting screen) and a new login clear table_user
        assertEquals(1, dao.deleteAll());
        // deleteAll reported one removed row; queryAll then gives an empty list rather than null.
        assertTrue(dao.queryAll().isEmpty());
    }
}
