/*
 * Shows a searchable, paged knowledge-base list and returns the item the user picks, together with
 * a chosen option, to the activity that opened it. One requestData method serves the first load,
 * keyboard search, pull-to-refresh and load-more. The shared pageNumber counter tells it whether
 * to replace or append the list. Tapping an item opens a dialog of options from the kb_opts array,
 * and picking one sets the result and closes the screen.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.torretro.boss.R;
import com.torretro.boss.adapter.KbAdapter;
import com.torretro.boss.config.Constants;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.drasalin.fragment.ZAlertDialogFragment;
import com.drasalin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskKbActivity extends WskCommonActivity implements                             
                                                        XListView.IXListViewListener,AdapterView.OnItemClickListener {
	private XListView	mListView;
	/**
	 * The page to request next. It starts at 1, is reset to 1 by search and refresh, and goes up
	 * by one after every response.
	 */
	private int pageNumber=1;
	private KbAdapter mAdapter;
	private EditText	et_search;
	String[] kbOpts;
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_kb);
		getTitleBar().setTitleText(R.string.kb);
		
		mListView.setAdapter(mAdapter = new KbAdapter(null, this));
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		
		// Load-more stays off until a response reports lastPage false.
		mListView.setPullLoadEnable(false);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A search restarts from page 1, so the new results replace the old list instead
				// of being appended.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					pageNumber=1;
					requestData(true);
					return true;
				}else {
					return false;
				}
			}
		});
		requestData(true);
	}
	
	/**
	 * The body has the shape {pageInfo:{pageNumber, pageSize}, textContent}. pageInfo is attached
	 * before its fields are set, which works because the same object is held by reference.
	 */
	public JSONObject getRequestJson() {
		JSONObject json=new JSONObject();
		JSONObject pageInfo=new JSONObject();
		try {
			json.put("pageInfo", pageInfo);
			pageInfo.put("pageNumber", pageNumber);
			pageInfo.put("pageSize", Constants.KB_PAGE_SIZE);
			json.put("textContent", et_search.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * The show flag is passed to BSHResponseListener. The first load and searches pass true;
	 * refresh and load-more pass false.
	 */
	public void requestData(boolean show){
		BSHResponseListener responseListener=new BSHResponseListener(this,show){
			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				try {
					// The server's lastPage flag decides whether the list offers load-more.
					mListView.setPullLoadEnable(!result.getBoolean("lastPage"));
					JSONArray data=result.getJSONArray("content");
					// Page 1 replaces the adapter data and stamps the refresh time; later pages
					// are appended. For example, after two successful loads pageNumber is 3, so
					// the next load-more asks for page 3 and appends it.
					if (pageNumber==1) {
						mListView.setRefreshTime(AbDateUtil.getCurrentDate("HH:mm"));
						mAdapter.setData(data);
					}else {
						mAdapter.addData(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// These calls run even when parsing failed, so the list's loading indicators
				// always stop. pageNumber is still incremented in that case.
				mListView.stopLoadMore();
				mListView.stopRefresh();
				pageNumber++;
			}
		};
		HttpRequestUtil.getInstance(this).post(WskHttpUrls.WSK_KB_KBS, getRequestJson(), responseListener);
	}
	
	@Override
	public void initData() {
		kbOpts= getResources().getStringArray(R.array.kb_opts);
	}
	
	@Override
	public void onRefresh() {
		pageNumber=1;
		requestData(false);
	}
	
	@Override
	public void onLoadMore() {
		requestData(false);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
		// XListView counts its header views in the position, so they are subtracted to get the
		// adapter index. Taps outside the adapter range are ignored.
		int index=position-mListView.getHeaderViewsCount();
		if (index >= 0 && index < mAdapter.getCount()) {
			final JSONObject json=mAdapter.getItem(index);
			try {
				String title=json.getString("question");
				// The dialog is titled with the item's question and lists kbOpts.
				final ZAlertDialogFragment zadf = ZAlertDialogFragment.newInstance(0, title, null, kbOpts, null);
				zadf.show(getSupportFragmentManager(), "dilog");
				zadf.setTitleColor(getResources().getColor(R.color.mcolor));
				zadf.setOnItemClick(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int optPosition, long id) {
						// The caller receives the item's JSON under "kb" and the zero-based index
						// of the chosen option under "opt".
						Intent data=new Intent();
						data.putExtra("kb", json.toString());
						data.putExtra("opt", optPosition);
						setResult(RESULT_OK, data);
						zadf.dismiss();
						finish();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Must be started for a result, because the choice is returned only through setResult.
	 */
	public static void toKbActivity(Activity activity,int requestCode){
		Intent it=new Intent(activity, WskKbActivity.class);
		activity.startActivityForResult(it, requestCode);
	}
	
}
