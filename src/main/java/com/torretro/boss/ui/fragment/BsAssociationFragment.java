/*
 * Lists teams with a text search, a region picker built from AreaDBhelper provinces, and a type
 * spinner, all read by getRequestJson. Every filter change calls xlv.pullRefrensh. The list calls
 * back onRefresh and onLoadMore, and both post to BS_ASSOCIATION_LIST through requestData. Paging
 * restarts at page 1 on refresh, and load-more stays enabled until a response reports lastPage. A
 * broadcast sent by frenshen refreshes the list from elsewhere while the receiver is registered,
 * which runs from onInit to onDestroy.
 */
package com.torretro.boss.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.adapter.AssociationAdapter;
import com.torretro.boss.area.Area;
import com.torretro.boss.area.AreaDBhelper;
import com.torretro.boss.area.CascadingMenuPopWindow;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.config.Constants;
import com.torretro.boss.core.fragment.BsIndexFragment;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.activity.AssociationActivity;
import com.torretro.boss.ui.activity.CreateAssociationActivity;
import com.torretro.boss.utils.AssociationUtil;
import com.torretro.boss.view.ClearEditText;
import com.drasalin.adapter.ZBaseAdapter;
import com.drasalin.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BsAssociationFragment extends BsIndexFragment implements XListView.IXListViewListener {

    private CascadingMenuPopWindow cascadingMenuPopWindow;
    ArrayList<Area> provinceList;

    private XListView xlv;// 社团列表
    private ClearEditText et_search;
    private TextView tv_city, tv_type;// 地区 选择部分
    private LinearLayout ll_filter;
    private Spinner sp_type;
    private Button bt_create;
    private View v_header;

    private AssociationAdapter adapter;

    /**
     * Placeholder labels. While a filter's TextView still shows its placeholder, that filter is
     * left out of the request.
     */
    static final String ASSOCIATION_CITY = "地区";
    static final String ASSOCIATION_TYPE = "类型";

    private int pageNumber;

    private boolean hiddenHeader;

    public static final String ACTION_FRESHEN = "com.torretro.boss.ui.fragment.BsAssociationFragment.freshen";

    /**
     * Refreshes the list on ACTION_FRESHEN; xlv must already be bound when a broadcast arrives.
     */
    private BroadcastReceiver freshenReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            xlv.pullRefrensh();
        }
    };

    class NMCascadingMenuViewOnSelectListener implements CascadingMenuPopWindow.CascadingMenuViewOnSelectListener {

        @Override
        public void getValue(Area area) {
            // A null area clears the region filter by restoring the placeholder label.
            if (area == null) {
                tv_city.setText(ASSOCIATION_CITY);
            } else {
                tv_city.setText(area.getName());
            }
            xlv.pullRefrensh();
        }
    }

    /**
     * Any context can trigger a refresh of every registered instance through this broadcast.
     */
    public static void frenshen(Context context) {
        Intent intent = new Intent(ACTION_FRESHEN);
        context.sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city:

                // The popup is built once and reused, and it needs provinceList, which is loaded
                // in onInit.
                if (cascadingMenuPopWindow == null) {
                    cascadingMenuPopWindow = new CascadingMenuPopWindow(getActivity(), provinceList);
                    cascadingMenuPopWindow.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
                }
                cascadingMenuPopWindow.showAsDropDown(ll_filter);

                break;
            case R.id.tv_type:
                // The type label forwards its click to the spinner, so the spinner's own selection
                // listener does the filtering.
                sp_type.performClick();
                break;

            case R.id.bt_create:
                CreateAssociationActivity.toCreateAssociation(getActivity());
                break;
        }
    }

    @Override
    public void onInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setContentView(inflaterView(inflater, R.layout.fragment_association));
        AreaDBhelper adbh = new AreaDBhelper(getActivity());
        provinceList = adbh.getProvince();

        if (hiddenHeader) {
            v_header.setVisibility(View.GONE);
        }
        et_search.setOnClearListenner(new ClearEditText.OnClearListenner() {
            @Override
            public void onClear() {
                xlv.pullRefrensh();
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    xlv.pullRefrensh();
                    return true;
                }
                return false;
            }
        });

        xlv.setAdapter(adapter = new AssociationAdapter(null, getActivity()));
        adapter.setOnItemClickListener(new ZBaseAdapter.OnItemClickListener<JSONObject>() {

            @Override
            public void onItemClick(int position, JSONObject json) {
                AssociationActivity.toAssocition(getActivity(), json);
            }
        });
        xlv.setXListViewListener(this);
        // Auto refresh loads the first page. Load-more is disabled until a response shows that
        // more pages exist.
        xlv.isAutoPullRefrensh(true);
        xlv.setPullLoadEnable(false);
        setClick(tv_city, tv_type, bt_create);

        sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    tv_type.setText(ASSOCIATION_TYPE);
                } else {
                    tv_type.setText((String) sp_type.getAdapter().getItem(position));
                }
                // The first onItemSelected call is skipped and only sets notFirst; every later
                // selection refreshes the list.
                if (notFirst) {
                    xlv.pullRefrensh();
                } else {
                    notFirst = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        showContentView();
        IntentFilter filter = new IntentFilter(ACTION_FRESHEN);
        // Registered on the host activity; the matching unregisterReceiver in onDestroy must keep
        // using the same receiver object.
        getActivity().registerReceiver(freshenReciver, filter);

        // Fills sp_type with the team types through AssociationUtil.
        AssociationUtil.requestAssociationTypes(getActivity(), sp_type, true, null);
    }

    private boolean notFirst = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(freshenReciver);
    }

    private JSONObject getRequestJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("teamName", et_search.getText());
            if (!ASSOCIATION_CITY.equals(tv_city.getText().toString())) {
                String city = tv_city.getText().toString();
                // Drops a trailing "市", for example "上海市" gives "上海".
                if (city.endsWith("市")) {
                    city = city.substring(0, city.length() - 1);
                }
                json.put("address", city);
            }
            if (!ASSOCIATION_TYPE.equals(tv_type.getText().toString())) {
                json.put("teamType", tv_type.getText().toString());
            }
            JSONObject pageInfo = new JSONObject();
            // pageNumber is 1-based after a refresh, and the page size comes from
            // Constants.ASSOCICATION_PAGE_SIZE.
            pageInfo.put("pageNumber", pageNumber);
            pageInfo.put("pageSize", Constants.ASSOCICATION_PAGE_SIZE);
            json.put("pageInfo", pageInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void requestData() {
        HttpRequestUtil.getInstance(getActivity()).post(BsHttpUrls.BS_ASSOCIATION_LIST, getRequestJson(), new BSHResponseListener(getActivity(), false) {

            @Override
            public void onResultOk(JSONObject result) {
                super.onResultOk(result);
                try {
                    JSONArray content = result.getJSONArray("content");
                    // Load-more is enabled exactly when the server says this is not the last page.
                    xlv.setPullLoadEnable(!result.getBoolean("lastPage"));
                    // The first page replaces the list, and later pages are appended.
                    if (result.getBoolean("firstPage")) {
                        adapter.setData(content);
                    } else {
                        adapter.addData(content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // pageNumber advances after every ok response, so a refresh requests page 1 and
                // the next load-more requests page 2.
                pageNumber++;
            }

            @Override
            public void onFinish() {
                // Both indicators are stopped whatever started the request, so neither spinner is
                // left running.
                xlv.stopLoadMore();
                xlv.stopRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 before requesting makes getRequestJson send the first page, which the
        // firstPage flag then uses to replace the data.
        pageNumber = 1;
        System.out.println("onRefresh()");
        requestData();
    }

    @Override
    public void onLoadMore() {
        requestData();
    }

}
