/*
 * Shows one person's home page: a header of avatar, name, school and grade from the user-info
 * endpoint, and a ViewPager of fragments with two radio rows (tabs and hint markers) that follow
 * the current page. The "type" extra chooses the layout. "stu" gives two pages keyed by
 * "author_id", and any other value gives three pages keyed by "teac_id". onCreate must read the
 * extras before initViews, because initViews builds the page list and the request URL from
 * userType and userId. The tab listener and the page listener drive each other, and the hosted
 * fragments read the shared values through getUserValues.
 */
package com.dormera.yt.complib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.complib.adapter.TabFragmentAdapter;
import com.dormera.yt.complib.fragment.IntroduceFragment;
import com.dormera.yt.complib.fragment.StudentIndexFragment;
import com.dormera.yt.complib.fragment.UnpdIndexFragment;
import com.dormera.yt.mine.model.UserInfo;
import com.dormera.yt.common.CompLibParser;

import org.json.JSONObject;

/**
 * 个人首页Activity
 */
public class PersonIndexActivity extends UIBaseActivity {
	private ImageView avatarView;
	private TextView nameView;
	private TextView schoolView;
	private TextView gradeView;
	private RadioGroup tabGroup;
	private RadioGroup hintGroup;
	private RadioButton pdCompButton;
	private RadioButton recommendButton;
	private RadioButton introduceButton;
	private RadioButton hint1Button;
	private RadioButton hint2Button;
	private RadioButton hint3Button;
	private ImageLoader imageLoader;

	private String userType = "";
	private String authorId = "";
	private String teacherId = "";
	/**
	 * Holds whichever of authorId or teacherId the type selected, and is the id sent to the server
	 * and handed to fragments.
	 */
	private String userId = "";
	private String baseUrl = ApiUrls.userInfoUrl;

	/**
	 * Starts as an empty object so getUserValues can run before the response arrives; onResponse
	 * replaces it as a whole.
	 */
	private UserInfo userInfo = new UserInfo();

	private int tabIndex = 1;

	String firstLabel = "";
	String secondLabel = "";

	private ViewPager pager = null;

	private Fragment pdCompFragment = null;
	private Fragment recommendFragment = null;
	private Fragment introFragment = null;

	private TabFragmentAdapter pagerAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiLayer.setTitleVisible(true);
		uiLayer.inflateContent(R.layout.act_person_index);
		uiLayer.setTitle(R.string.personData);
		// The title text is set but drawn in the transparent colour, so the bar shows without
		// readable text.
		uiLayer.getTitleView().setTextColor(getResources().getColor(R.color.transparent));
		uiLayer.setLeftText(R.string.titleBack);

		Intent intent = this.getIntent();
		if (intent != null) {
			// Callers must supply "type"; the adapters below pass "stu" or "teac", and every later
			// branch compares it against "stu".
			userType = intent.getStringExtra("type");
			if (userType.equals("stu")) {
				authorId = intent.getStringExtra("author_id");
				userId = authorId;
			} else {
				teacherId = intent.getStringExtra("teac_id");
				userId = teacherId;
			}
		}
		initViews();
		bindListeners();
	}

	private void initViews() {
		avatarView = (ImageView) findViewById(R.id.ivIndexPhoto);
		nameView = (TextView) findViewById(R.id.tvIndexName);
		schoolView = (TextView) findViewById(R.id.tvIndexSchool);
		gradeView = (TextView) findViewById(R.id.tvIndexGrade);
		tabGroup = (RadioGroup) findViewById(R.id.rgPersonIndex);
		hintGroup = (RadioGroup) findViewById(R.id.rgPersonIndexHint);
		pdCompButton = (RadioButton) findViewById(R.id.rbPdComp);
		hint1Button = (RadioButton) findViewById(R.id.rbPersonIndexHint1);
		hint2Button = (RadioButton) findViewById(R.id.rbPersonIndexHint2);
		hint3Button = (RadioButton) findViewById(R.id.rbPersonIndexHint3);
		recommendButton = (RadioButton) findViewById(R.id.rbRecommendComp);
		introduceButton = (RadioButton) findViewById(R.id.rbIntroduce);

		pager = (ViewPager) findViewById(R.id.vpPersonIndex);
		// Each fragment is created once here. Its page index is its order in the adapter, which
		// both listener switches depend on: for students 0 is works and 1 is introduction;
		// otherwise 0 is works, 1 is recommended and 2 is introduction.
		pdCompFragment = new StudentIndexFragment();
		recommendFragment = new UnpdIndexFragment();
		introFragment = new IntroduceFragment();

		FragmentManager fragMgr = this.getSupportFragmentManager();
		pagerAdapter = new TabFragmentAdapter(fragMgr);
		// Students have no recommended-works tab
		if (userType.equals("stu")) {
			recommendButton.setVisibility(View.GONE);
			pagerAdapter.addFragment(pdCompFragment);
			hint2Button.setVisibility(View.GONE);
			pagerAdapter.addFragment(introFragment);
		} else {
			recommendButton.setVisibility(View.VISIBLE);
			pagerAdapter.addFragment(pdCompFragment);
			pagerAdapter.addFragment(recommendFragment);
			hint2Button.setVisibility(View.VISIBLE);
			pagerAdapter.addFragment(introFragment);
		}
		pager.setAdapter(pagerAdapter);

		// For example, userId "42" requests baseUrl + "?user_id=42".
		String url = baseUrl + "?user_id=" + userId;

		uiLayer.requestJson(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				userInfo = CompLibParser.parseUserInfo(response);
				// The image loader is fetched here, before loadAvatar, which uses the field and
				// would fail if called before this line.
				imageLoader = VolleyManager.getInstance(PersonIndexActivity.this).getImageLoader();
				loadAvatar(avatarView, userInfo.getImgPath());

				nameView.setText(userInfo.getShowName());
				schoolView.setText(userInfo.getSchool());
				gradeView.setText(userInfo.getGrade());
				// The introduction page may have read the remark before this answer came.
				if (introFragment.getView() != null) {
					((IntroduceFragment) introFragment).initIntroduce();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the header stays blank and userInfo keeps its empty default.
				uiLayer.showCustomToast(R.string.systemBusy, R.drawable.pwdhint);

			}
		});

		// No listeners are attached yet, so these checks only set the initial marks and the pager
		// stays on its default page 0.
		tabGroup.check(R.id.rbPdComp);
		hintGroup.check(R.id.rbPersonIndexHint1);
	}

	private void bindListeners() {
		// RadioGroup.check returns early for the id already checked, and setCurrentItem on the
		// current page selects nothing new, so this listener and the page listener stop after one
		// round instead of looping.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (userType.equals("stu")) {
					switch (checkedId) {

					case R.id.rbPdComp:
						pager.setCurrentItem(0);
						hintGroup.check(R.id.rbPersonIndexHint1);

						break;

					case R.id.rbIntroduce:
						pager.setCurrentItem(1);

						hintGroup.check(R.id.rbPersonIndexHint3);
						break;
					}
				} else {
					switch (checkedId) {

					case R.id.rbPdComp:
						pager.setCurrentItem(0);

						hintGroup.check(R.id.rbPersonIndexHint1);
						break;
					case R.id.rbRecommendComp:
						pager.setCurrentItem(1);

						hintGroup.check(R.id.rbPersonIndexHint2);
						break;

					case R.id.rbIntroduce:
						pager.setCurrentItem(2);

						hintGroup.check(R.id.rbPersonIndexHint3);
						break;
					}

				}

			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Maps a swiped-to page back to its tab and hint, using the same index order the
			// fragments were added in.
			@Override
			public void onPageSelected(int pos) {
				if (userType.equals("stu")) {
					switch (pos) {
					case 0:
						tabGroup.check(R.id.rbPdComp);
						hintGroup.check(R.id.rbPersonIndexHint1);

						break;

					case 1:
						tabGroup.check(R.id.rbIntroduce);
						hintGroup.check(R.id.rbPersonIndexHint3);

						break;

					}

				} else {
					switch (pos) {
					case 0:
						tabGroup.check(R.id.rbPdComp);
						hintGroup.check(R.id.rbPersonIndexHint1);

						break;
					case 1:
						tabGroup.check(R.id.rbRecommendComp);
						hintGroup.check(R.id.rbPersonIndexHint2);

						break;

					case 2:

						tabGroup.check(R.id.rbIntroduce);

						hintGroup.check(R.id.rbPersonIndexHint3);

						break;

					}
				}

			}
		});

	}

	/**
	 * An empty URL makes no request, so the view keeps the drawable from the layout; the error
	 * drawable appears only for a request that fails.
	 */
	private void loadAvatar(ImageView imageView, String url) {
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.user_icon_error, R.drawable.user_icon_error);
		if (!TextUtils.isEmpty(url)){
			imageLoader.get(url, listener);
		}

	}

	/**
	 * Returns type, id and remark in that order; the remark reflects the server only once
	 * onResponse has run.
	 */
	public String[] getUserValues() {
		return new String[] { userType, userId, userInfo.getRemark() };
	}

}
