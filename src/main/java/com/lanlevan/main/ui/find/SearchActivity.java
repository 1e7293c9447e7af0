/*
 * Searches for people by the keyword passed in the launching Intent and lists the results. Each
 * row can be followed or unfollowed, or opened as a profile. onCreate reads the keyword before
 * initView, which builds the adapter on an empty list and starts the search through
 * FindPeopleModel; getHotUserback then parses the reply into FindHotUserEntity and replaces datas.
 * setFollow sends a follow request whose handler flips that row's is_follow flag and icon, and
 * onItemClick opens PersonalInFormationActivity with the row's domain. The search handler, the
 * follow handler and the click listener all share datas, so their positions index whichever list
 * the last search reply installed.
 */
package com.lanlevan.main.ui.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.entity.findperson.FindHotUserData;
import com.lanlevan.main.entity.findperson.FindHotUserEntity;
import com.lanlevan.main.manager.FindPeopleModel;
import com.lanlevan.main.net.DuomaiJsonHttpResponseHandler;
import com.lanlevan.main.ui.BaseActivity;
import com.lanlevan.main.ui.adapter.SearchPeopleAdapter;
import com.lanlevan.main.ui.setting.PersonalInFormationActivity;
import com.lanlevan.main.libs.CommDialog;
import com.lanlevan.main.libs.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private FindPeopleModel findPeopleModel;
	private FindHotUserEntity findHotUserEntity;
	private ArrayList<FindHotUserData> datas;
	private SearchPeopleAdapter searchPeopleAdapter;
	private ListView secrch_listview;
	private ImageView title_menu;
	private String keyword;
	private TextView nomessage;
	 private ImageView followImageView ;
	private Context context;
	 private int which;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// keyword must be read before initView, because initView sends it in the search request;
		// if the extra is missing, it stays null.
		keyword = getIntent().getStringExtra("keyword");
		setContentView(R.layout.activity_search);
		initView();
 
	}
 
	private void initView() {
		title_menu = (ImageView) findViewById(R.id.title_menu);
		title_menu.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				finish();
 
			}
		});
		datas = new ArrayList<FindHotUserData>();
		// The adapter starts on this empty list and receives the search results later through
		// upDate.
		searchPeopleAdapter = new SearchPeopleAdapter(context,this, datas);
		secrch_listview = (ListView) findViewById(R.id.secrch_listview);
		findPeopleModel = new FindPeopleModel(true, context);
		findPeopleModel.getSearch(keyword, new getHotUserback(context, null));
 
		secrch_listview.setAdapter(searchPeopleAdapter);
		secrch_listview.setOnItemClickListener(this);
		nomessage = (TextView) findViewById(R.id.nomessage);
	}
 
	private class getHotUserback extends DuomaiJsonHttpResponseHandler {
		public getHotUserback(Context context, PullToRefreshListView mPullToRefreshListView) {
			super(context, mPullToRefreshListView);
		}
		@Override
		public void onLoadSuccess(JSONObject result) {
			CommDialog.stopProgressDialog();
			findHotUserEntity = StringUtil.Resolve(result.toString(), FindHotUserEntity.class);
			// datas is replaced with the parsed list rather than filled in, so later clicks and
			// follow replies index this new list.
			datas = findHotUserEntity.getData();
			searchPeopleAdapter.upDate(datas);
			// This is the only place the empty-result view is made visible, and nothing here hides
			// it again.
			if (datas.isEmpty()) {
				nomessage.setVisibility(View.VISIBLE);
			}
		}
 
		@Override
		public void onLoadSuccessNoData() {
		}
 
		@Override
		public void onLoadFail(JSONObject result) {
			CommDialog.stopProgressDialog();
			try {
				// Shows the server's msg text; if the reply has no msg field, getString throws and
				// only a stack trace is printed, with no toast.
				Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
 
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}
	}
	/**
	 * which is a position in datas and view is that row's follow icon. Each setFollowHandler keeps
	 * its own copy of them for its call.
	 */
	public void setFollow(String domain,View view, int which) {
		this.which=which;
		followImageView = (ImageView) view;
		setFollowHandler handler = new setFollowHandler(context, null);
		handler.which = which;
		handler.followImageView = (ImageView) view;
		findPeopleModel.setFollow(domain, SharepreferenceUtil.getUserCode(context), handler);
	}
	private class setFollowHandler extends DuomaiJsonHttpResponseHandler {
		private int which;
		private ImageView followImageView;
		public setFollowHandler(Context context, PullToRefreshListView mPullToRefreshListView) {
			super(context, mPullToRefreshListView);
		}
		@Override
		public void onLoadSuccess(JSONObject response) {
			 
			// Toggles the local flag after a successful reply: "0" becomes "1" with the
			// attention_ok icon, and any other value, including null, becomes "0" with the
			// attention icon.
			String style = datas.get(which).getIs_follow();
			if ("0".equals(style)) {
				 
				datas.get(which).setIs_follow("1");
				followImageView.setImageResource(R.drawable.attention_ok);
			} else {
				 
				datas.get(which).setIs_follow("0");
				followImageView.setImageResource(R.drawable.attention);
			}
		}
		@Override
		public void onLoadSuccessNoData() {
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, PersonalInFormationActivity.class);
		// position indexes datas directly, so it must match the list the adapter is currently
		// showing.
		intent.putExtra("domain", datas.get(position).getDomain());
		startActivity(intent);
	}
}
