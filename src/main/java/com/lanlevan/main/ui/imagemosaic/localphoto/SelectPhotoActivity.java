/*
 * Lets the user pick photos folder by folder and returns their absolute paths to the caller.
 * PhotoFolderFragment is shown first. Picking a folder calls onPageLodingClickListener, which
 * marks that folder's photos against hasList and opens a PhotoFragment over the hidden folder
 * list. Each selection change comes back through onPhotoSelectClickListener and is merged into
 * hasList by dohaslist. backInt records which level is on screen, so the back text and the back
 * key either close the activity or return to the folder list.
 */
package com.lanlevan.main.ui.imagemosaic.localphoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.main.application.App;
import com.lanlevan.main.R;
import com.lanlevan.main.ui.imagemosaic.ImageMosaicActivity;
import com.lanlevan.main.ui.imagemosaic.localphoto.bean.PhotoInfo;
import com.lanlevan.main.ui.imagemosaic.localphoto.bean.PhotoSerializable;
import com.lanlevan.main.ui.imagemosaic.localphoto.util.CheckImageLoaderConfiguration;
import com.lanlevan.main.libs.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectPhotoActivity extends FragmentActivity implements
		PhotoFolderFragment.OnPageLodingClickListener, PhotoFragment.OnPhotoSelectClickListener {
	
	/**
	 * Selection kept across folders. The folder-open marking, the merge and the done button all
	 * read or change it.
	 */
	private List<PhotoInfo> hasList;
	
	private FragmentManager manager;
	
	private PhotoFolderFragment photoFolderFragment;
	/*
	 * 相片选择总数
	 */
	private int count;
	/**
	 * 0 while the folder list is visible and 1 after a photo fragment was opened. Only
	 * onPageLodingClickListener raises it, and both back handlers lower it only from 1.
	 */
	private int backInt = 0;
	
	// top titleBar控件
	private View titleTop;
	private ImageView imageL;
	private ImageView imageR;

	private TextView tvBack;
	private TextView title;
	private TextView tvRight;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectphoto);
		// Writes the default display's metrics into the object held by App, so other code can read
		// the screen size from there.
		getWindowManager().getDefaultDisplay().getMetrics(App.getDisplayMetrics());
		// Defaults to 0 when the caller passes no "count" extra.
		this.count = getIntent().getIntExtra("count", 0);
		manager = getSupportFragmentManager();
		hasList = new ArrayList<PhotoInfo>();
		
		titleTop = findViewById(R.id.selectpic_title);
		imageL = (ImageView) titleTop.findViewById(R.id.iv_menu_left);// iv_menu_left
		imageR = (ImageView) titleTop.findViewById(R.id.iv_menu_right);
		imageL.setVisibility(View.GONE);
		imageR.setVisibility(View.GONE);
		tvBack = (TextView) titleTop.findViewById(R.id.tv_menu_left);
		tvRight = (TextView) titleTop.findViewById(R.id.tv_save);
		title = (TextView) titleTop.findViewById(R.id.tv_title);

		tvBack.setText("返回");
		tvRight.setText("完成");
		tvBack.setVisibility(View.VISIBLE);
		tvRight.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At level 1 this undoes the folder-to-photos step: it restores the count title,
				// re-shows the folder fragment that was hidden outside the back stack, and pops
				// the states above identifier 0 (the folder add) without popping that state.
				if (backInt == 0) {
					SelectPhotoActivity.this.finish();
				}else if(backInt == 1){
					backInt--;
					title.setText("已选择"+hasList.size()+"张");
					FragmentTransaction transaction = manager
							.beginTransaction();
					transaction.show(photoFolderFragment).commit();
					manager.popBackStack(0, 0);
				}
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				{
					// Requires at least one entry in hasList, otherwise only a toast is shown.
					if(hasList.size()>0){
						LogUtil.i("picAmount  ", "-----"+hasList.size());
						ArrayList<String> pathList = new ArrayList<String>();
						for(PhotoInfo tmp : hasList){
							// Entries whose choose flag is false are not returned, even though
							// they are in hasList.
							if(tmp.isChoose()){
								pathList.add(tmp.getPath_absolute());
							}
						}
						Intent intent = new Intent(SelectPhotoActivity.this,
								ImageMosaicActivity.class);
						// The ArrayList is passed as a Serializable extra under "pathList" and
						// becomes the activity result.
						intent.putExtra("pathList", pathList);
						SelectPhotoActivity.this.setResult(RESULT_OK, intent);
						SelectPhotoActivity.this.finish();
					}else 
						Toast.makeText(SelectPhotoActivity.this, "至少选择一张图片", Toast.LENGTH_SHORT).show();
				}

				
			}
		});
		title.setText("请选择相册");
		
		photoFolderFragment = new PhotoFolderFragment();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.body, photoFolderFragment);
		// This is the first back-stack state, which popBackStack(0, 0) in the back handlers keeps.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start and initialises the global ImageLoader only when the check says it
		// is not set up yet.
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
	}

	@Override
	public void onPageLodingClickListener(List<PhotoInfo> list) {
		title.setText("已选择"+hasList.size()+"张");
		FragmentTransaction transaction = manager.beginTransaction();
		PhotoFragment photoFragment = new PhotoFragment();
		Bundle bundle = new Bundle();
		PhotoSerializable photoSerializable = new PhotoSerializable();
		/**
		 * 遍历已选择列表 如果遍历到的PhotoInfo没有在已选择列表中 那么都设置setChoose为false
		 */
		for(PhotoInfo photoInfoBean : list){
			// Photos are matched to the selection by absolute path. For example, if hasList holds
			// a.jpg from an earlier visit, reopening that folder marks a.jpg chosen and clears
			// every other photo.
			photoInfoBean.setChoose(false);
			for(PhotoInfo tmp : hasList){
				if(photoInfoBean.getPath_absolute().equals(tmp.getPath_absolute())){
					photoInfoBean.setChoose(true);
				}
			}
		}

		photoSerializable.setCount(hasList.size());
		photoSerializable.setList(list);
		// The same object goes under both keys, carrying the folder list and hasList.size() as
		// count.
		bundle.putSerializable("count", photoSerializable);
		bundle.putSerializable("list", photoSerializable);
		photoFragment.setArguments(bundle);
		FragmentTransaction transaction1 = manager
				.beginTransaction();
		// The hide is committed without addToBackStack, so popping the stack does not undo it.
		// That is why the back handlers call show explicitly.
		transaction1.hide(photoFolderFragment).commit();
		
		transaction = manager.beginTransaction();
		transaction.add(R.id.body, photoFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
		// Entering a folder moves the level from 0 to 1.
		backInt++;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same as the back text: at level 0 it finishes, at level 1 it returns to the
		// folder list. The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && backInt == 0) {
			this.finish();
		}else if (keyCode == KeyEvent.KEYCODE_BACK && backInt == 1) {
			backInt--;
			title.setText("已选择"+hasList.size()+"张");
			FragmentTransaction transaction = manager
					.beginTransaction();
			transaction.show(photoFolderFragment).commit();
			manager.popBackStack(0, 0);
		}
		return false;
	}

	/*
	 * 已经选择好的相片
	 */
	@Override
	public void onPhotoSelectClickListener(List<PhotoInfo> list) {
		
		// The merge changes hasList in place, and the title then shows its new size.
		dohaslist(hasList,list);
		title.setText("已选择"+hasList.size()+"张");
	}
	/**
	 * 将传来的list与已经选择好的list进行比较 将已经选择好的list的数据进行增删改查  这之后hasList就是最新完成的已相片数据list
	 * @param hasList 已经选择好的List
	 * @param list 传来的list
	 */
	public void dohaslist(List<PhotoInfo> hasList,List<PhotoInfo> list){
		// Collects the hasList entries whose image id equals, by ==, the id of a photo in the
		// incoming list, meaning the entries that belong to this folder.
		List<PhotoInfo> chlist = new ArrayList<PhotoInfo>();
		/**
		 * 如果hasList长度为0 直接将实体类放进去
		 */
		if(hasList.size() == 0){
			for(PhotoInfo photoInfoBean : list){
				if(photoInfoBean.isChoose()){
					hasList.add(photoInfoBean);
				}
			}
			return;
		}else{
			/*
			 * 判断传来的利表有没有与hasList中的数据相同
			 */
			for(PhotoInfo photoInfoBean : list){
				for(PhotoInfo tmp : hasList){
					// Each matching pair adds the hasList entry once per match.
					if(tmp.getImage_id() == photoInfoBean.getImage_id()){
						chlist.add(tmp);
					}
				}
			}
			if(chlist.size() == 0){
				for(PhotoInfo photoInfoBean : list){
					if(photoInfoBean.isChoose()){
						hasList.add(photoInfoBean);
					}
				}
			}else if(chlist.size() > numChioce(list)){
				// Reached when this folder held more selections before than it has now. Example:
				// chlist ids {1,2}, chosen in list {1}, so numChioce is 1. For tmp 2 the chosen
				// photos with other ids count 1, which equals 1, so 2 is removed. For tmp 1 the
				// count is 0, so it stays.
				int listChoiceNum = 0;
				for(PhotoInfo tmp : chlist){
					listChoiceNum = 0;
					for(PhotoInfo photoInfoBean : list){
						if(photoInfoBean.isChoose()&&photoInfoBean.getImage_id() != tmp.getImage_id()){
							listChoiceNum++;
						}
					}
					if(listChoiceNum == numChioce(list)){
						// Removal goes through hasList while the loop runs over chlist, so the
						// iteration is not disturbed.
						hasList.remove(tmp);
					}
				}
			}else if(chlist.size() < numChioce(list)){
				// Reached when more photos are chosen now than this folder had before. Example:
				// chlist {1}, chosen {1,3}. Photo 3 differs from every chlist id (count 1 equals
				// size 1) and is added, while photo 1 counts 0. Unchosen photos count 0 and chlist
				// is non-empty here, so they are never added. When the sizes are equal, hasList is
				// left unchanged.
				int listChoiceNum = 0;
				for(PhotoInfo photoInfoBean : list){
					listChoiceNum = 0;
					for(PhotoInfo tmp : chlist){
						if(photoInfoBean.isChoose()&&photoInfoBean.getImage_id() != tmp.getImage_id()){
							listChoiceNum++;
						}
					}
					if(listChoiceNum == chlist.size()){
						hasList.add(photoInfoBean);
					}
				}
			}
		}
	}
	
	/**
	 * 检测传过来的list中已经选择去了多少相片
	 * @param list
	 * @return
	 */
	public int numChioce(List<PhotoInfo> list){
		// Counts the photos whose choose flag is set. An empty list gives 0.
		int num = 0;
		if(list.size() == 0){
			return 0;
		}else{
			for(PhotoInfo photoInfoBean : list){
				num += photoInfoBean.isChoose()?1:0;
			}
		}
		return num;
	}
	
	
}
