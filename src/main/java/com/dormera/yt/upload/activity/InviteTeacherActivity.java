/*
 * Shows a paged, searchable list of teachers loaded with Volley JSON requests and sends an invite
 * for the composition named by the "comp_id" extra. The page field ties loading together:
 * loadTeachers resets it to 1, onLoadMore raises it, onResponse replaces the list on page 1 and
 * appends otherwise, and onErrorResponse steps it back. An invite comes either from the row
 * selected in the list (right title view) or from InviteTeacherPopup through onTeacherPicked; both
 * paths meet in inviteTeacher, which posts a MultipartUploader on a new thread. The uploader
 * reports to the static InviteHandler, which on success replaces the popup with a mode-1 popup and
 * on failure shows a toast.
 */
package com.dormera.yt.upload.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.net.MultipartUploader;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.NetworkUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.base.view.SearchView;
import com.dormera.yt.base.view.Swipe.SwipeWidget;
import com.dormera.yt.base.view.ToastUtil;
import com.dormera.yt.test.ApiResponse;
import com.dormera.yt.upload.adapter.InviteTeacherAdapter;
import com.dormera.yt.upload.invite.InviteTeacherPopup;
import com.dormera.yt.upload.model.InviteTeacher;
import com.dormera.yt.upload.model.UploadInfo;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 邀请点评Activity
 */
public class InviteTeacherActivity extends UIBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
																	Response.ErrorListener, Response.Listener<JSONObject>,
																	SearchView.SearchListener, SwipeWidget.SwipeListener,
																	InviteTeacherPopup.TeacherPickListener {

	private String tag = getClass().getSimpleName();
	/**
	 * Created on the main thread, so it delivers to the main looper; it is given to each
	 * MultipartUploader and holds the activity only through a weak reference.
	 */
	private Handler handler = new InviteHandler(this);

	private List<InviteTeacher> teacherList = new ArrayList<InviteTeacher>();
	private InviteTeacherAdapter adapter;

	private InviteTeacherPopup teacherPopup = null;
	
	private LinearLayout searchBar;
	private SearchView searchView;
	private ImageView searchDelete;
	private TextView searchKey;
	private SwipeWidget swipeWidget;

	private String searchKeyword = "";
	/**
	 * Shared by loadTeachers, onLoadMore, onResponse and onErrorResponse: at 1 the next response
	 * replaces the list, at higher values it appends.
	 */
	private int page = 1;
	private int pageSize = 10;
	
	private String compId;
	
	/**
	 * Set only by onTeacherPicked and never cleared in this class; it decides whether sendInvite
	 * marks the popup's button or shows a toast.
	 */
	boolean inviteSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		uiLayer.setTitleVisible(true);
		uiLayer.inflateContent(R.layout.act_invite);
		uiLayer.setTitle(R.string.inviteTeacher);
		uiLayer.setLeftText(R.string.titleBack);
		uiLayer.setRightText("邀请");
		uiLayer.getRightView().setOnClickListener(this);
		
		initView();

		// 加载数据
		loadTeachers("");
		
		// 判断是否有参数
		if (getIntent() != null) {
			// compId stays null when the extra is absent; it is read only when an invite is sent,
			// so reading it after the first list request has started does no harm.
			compId = getIntent().getStringExtra("comp_id");
		}
	}

	/**
	 * @desc 读取异常
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		// Undoes the increment from onLoadMore. Paging then waits for a new list, so that the
		// failing page is not asked for again at once.
		if (page > 1) {
			// onErrorResponse: e.g. if a load-more to page 3 fails, page returns to 2 and further
			// load-more is turned off until a refresh or search starts over at page 1.
			page--;
		}
		swipeWidget.setRefreshing(false);
		swipeWidget.getSwipeListView().setHaveMoreData(false);
		swipeWidget.finishLoadMore();
		uiLayer.showCustomToast(R.string.systemBusy, R.drawable.pwdhint);
	}

	/**
	 * @desc 获取返回结果
	 */
	@Override
	public void onResponse(JSONObject response) {
		ApiResponse resp = new ApiResponse(response);
		LogUtils.debug(tag, "返回值" + response.toString());
		JsonObjectWrapper wrapper = new JsonObjectWrapper(response);
		JsonListWrapper jsonTeachlist = wrapper.getArray("info");

		// The page check runs before the response code, so a failed first-page reply still leaves
		// the list empty; refreshList runs in every case.
		if (page == 1) {
			teacherList.clear();
			adapter.notifyDataSetChanged();
		}

		// Only code 200 adds rows; with any other code the list stays cleared on page 1, or
		// unchanged on later pages.
		if (resp.getCode() == 200) {
			// 赋值
			for (int i = 0; i < jsonTeachlist.size(); i++) {
				InviteTeacher teacher = new InviteTeacher();
				teacher.parseFrom(jsonTeachlist.getObject(i));
				teacherList.add(teacher);
			}
		}
		
		refreshList();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_left:
			// The left title view opens the popup in mode 0, anchored to itself, instead of going
			// back.
			showPopup(v, 0);
			break;
		case R.id.tv_title_right:
			// A title-bar invite needs a selected row; getSelectedTeacher is called twice, once
			// for the id and once for the name.
			if (hasSelectedTeacher()) {
				this.inviteTeacher(getSelectedTeacher().getId(), getSelectedTeacher().getName());
			} else {
				uiLayer.showCustomToast(R.string.pleaseTeacher, R.drawable.item_close_button);
			}

			break;
		case R.id.llytSearchBar:
			searchView.show(searchKeyword);
			// The invite view is hidden while searching; loadTeachers makes it visible again when
			// the search runs.
			uiLayer.getRightView().setVisibility(View.GONE);
			break;
		case R.id.tvSearchKey:
			searchView.show(searchKeyword);
			uiLayer.getRightView().setVisibility(View.GONE);
			break;
		case R.id.ivSearchDelete:
			searchKeyword = "";
			searchKey.setText(getString(R.string.searchTeach));
			searchDelete.setVisibility(View.GONE);
			searchKey.setOnClickListener(this);
			// Clearing the search reloads page 1 with no key; loadTeachers then sets the label to
			// "搜索全部", replacing the searchTeach text set just before.
			loadTeachers("");
			searchKey.setHint("搜索全部");
		default:
			break;
		}
	}

    public void initView() {
		
		// 搜索视图
		searchView = (SearchView) findViewById(R.id.svSearchView);
		searchView.setCallBack(this);
		
		searchBar = (LinearLayout) findViewById(R.id.llytSearchBar);
		searchBar.setOnClickListener(this);
		
		// 查找关键字
		searchKey = (TextView) findViewById(R.id.tvSearchKey);
		searchKey.setOnClickListener(this);
		
		searchDelete = (ImageView) findViewById(R.id.ivSearchDelete);
		searchDelete.setOnClickListener(this);
		
		// 列表初始化
		swipeWidget = (SwipeWidget) findViewById(R.id.commSwipeWidget);
		swipeWidget.getListView().setOnItemClickListener(this);
		
		adapter = new InviteTeacherAdapter(this, teacherList);
		swipeWidget.setAdapter(adapter);
		swipeWidget.setSwipeListener(this);
		
		uiLayer.getLeftView().setOnClickListener(this);
	}

	/**
	 * @desc 加载数据列表
	 */
	public void loadTeachers(String key) {
		
		String userId = SharedPrefsManager.getInstance().getString("xml_usr_id");
		uiLayer.getRightView().setVisibility(View.VISIBLE);
		try {
			// The key is shown URL-decoded but sent in the query as given, so "a%20b" is displayed
			// as "a b" and sent as "a%20b".
			if (!"".equals(key)) {
				String decodedKey = URLDecoder.decode(key, "utf-8");
				searchKey.setText(decodedKey);
				searchDelete.setVisibility(View.VISIBLE);
				searchKeyword = key;
			} else {
				searchKey.setText("搜索全部");
				searchDelete.setVisibility(View.GONE);
				searchKeyword = "";
			}
			// A new list (first load, search, cleared search, refresh) starts from page 1.
			page = 1;
			// Page is always 1 in this URL; onLoadMore builds the same URL with its own page
			// number and the stored searchKeyword.
			uiLayer.requestJson(ApiUrls.inviteTeacListUrl + "?key=" + key + "&user_id=" + userId + "&pageNow=" + page + "&pageSize=" + pageSize, this, this);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @desc 显示选择弹窗
	 */
	public void showPopup(View v, int type) {
		teacherPopup = new InviteTeacherPopup(this, type, compId, this);
		teacherPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * @desc 处理列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The old state is read before adapter.clearSelections() runs, and the row is then set to
		// its opposite, so tapping the selected row again leaves it unselected.
		boolean selected = teacherList.get(position).isSelected();
		adapter.clearSelections();
		
		teacherList.get(position).setSelected(!selected);
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * @desc 获取选中状态
	 */
	public boolean hasSelectedTeacher() {
		// True as soon as any row is selected; an empty list gives false.
		for (int i = 0; i < teacherList.size(); i++) {
			if (teacherList.get(i).isSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @desc 点评选择弹窗回调
	 */
	@Override
	public void onTeacherPicked(UploadInfo selectedInfo) {
		// The flag is set before inviting so that sendInvite updates the popup's button rather
		// than showing a toast.
		inviteSent = true;
		inviteTeacher(selectedInfo.getId(), selectedInfo.getName());
	}

	/**
	 * @desc 邀请点评
	 */
	public void inviteTeacher(String teacherId, String teacherName) {
		
		// Without a network only a toast appears; nothing is sent and nothing is marked.
		if (NetworkUtils.isNetworkAvailable(this)) {
			sendInvite(teacherId, teacherName);
		} else {
			ToastUtil.getInstance().showToastWithIconRes(R.string.noConnection, R.drawable.item_close_button);
		}
		
	}
	
	/**
	 * @desc 发送选择的老师
	 */
	public void sendInvite(String teacherId, String teacherName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("comp_id", compId);
		params.put("teacId", teacherId);
		params.put("teacName", teacherName);
		// The upload runs on a new thread and reports through handler; the mark or toast below
		// happens at once, before any reply.
		MultipartUploader task = new MultipartUploader(ApiUrls.sendCorrUrl, handler, params);
		new Thread(task).start();
		
		if (inviteSent) {
			// teacherPopup is non-null here, because inviteSent is set only from the popup's pick
			// callback, which exists only after showPopup has built that popup.
			teacherPopup.confirmButton.markInvited();
		} else {
			uiLayer.showToast(getResources().getString(R.string.inviteComp));
		}
	}
	
	/**
	 * @desc 获取选择的老师
	 */
	public InviteTeacher getSelectedTeacher() {
		for (int i = 0; i < teacherList.size(); i++) {
			if (teacherList.get(i).isSelected()) {
				return teacherList.get(i);
			}
		}
		// onClick calls this only after hasSelectedTeacher returns true, so the fallback to the
		// first row is not reached there; on an empty list get(0) throws.
		return teacherList.get(0);
	}

	/**
	 * @desc 搜索确认回调
	 */
	@Override
	public void onSearch(String key) {
		searchKeyword = key;
		loadTeachers(key);
	}

	/**
	 * @desc 刷新列表
	 */
	public void refreshList() {
        if(swipeWidget != null){
        	swipeWidget.setRefreshing(false);
        	swipeWidget.finishLoadMore();
        	adapter.notifyDataSetChanged();
        	// Passes the row count and the count expected so far; e.g. after page 2 with 15 rows
        	// loaded, the call is updateEmptyState(15, 20).
        	swipeWidget.updateEmptyState(teacherList.size(), page * pageSize);
        }
    }
	
	/**
	 * @desc 下拉刷新回调，重置页码，加载数据
	 */
	@Override
	public void onRefresh() {
        page = 1;
        loadTeachers(searchKeyword);
	}
	
	/**
	 * @desc 加载更多，加载数据
	 */
	@Override
	public void onLoadMore() {
		// Raised before the request so that onResponse appends rather than clears; onErrorResponse
		// steps it back if the request fails.
		page++;
        String userId = SharedPrefsManager.getInstance().getString("xml_usr_id");
        uiLayer.requestJson(ApiUrls.inviteTeacListUrl + "?key=" + searchKeyword + "&user_id=" + userId + "&pageNow=" + page + "&pageSize=" + pageSize, this, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued messages keeps InviteHandler from reopening a popup after the activity
		// has gone.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 设置为静态内部类，添加弱引用Activity，避免内存泄露
	 */
	private static class InviteHandler extends Handler {
		private WeakReference<InviteTeacherActivity> activityRef;

		public InviteHandler(InviteTeacherActivity activity) {
			this.activityRef = new WeakReference<InviteTeacherActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// A null reference means the activity has been collected, and the message is ignored.
			InviteTeacherActivity activity = activityRef.get();
			if (activity != null) {

				switch (msg.what) {
				case MultipartUploader.SUCCESS:
					activity.uiLayer.dismissLoading();
					try {
						JSONObject response = new JSONObject((String) msg.obj);
						JsonObjectWrapper wrapper = new JsonObjectWrapper(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// On success the current popup, if any, closes and a mode-1 popup opens,
					// anchored to the left title view.
					if (activity.teacherPopup != null) {
						activity.teacherPopup.dismiss();
					}
					
					activity.showPopup(activity.findViewById(R.id.tv_title_left), 1);

					break;
				case MultipartUploader.FAILURE:
				// Both failure codes end the same way: loading is dismissed and a timeout toast is
				// shown.
				case MultipartUploader.HTTP_ERROR:
					activity.uiLayer.dismissLoading();
					activity.uiLayer.showToast(R.string.refreshToastTimeOut);
					break;
				default:
					break;
				}
			}
		}
	}

}
