package com.lanlevan.main.application.network;

import com.lanlevan.main.app.CopyWritingUtils;
import com.lanlevan.main.net.ServerSetting;

/**
 * Describe 统一管理所有接口地址
 */

public interface RequestUrl {

    /**
     * Every endpoint below except the third-party and share addresses is built from SERVER. For
     * example, LOGIN becomes SERVER + "/api/mobile/ajax_login". SERVER goes through the server
     * setting (ServerSetting), so these values are fixed when the interface is first initialised.
     */
    public final static String SERVER = ServerSetting.address("https://www.panoshare.example");
    /**
     * No constant in this file derives from SERVERTEST.
     */
    public final static String SERVERTEST = ServerSetting.address("https://newtest.panoshare.example");
    /**
     * URL ends in "/", so endpoint names are appended without a leading slash. Some names share a
     * path: getUserDetail and GETUSERINFO, and USERPIC and getPictures.
     */
    public final static String URL = SERVER + "/api/mobile/";
    /**
     * CURSERVER only aliases SERVER. The constants below read SERVER directly, so changing
     * CURSERVER alone moves none of them.
     */
    public final static String CURSERVER = SERVER;


    //检测更新
    public final static String UPDATEURL = ServerSetting.address("https://www.panoshare.example/versions_android.xml");

    // 根据地址网络获取图片的详细信息
    public final static String REQUESTPICINFOURL = URL + "get_picture_info?";

    // 发送分享成功的消息
    public final static String SEND_SHARESUCCESS_URL = URL + "set_share";
    ;

    // 发送登陆成功消息
    public final static String SEND_LOGINSUCESS_URL = URL
            + "set_down_and_login_sign";

    // 登录接口
    public final static String LOGIN = URL + "ajax_login";

    /**
     * This is not a constant expression. A CopyWritingUtils is constructed when the interface is
     * first initialised, which reading any field of it triggers. Its value is
     * then fixed for the rest of the process.
     */
    public final static String DEFUT_LOTTERY = new CopyWritingUtils().getShare_activityURl();

    // 第三方登录
    public final static String OTHERLOGIN = SERVER
            + "/login/mobile_login_callback";

    // 获取用户搜索列表项
    public final static String search = URL + "search";

    // 获取用户的三维图接口
    public final static String USER3DPIC = URL + "get_user_3d";

    // 获取用户创建的全景图接口
    public final static String USERPIC = URL + "get_user_pictures";

    // 获取周边局面图
    public final static String getnearbypictures = URL
            + "get_nearby_pictures";

    public final static String MD5KEY = "YOUR_MD5_KEY";

    // 获取热门用户
    public final static String GetHotUser = URL + "get_hot_users";

    // 5.获取粉丝列表
    public final static String GetFans = URL + "get_fans";

    // 4.获取关注列表
    public final static String GetFollow = URL + "get_follow";

    // 3.关注/取消关注
    public final static String setFollow = URL + "set_follow";

    // 2.获取作者信息
    public final static String getUserDetail = URL + "app_get_user_info";

    // 6.获取局面图/全景图列表
    public final static String getPictures = URL + "get_user_pictures";

    // 1.获取作者信息
    public final static String GETUSERINFO = URL + "app_get_user_info";

    // 设置自己的个人信息
    public final static String PERSONALINFO = URL + "set_current_user_infos?";

    // 设置自己的头像
    public final static String SETUPHEADPIC = URL + "set_headphoto";

    // 上传图片
    public final static String UPLOADPIC = URL + "upload";

    // 首页鉴赏的数据
    public final static String HOMEDATA = URL + "get_app_discover_data";

    // 举报
    public final static String JUBAO = URL + "report";

    // 反馈
    public final static String FEEDBACK = URL + "feedback";

    // 修改上传图片的title
    public final static String MIDIFY_PANO_TITLE = URL + "rename_picture";

    // 修改上传图片的title
    public final static String MIDIFY_THREE_TITLE = URL + "rename_picture_3d";

    //删除用户的全景图
    public   final static String DELETEUSERPIC = URL + "delete_pictures";

    //删除用户三维图
    public   final static String DELETE_THREEPIC = URL + "delete_picture_3d";

    //获取下载应用的链接
    public final static String TESTDOWNURL = URL + "get_app_url";

    //获取文案配置
    public final static String  COPYWRITING_URL= URL + "get_copywriting";

    //获取新浪的用户信息
    public final  static  String LOGINSINA = "https://api.weibo.com/2/users/show.json";

    //qq获取用户信息
    public final static String URL_QQ_FRIENDSHIPS = "openapi.tencentyun.com/v3/user/get_multi_info";
    //新浪获取好友分组接口
    public final static String URL_SINA_FRIENDSHIPS = "https://api.weibo.com/2/friendships/groups.json";
    //微博获取粉丝id接口
    public final static String URL_WEIBO_FOLLOWERS_IDS = "https://api.weibo.com/2/friendships/followers/ids.json";

    // 例子部分
    public final static String FOREXAMPLE = URL + "***/***";

    /**
     * 分享地址
     */
    public static final String App_ShareUrl = "http://app.panoshare.example/?from=singlemessage&isappinstalled=1";

}
