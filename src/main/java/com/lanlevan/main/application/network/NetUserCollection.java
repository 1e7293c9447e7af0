/*
 * Wraps the server actions on a user's collection of items: paging through them, deleting one or
 * several, and renaming one. Each method builds a NetParam and posts it through the inherited
 * execute with a default PathInitialization. The list call delivers UserCollection records, while
 * the write calls use Void-typed listeners. UserCollection bundles an item's metadata, counts,
 * marks, comments, coordinates, author and several path fields into one Serializable record.
 */
package com.lanlevan.main.application.network;

import com.lanlevan.main.application.network.entity.Author;
import com.lanlevan.main.application.network.entity.Comments;
import com.lanlevan.main.application.network.entity.Coordinates;
import com.lanlevan.main.application.network.entity.Picmark;

import java.io.Serializable;

/**
 * 关于用户的所有部分
 *
 */
public class NetUserCollection extends NetBase {

	private static final String ACTION_GET_USER_ALL_COLLECTION = "get_user_all_collection";

	private static final String ACTION_DELETE_COLLECTION = "delete_collection";

	private static final String ACTION_DELETE_COLLECTIONS = "delete_collections";

	private static final String ACTION_SET_COLLECTION_NAME = "set_collection_name";



	private static final String COLUMN_LASTID = "lastid";

	private static final String COLUMN_PAGESIZE = "pagesize";

	private static final String COLUMN_DOMAINNAME = "domainname";

	private static final String COLUMN_ID = "id";

	private static final String COLUMN_IDS = "ids";

	private static final String COLUMN_NAME = "name";


	/**
	 * 获取相片列表数据  get_user_all_collection
	 * @param lastId 最后一条记录的id
	 * @param domainName 要获取的用户的domainname
	 * @param pageSize 每次加载的数量
	 * @param listener 加载数据监听器
	 */
	public static void getUserAllCollection(final int lastId,final String domainName,final int pageSize,final JsonToDataListener<UserCollection> listener){
		// The argument order here is lastId, domainName, pageSize, which differs from the follow
		// and like list calls. Because domainName is a String, the compiler rejects a call that
		// swaps it with pageSize.
		NetParam param = new NetParam().action(ACTION_GET_USER_ALL_COLLECTION)
									.column(COLUMN_LASTID, lastId)
									.column(COLUMN_DOMAINNAME, domainName)
									.column(COLUMN_PAGESIZE, pageSize);
		execute(Method.POST, param, listener,new PathInitialization());
	}


	/**
	 * 删除相片
	 * @param id 图片详情id(collection)
	 * @param listener 加载数据监听器
	 */
	public static void DeleteUserCollection(final int id,final JsonToDataListener<Void> listener){
		// Sends a single int id under the id column. NetUpload.deletePanoOrVideoById uses the same
		// delete_collection action with a long id.
		NetParam param = new NetParam().action(ACTION_DELETE_COLLECTION)
									.column(COLUMN_ID, id);
		execute(Method.POST, param, listener,new PathInitialization());
	}

	/**
	 * 批量操作删除相片
	 * @param delMuitiIds 以逗号分割的id数据，如 12,13,14
	 * @param listener 加载数据监听器
	 */
	public static void DeleteUserCollections(final String delMuitiIds,final JsonToDataListener<Void> listener){
		// The whole comma list travels as one ids string, so "12,13,14" names three items in a
		// single request. The caller must build and check that string itself.
		NetParam param = new NetParam().action(ACTION_DELETE_COLLECTIONS)
				.column(COLUMN_IDS, delMuitiIds);
		execute(Method.POST, param, listener,new PathInitialization());
	}

	/**
	 * 给图片设置标题
	 * @param id 图片详情id
	 * @param title 标题
	 * @param listener 加载数据监听器
	 */
	public static void SetCollectionName(final int id,final String title,final JsonToDataListener<Void> listener){
		// The title is sent under the name column, matching the public name field of
		// UserCollection.
		NetParam param = new NetParam().action(ACTION_SET_COLLECTION_NAME)
				.column(COLUMN_ID, id)
				.column(COLUMN_NAME, title);
		execute(Method.POST, param, listener,new PathInitialization());
	}



	public static class UserCollection implements Serializable{

		private static final long serialVersionUID = -7478450566851862824L;
		/**
		 * Most fields are protected and read through getters, but name and is_like are public, so
		 * code outside the package can also assign them directly.
		 */
		protected String id;
		public String name;
		protected int syncstatus;
		protected int like_count;
		public boolean is_like;
		protected int comment_count;
		protected Picmark[] picmark;
		protected String createtime;
		protected String type;
		protected Comments[] comments;
		protected String cutsize;
		protected String picmode;
		protected String imagedes;
		/**
		 * uploadtime is a long while createtime is a String, so the two times need different
		 * handling.
		 */
		protected long uploadtime;
		protected String imagesize;
		protected String app_config;
		
		/**
		 * width and height are Strings, so callers must parse them before doing any arithmetic.
		 */
		protected String width,height;
		
		protected String devicename;
		protected String viewcount;
		/**
		 * The getters return the stored arrays and objects themselves, not copies, so changing
		 * picmark or comments through a getter changes this record.
		 */
		protected Coordinates coordinates;
		protected String address;
		protected String stars;
		protected String thumburl;
		protected Author author;
		
		//HTML path
		protected String html5_path;
		protected String html5_3dpreview;
		protected String original;
		protected String original_m;
		protected String original_l;
		protected String original_s;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getSyncstatus() {
			return syncstatus;
		}

		public int getLike_count() {
			return like_count;
		}

		public boolean isIs_like() {
			return is_like;
		}

		public int getComment_count() {
			return comment_count;
		}

		public Picmark[] getPicmark() {
			return picmark;
		}

		public String getCreatetime() {
			return createtime;
		}

		public String getType() {
			return type;
		}

		public Comments[] getComments() {
			return comments;
		}

		public String getCutsize() {
			return cutsize;
		}

		public String getPicmode() {
			return picmode;
		}

		public String getImagedes() {
			return imagedes;
		}

		public long getUploadtime() {
			return uploadtime;
		}

		public String getImagesize() {
			return imagesize;
		}

		public String getApp_config() {
			return app_config;
		}

		public String getWidth() {
			return width;
		}

		public String getHeight() {
			return height;
		}

		public String getDevicename() {
			return devicename;
		}

		public String getViewcount() {
			return viewcount;
		}

		public Coordinates getCoordinates() {
			return coordinates;
		}

		public String getAddress() {
			return address;
		}

		public String getStars() {
			return stars;
		}

		public String getThumburl() {
			return thumburl;
		}

		public Author getAuthor() {
			return author;
		}

		public String getHtml5_path() {
			return html5_path;
		}

		public String getHtml5_3dpreview() {
			return html5_3dpreview;
		}

		public String getOriginal() {
			return original;
		}

		public String getOriginal_m() {
			return original_m;
		}

		public String getOriginal_l() {
			return original_l;
		}

		public String getOriginal_s() {
			return original_s;
		}
		
	}
}
