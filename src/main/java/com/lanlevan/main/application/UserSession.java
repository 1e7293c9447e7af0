/*
 * Treats the locally stored user table as the login session. Reads query the DAO again each time,
 * and replaceUser and clearUser leave at most one row. The DAO is taken from AppController when
 * the class initialises, so AppController.setApp must have run before this class is first used.
 */
package com.lanlevan.main.application;

import com.lanlevan.main.application.database.UserInfoDao;
import com.lanlevan.main.application.network.NetIdentity;

import java.util.List;

public class UserSession
{
	private static UserInfoDao userDao = AppController.getInstance().getUserDao();
    private static NetIdentity.DataUserInfo currentUser;

    private UserSession()
    {

    }

    private static synchronized void refreshCurrentUser()
    {
    	currentUser = null;
    	List<NetIdentity.DataUserInfo> list = userDao.queryAll();
    		
        // Zero rows, several rows or a null list all leave no current user; only a single stored
        // row counts.
        if (list != null && list.size() == 1)
        {
        	currentUser = list.get(0);
        }
    }

    /**
     * 获取当前登录用户
     * @return 用户信息
     */
    public static synchronized NetIdentity.DataUserInfo getCurrentUser()
    {
    	refreshCurrentUser();
    	return currentUser;
    }
    
    public static synchronized void replaceUser(NetIdentity.DataUserInfo user)
    {
        // Deleting first keeps exactly one row, which refreshCurrentUser needs in order to find
        // the user.
        userDao.deleteAll();
        userDao.insert(user);
    }

    /**
     * 获取当前登录用户
     * @return 用户码
     */
    public static synchronized String getUsercode()
    {
    	refreshCurrentUser();
    	return (currentUser != null) ? currentUser.getUsercode() : null;
    }

    public static synchronized void clearUser()
    {
        userDao.deleteAll();
    }

    public static boolean isValidCode(String usercode)
    {
    	return false;
    }

    public static void reportEvent(String eventId, String label)
    {
    	if (currentUser != null)
    	{
        }
    }
    
    public static void reportValue(String key, Number value)
    {
    }
    
    public static int getVersionCode()
    {
        return 0;
    }

	public static String getToken()
	{
		return null;
	}
}
