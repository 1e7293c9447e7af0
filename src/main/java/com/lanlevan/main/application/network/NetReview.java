/*
 * Wraps fetching and posting comments for an item identified by an int id. getReviewList pages
 * through the comment list and delivers DataReview entries, while sendReview posts new text with a
 * Void-typed listener. Both go through the inherited execute as POSTs with a default
 * PathInitialization.
 */
package com.lanlevan.main.application.network;

import java.io.Serializable;

/**
 * 关于评论的所有接口
 *
 */
public class NetReview extends NetBase {

	private static final String ACTION_REVIEW = "get_comment";

	private static final String ACTION_SENDREVIEW_STRING = "set_comment";

	private static final String COLUMN_ID = "id";

	private static final String COLUMN_CONTENT = "content";

	private static final String COLUMN_PAGESIZE = "pagesize";


	/**
	 * 获取评论列表
	 * @param id 图片的id或relationid(jianji的id)
	 * @param lastId 最后一条记录的id
	 * @param pageSize 每次加载的数量
	 * @param listener 加载数据后的监听器
	 */
	public static void getReviewList(final int id,int lastId, int pageSize,
			final JsonToDataListener<DataReview> listener) {
		// COLUMN_LASTID is not declared in this class, so the lastid key is inherited. The same id
		// column name is used by both the list action and the send action.
		NetParam param = new NetParam().action(ACTION_REVIEW)
				.column(COLUMN_ID, id).column(COLUMN_LASTID, lastId)
				.column(COLUMN_PAGESIZE, pageSize);
		execute(Method.POST, param, listener, new PathInitialization());

	}


	/**
	 * 发送评论内容
	 * 
	 * @param id
	 *            图片的id或者jianji的id
	 * @param mContent
	 *            评论的内容
	 * @param listener
	 *            加载数据后的监听器
	 */
	public static void sendReview(final int id, String mContent, final JsonToDataListener<Void> listener) {
		// mContent is sent as given: nothing here trims it or rejects an empty or null value, so
		// any such check must happen before the call.
		NetParam param = new NetParam().action(ACTION_SENDREVIEW_STRING)
				.column(COLUMN_ID, id)
				.column(COLUMN_CONTENT, mContent);
		execute(Method.POST, param, listener,
				new PathInitialization());
	}


	/**
	 * (get_comment) 评论列表返回的数据
	 */
	public static class DataReview implements Serializable {
		private static final long serialVersionUID = 4503751586600489345L;
		/**
		 * The ids here are ints, whereas NetLikes.LikeInfo and NetFollow.FollowInfo hold ids as
		 * Strings, so callers handling both must convert.
		 */
		public int id;
		public int relationid;
		public String content;
		public String reply;
		public String createtime;
		public String type;
		public int parentid;
		public int score;
		public Author author;


		public int getId() {
			return id;
		}

		public int getRelationid() {
			return relationid;
		}

		public String getContent() {
			return content;
		}

		public String getReply() {
			return reply;
		}

		public String getCreatetime() {
			return createtime;
		}

		public String getType() {
			return type;
		}

		public int getParentid() {
			return parentid;
		}

		public int getScore() {
			return score;
		}

		public Author getAuthor() {
			return author;
		}

	}

	/**
	 * (get_comment) 评论者的信息
	 */
	public static class Author implements Serializable {

		/**
		 * This class has the same fields as NetFollow.Author but is a distinct class, so an
		 * instance of one cannot be passed where the other is expected.
		 */
		private static final long serialVersionUID = 1L;
		public String nickname;
		public String domainname;
		public String headphoto;
		public String personalinfo;


		public String getNickname() {
			return nickname;
		}


		public String getHeadphoto() {
			return headphoto;
		}


		public String getDomainname() {
			return domainname;
		}


		public String getPersonalinfo() {
			return personalinfo;
		}

	}


	
}
