/*
 * Searches orders, knowledge-base entries or customers from a search box in the title bar, with
 * three radio buttons choosing which. createTitlebar builds the box, onInit wires the buttons and
 * the list, and onCheckedChanged swaps the list to the chosen type's adapter. A keyboard search,
 * or a tab change while text is present, resets pageNumber to 1 and posts a request. Each response
 * replaces or appends rows and advances pageNumber, which the load-more callback then uses to
 * fetch the next page of 20.
 */
package com.torretro.boss.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.view.titlebar.AbTitleBar;
import com.torretro.boss.R;
import com.torretro.boss.adapter.CustomerAdapter;
import com.torretro.boss.adapter.KbAdapter;
import com.torretro.boss.adapter.OrderAdapter;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.core.fragment.WskIndexFragment;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.activity.CustomerDetailActivity;
import com.torretro.boss.ui.activity.OrderActivity;
import com.torretro.boss.utils.TitleBarUtil;
import com.torretro.boss.view.ClearEditText;
import com.drasalin.adapter.JSONArrayBaseAdapter;
import com.drasalin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskSearchFragment extends WskIndexFragment implements
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private RadioGroup rg;
	private RadioButton rb_order;
	private RadioButton rb_kb;
	private RadioButton rb_customer;
	private XListView mListView;
	/**
	 * Next page to request, 1-based; search() resets it and each response advances it, so it also
	 * tells the handlers whether to replace or append rows.
	 */
	private int pageNumber = 1;
	private OrderAdapter orderAdapter;
	private KbAdapter kbAdapter;
	/**
	 * View id of the checked radio button; requestDate and onItemClick branch on it.
	 */
	private int checkId;
	/**
	 * The adapter currently set on mListView, one of the three type adapters; item clicks and the
	 * clear button act through it.
	 */
	private JSONArrayBaseAdapter showAdapter;

	@Override
	public void onClick(View v) {

	}

	private CustomerAdapter customerAdapter;

	@Override
	public void onInit(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentView(inflaterView(inflater, R.layout.fragment_search));

		showContentView();

		// Adapters start with no data; rows come only from search responses.
		orderAdapter = new OrderAdapter(null, getActivity());
		customerAdapter = new CustomerAdapter(getActivity(), null);
		kbAdapter = new KbAdapter(null, getActivity());

		rb_order.setOnCheckedChangeListener(this);
		rb_kb.setOnCheckedChangeListener(this);
		rb_customer.setOnCheckedChangeListener(this);

		// Listeners are set first so this call runs onCheckedChanged, which sets checkId and
		// showAdapter; that path reads cet, so the title bar must already be built.
		rb_order.setChecked(true);
		// Load-more stays off until a response reports that more pages exist.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// After a first response pageNumber is past 1, so this request goes out without
				// the show flag and its rows are appended.
				requestDate(false);
			}
		});

		cet.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard search action starts a query; returning false leaves other
				// actions to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});

	}

	private ClearEditText cet;
	AbTitleBar atb;

	@Override
	public AbTitleBar createTitlebar() {
		atb = super.createTitlebar();
		cet = TitleBarUtil.attchSeach(atb, getActivity());
		cet.setOnClearListenner(new ClearEditText.OnClearListenner() {

			@Override
			public void onClear() {
				// Clearing the text empties whichever list is showing.
				showAdapter.setData(null);
			}
		});
		// The right slot is emptied and hidden until setCancel adds a close icon.
		atb.getRightLayout().removeAllViews();
		atb.getRightLayout().setMinimumWidth(15);
		atb.getRightLayout().setVisibility(View.INVISIBLE);
		return atb;
	}

	/**
	 * Shows a close icon that switches to the given index fragment; relies on atb from
	 * createTitlebar, and each call adds another icon.
	 */
	public void setCancel(final Class<? extends WskIndexFragment> clazz) {
		atb.getRightLayout().setVisibility(View.VISIBLE);
		ImageView ivCancel = new ImageView(getActivity());
		ivCancel.setImageResource(R.drawable.selector_close);
		atb.getRightLayout().addView(ivCancel);
		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWMActivity().switchIndexFragment(clazz);
			}
		});

	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		// Called for both the newly checked and the newly unchecked button; the unchecked one only
		// gets its text colour reset.
		if (isChecked) {
			checkId = buttonView.getId();
			buttonView.setTextColor(getResources().getColor(R.color.white));
			// Hint becomes the search string followed by the tab's label.
			cet.setHint(getString(R.string.search) + buttonView.getText());
			mListView.setPullLoadEnable(false);
			// The chosen type's adapter is shown emptied, so earlier results never linger under
			// another tab.
			switch (buttonView.getId()) {
			case R.id.rb_order:
				mListView.setAdapter(showAdapter = orderAdapter);
				orderAdapter.setData(null);
				break;
			case R.id.rb_kb:
				mListView.setAdapter(showAdapter = kbAdapter);
				kbAdapter.setData(null);
				break;
			case R.id.rb_customer:
				mListView.setAdapter(showAdapter = customerAdapter);
				customerAdapter.setData(null);
				break;
			default:
				break;
			}
			// With text already entered, the new tab re-runs the query from page 1.
			if (!TextUtils.isEmpty(cet.getText().toString())) {
				search();
			}
		} else {
			buttonView.setTextColor(getResources().getColor(R.color.mcolor));
		}
	}

	/**
	 * Builds {pageInfo:{pageNumber, pageSize:20}, queryKey: box text}; a JSONException is only
	 * printed and the partly filled object is still returned.
	 */
	private JSONObject getRequestJson(String queryKey) {
		JSONObject json = new JSONObject();
		try {
			JSONObject pageInfo = new JSONObject();
			pageInfo.put("pageNumber", pageNumber);
			pageInfo.put("pageSize", 20);
			json.put("pageInfo", pageInfo);
			json.put(queryKey, cet.getText().toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return json;
	}

	private void search() {
		pageNumber = 1;
		requestDate(true);
	}

	private void requestDate(final boolean show) {
		// pageNumber == 1 marks a fresh search, and that value goes to the response listener as
		// its show flag.
		switch (checkId) {
		case R.id.rb_order:
			requestOrder(pageNumber == 1);
			break;
		case R.id.rb_kb:
			requestKb(pageNumber == 1);
			break;
		case R.id.rb_customer:
			requestCustomer(pageNumber == 1);
			break;
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			int position, final long id) {
		// Header rows shift list positions: with one header, row 1 maps to item 0; taps outside
		// the data range are ignored.
		position = position - mListView.getHeaderViewsCount();
		if (position >= 0 && position < showAdapter.getCount()) {
			// Only orders and customers open a detail screen; knowledge-base rows do nothing on
			// tap.
			switch (checkId) {
			case R.id.rb_order:
				JSONObject json = showAdapter.getItem(position);
				try {
					// Needs both id and status in the row; if either is missing the JSONException
					// is printed and nothing opens.
					OrderActivity.toOrderDetail(getActivity(),
							json.getLong("id"), 11,
							json.getInt("status") == 4);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rb_customer:
				JSONObject customer = showAdapter.getItem(position);
				// The whole customer row is passed along as a JSON string.
				CustomerDetailActivity.toCustomerDetail(getActivity(),
						customer.toString());
				break;
			default:
				break;
			}
		}
	}

	public void requestOrder(final boolean show) {
		// Order search sends the box text under queryName.
		JSONObject json = getRequestJson("queryName");
		HttpRequestUtil
				.getInstance(getActivity())
				.post(WskHttpUrls.WSK_ORDER_LIST,
						json,
						new BSHResponseListener(getActivity(), show) {
							@Override
							public void onResultOk(JSONObject result) {
								super.onResultOk(result);
								try {
									JSONArray data = result
											.getJSONArray("content");
									// Page 1 replaces the list and shows the empty image when no
									// rows came back; later pages append.
									if (pageNumber == 1) {
										orderAdapter.setData(data);
										if (data.length() == 0) {
											mListView
													.setBackgroundResource(R.drawable.img_empty);
										} else {
											mListView
													.setBackgroundResource(R.color.white);
										}
									} else {
										orderAdapter.addData(data);
									}
									// Advanced only after parsing succeeds: the response to page 1
									// makes the next load-more ask for page 2.
									pageNumber++;
									mListView.stopLoadMore();
									// Load-more is enabled only while the response says lastPage
									// is false.
									mListView.setPullLoadEnable(!result
											.getBoolean("lastPage"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
	}

	private void requestCustomer(final boolean show) {
		// Customer search uses the same queryName key and the same page handling as orders.
		JSONObject json = getRequestJson("queryName");
		HttpRequestUtil
				.getInstance(getActivity())
				.post(WskHttpUrls.WSK_CUSTOMER_LIST,
						json,
						new BSHResponseListener(getActivity(), show) {
							@Override
							public void onResultOk(JSONObject result) {
								super.onResultOk(result);
								try {
									JSONArray data = result
											.getJSONArray("content");
									if (pageNumber == 1) {
										customerAdapter.setData(data);
										if (data.length() == 0) {
											mListView
													.setBackgroundResource(R.drawable.img_empty);
										} else {
											mListView
													.setBackgroundResource(R.color.white);
										}
									} else {
										customerAdapter.addData(data);
									}
									pageNumber++;
									mListView.stopLoadMore();
									mListView.setPullLoadEnable(!result
											.getBoolean("lastPage"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

	}

	/**
	 * Knowledge-base search sends the text under textContent instead of queryName.
	 */
	public void requestKb(final boolean show) {

		BSHResponseListener responseListener = new BSHResponseListener(
				getActivity(), show) {
			@Override
			public void onResultOk(final JSONObject result) {
				super.onResultOk(result);
				try {
					// Here load-more is set before the rows are read, and stopLoadMore and the
					// page advance sit outside the try, so they run even when parsing throws.
					mListView.setPullLoadEnable(!result.getBoolean("lastPage"));
					JSONArray data = result.getJSONArray("content");
					if (pageNumber == 1) {
						kbAdapter.setData(data);
						if (data.length() == 0) {
							mListView.setBackgroundResource(R.drawable.img_empty);
						} else {
							mListView.setBackgroundResource(R.color.white);
						}
					} else {
						kbAdapter.addData(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mListView.stopLoadMore();
				pageNumber++;
			}
		};
		HttpRequestUtil.getInstance(getActivity()).post(
				WskHttpUrls.WSK_KB_KBS,
				getRequestJson("textContent"), responseListener);

	}
}
