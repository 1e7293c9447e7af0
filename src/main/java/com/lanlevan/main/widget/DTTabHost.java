/*
 * Builds a tab host from a row of radio buttons and a paging view, kept in step both ways. The
 * constructor reads titles, tab position, slide flag, a button layout and fragment class names
 * from XML attributes, then fills the radio row. A page change checks the matching button and
 * notifies FragmentSelectedListener, and checking a button moves the pager to that index; ids from
 * tabhost_rb_cache_ids tie buttons to indexes. Pages appear once setFragmentFragmentManager
 * creates the adapter, after any setTitles or setFragments.
 */
package com.lanlevan.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanlevan.main.R;
import com.lanlevan.main.WidgetStyleables;
import com.lanlevan.main.ui.find.FragmentTabAdapter;

import java.util.ArrayList;
import java.util.List;

public class DTTabHost extends LinearLayout {

	private static final String TAG = DTTabHost.class.getSimpleName();

	private static final int TAB_POSITION_TOP = 0;
	private static final int TAB_POSITION_BOTTOM = 1;

	private FragmentSelectedListener listener;

	private Context mContext;

	private DTViewPager vp;
	private DTRadioGroup rg;

	/** 需要时用这个rb做复制一个RadioButton出来 ,取值在attrs中*/
	private int radioButtonResourceId;

	/**
	 * 能滑动
	 */
	private boolean slideAvailability;

	/** Fragment实例集合 */
	private List<Fragment> fragmentList;
	private int tabPosition = TAB_POSITION_TOP;
	private CharSequence[] titles;
	private FragmentTabAdapter adapter;
	/** 以下id为RadioButton的id */
	private int rbCacheIds[];

	public DTTabHost(Context context) {
		this(context, null);
	}

	public DTTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		TypedArray ta = context.obtainStyledAttributes(attrs, WidgetStyleables.StyleableAttrs.DTTabHost);
		tabPosition = ta.getInt(2, TAB_POSITION_TOP);

		// 取得配置文件中定义的标题
		titles = ta.getTextArray(0);

		// 取得配置文件中引用的字符串数组资源,此资源中定义了每个栏对应的Fragment完全限定名
		int fragmentArrayId = ta.getResourceId(1, 0);
		radioButtonResourceId = ta.getResourceId(4, 0);
		// 设置是否允许滑动
		slideAvailability = ta.getBoolean(3, true);
		ta.recycle();

		rg = new DTRadioGroup(context);
		rg.setOrientation(RadioGroup.HORIZONTAL);
		rg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		vp = new DTViewPager(context);
		vp.setId(R.id.vp_temp);
		vp.setOffscreenPageLimit(0);
		// Zero height with weight 1 lets the pager fill whatever height the radio row leaves.
		vp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		// 根据tabPosition决定tab的上、下位置
		if (tabPosition == TAB_POSITION_TOP) {
			// The order of addView decides which child sits on top; a tab position other than 0 or
			// 1 adds neither view.
			addView(rg);
			addView(vp);
		} else if (tabPosition == TAB_POSITION_BOTTOM) {
			addView(vp);
			addView(rg);
		}

		/* 取RadioeButton id资源 */
		TypedArray rbta = mContext.getResources().obtainTypedArray(R.array.tabhost_rb_cache_ids);
		// Each id in this array becomes the id of the radio button at the same index, which is how
		// the checked-change listener turns a button back into a page index; the array length caps
		// the number of tabs.
		int rbLen = rbta.length();
		rbCacheIds = new int[rbLen];
		for (int i = 0; i < rbLen; i++) {
			rbCacheIds[i] = rbta.getResourceId(i, 0);
		}

		// 回收
		rbta.recycle();

		// If the fragment array attribute is missing, the id is 0 and no fragments are created here.
		String[] fragments = fragmentArrayId != 0 ? context.getResources().getStringArray(fragmentArrayId) : new String[0];
		fragmentList = new ArrayList<Fragment>();
		for (String name : fragments) {
			Fragment fragment = null;
			try {
				// Each class name is instantiated through its public no-argument constructor. A
				// name that fails to load or instantiate is logged and skipped, so fragmentList
				// may end up shorter than titles.
				fragment = (Fragment) Class.forName(name).newInstance();
				fragmentList.add(fragment);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}

		initViews();

		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			/**
			 * This method will be invoked when the current page is scrolled, either as part of a programmatically initiated smooth scroll or a user initiated touch scroll.
			 * 
			 * @param position
			 *            : Position index of the first page currently being displayed. Page position+1 will be visible if positionOffset is nonzero.
			 * @param positionOffset
			 *            : Value from [0, 1) indicating the offset from the page at position.
			 * @param positionOffsetPixels
			 *            : Value in pixels indicating the offset from position
			 */
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Unchecks the buttons before position, then checks the one at position, and
				// RadioGroup clears any other checked button. For example, selecting page 2
				// unchecks buttons 0 and 1 and checks button 2.
				int count = rg.getChildCount();
				for (int i = 0; i < count; i++) {
					if (i == position) {
						break;
					}
					RadioButton rb = (RadioButton) rg.getChildAt(i);
					rb.setChecked(false);
				}
				RadioButton rb = (RadioButton) rg.getChildAt(position);
				rb.setChecked(true);

				if (listener != null) {
					listener.onFragmentSelected(position, adapter.getItem(position));
				}
			}
		});

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Looks the checked id up in rbCacheIds and moves the pager to that index; an id
				// that is not in the array leaves the pager where it is.
				int len = rbCacheIds.length;
				for (int i = 0; i < len; i++) {
					if (checkedId == rbCacheIds[i]) {
						vp.setCurrentItem(i);
					}
				}
			}
		});
		// 设置初始位置
		vp.setCurrentItem(0);
		// The slide flag only stops dragging in the pager; taps on the buttons still change pages
		// until setEnableSwap is called.
		vp.setEnableSwap(slideAvailability);
		Log.i(TAG, "slide:" + slideAvailability);

	}

	public FragmentSelectedListener getFragmentSelectedListener() {
		return listener;
	}

	public void setFragmentSelectedListener(FragmentSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Rebuilds the radio row from titles. It clears both children and stops if titles or fragments
	 * are null or empty; otherwise it adds one equally wide button per title, with id
	 * rbCacheIds[i]. More titles than cached ids throws: with 4 ids and 5 titles it fails at i =
	 * 4.
	 */
	private void initViews() {
		vp.removeAllViews();
		rg.removeAllViews();
		if (titles == null || titles.length == 0 || fragmentList == null || fragmentList.size() == 0) {
			return;
		}
		int len = titles.length;
		for (int i = 0; i < len; i++) {
			if (i >= rbCacheIds.length) {
				throw new RuntimeException("temporary only support" + rbCacheIds.length + " radioButton!");
			}
			RadioButton rb = getRadioButton();
			RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
			rb.setText(titles[i]);
			rb.setId(rbCacheIds[i]);
			rg.addView(rb, param);
		}
	}

	/**
	 * Returns a plain RadioButton when no button layout was given. Otherwise it inflates that
	 * layout, whose root must be a RadioButton for the cast to hold; subclasses may override this
	 * to supply their own button.
	 */
	protected RadioButton getRadioButton() {
		if (radioButtonResourceId == 0) {
			return new RadioButton(mContext);
		}
		RadioButton rb = (RadioButton) View.inflate(mContext, radioButtonResourceId, null);
		return rb;
	}

	/**
	 * 返回Fragment 总 Count
	 * 
	 * @return
	 */
	public int getFragmentCount() {
		// Before setFragmentFragmentManager has created the adapter, these lookups fall back to 0,
		// null and -1.
		return adapter != null ? adapter.getCount() : 0;
	}

	/**
	 * 根据 position 取得 Fragment
	 * 
	 * @param position
	 * @return
	 */
	public Fragment getFragmentByIndex(int position) {
		return adapter != null ? adapter.getItem(position) : null;
	}

	/**
	 * 返回fragment在adapter中的索引，如果没有adapter则返回-1。
	 * 
	 * @param fragment
	 * @return 索引
	 */
	public int indexFragment(Fragment fragment) {
		return adapter != null ? adapter.getItemPosition(fragment) : -1;
	}

	public DTTabHost setTitles(String[] titles) {
		this.titles = titles;
		return this;
	}

	public DTTabHost setFragments(List<Fragment> fragments) {
		fragmentList = fragments;
		return this;
	}

	/**
	 * Rebuilds the radio row from the current titles and fragments, checks the first button, and
	 * then attaches a new adapter over fragmentList to the pager. Titles and fragments must both
	 * be non-empty here so that a first button exists.
	 */
	public void setFragmentFragmentManager(FragmentManager fm) {
		initViews();
		((RadioButton) rg.getChildAt(0)).setChecked(true);
		adapter = new FragmentTabAdapter(fm, fragmentList);
		vp.setAdapter(adapter);
	}

	public void setEnableSwap(boolean enableSwap) {
		// Freezing the radio row as well as the pager stops both ways of changing pages by touch;
		// setCurrentItem still works.
		rg.setItemClickable(enableSwap);
		vp.setEnableSwap(enableSwap);
	}

	public void setCurrentItem(int item) {
		vp.setCurrentItem(item);
	}

	public interface FragmentSelectedListener {
		void onFragmentSelected(int position, Fragment fragment);
	}

}
