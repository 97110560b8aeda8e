/*
 * Session list screen with four swipeable tabs: an all-origins list plus one list per message
 * origin, each an XListView whose SessionListAdapter is kept in the view's tag. Each tab has its
 * own page counter. refresh() resets it to 1, getSessionList() posts that page with the subclass
 * status and the tab's origin, and a successful reply replaces or appends rows and advances the
 * counter. Refreshes come from a broadcast receiver registered in onInit and removed in onDestroy,
 * from onResume, and from session-room results. Per-talk counts live in the map returned by
 * getCounts().
 */
package com.torretro.boss.core.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ab.util.AbDateUtil;
import com.torretro.boss.R;
import com.torretro.boss.adapter.SessionListAdapter;
import com.torretro.boss.config.Constants;
import com.torretro.boss.config.SessionConstant;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.activity.SessionRoomActivity;
import com.torretro.boss.ui.fragment.WskMenuFragment;
import com.torretro.boss.ui.fragment.WskSessionPauseFragement;
import com.torretro.boss.ui.fragment.WskSessionProcessedFragement;
import com.torretro.boss.ui.fragment.WskSessionProcessingFragement;
import com.torretro.boss.ui.fragment.WskSessionUntreatedFragement;
import com.drasalin.adapter.BasicViewPagerAdpater;
import com.drasalin.adapter.JSONArrayBaseAdapter;
import com.drasalin.view.MyTabHost;
import com.drasalin.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SessionFragment extends WskIndexFragment implements AdapterView.OnItemClickListener {

    /**
     * Tab host whose ViewPager pages are, in order, the all, sina, web and weichat lists.
     */
    public MyTabHost mtb;

    private ViewPager.OnPageChangeListener opc = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Any page but the first registers the pager with addIgnoredView, and returning to
            // page 0 removes it, which matches needIgnored().
            if (position != 0) {
                addIgnoredView(mtb.getmViewPager());
            } else {
                removeIgnoredView(mtb.getmViewPager());
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view must be set before mtb is looked up, and mtb must exist before initTab
        // fills it.
        setContentView(inflaterView(inflater, R.layout.fragment_session));
        getTitleBar().setTitleText(getTitleId());
        mtb = (MyTabHost) getContentView().findViewById(R.id.mtb);
        initData();
        initTab();
        IntentFilter filter = new IntentFilter("ACTION_RECEIVER_NODE_CHAT_MSG");
        // Registered here and unregistered in onDestroy. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, so the two calls must
        // stay paired.
        getActivity().registerReceiver(receiver, filter);
        // The loading view stays until the first successful list reply calls showContentView.
        showLoadView();
    }

    /**
     * True until the first successful reply from any tab, which switches from the loading view to
     * the content once.
     */
    boolean isFirst = true;

    private HttpRequestUtil httpUtil;

    private XListView xlvAll;

    private XListView xlvSina;

    private XListView xlvWeb;

    private XListView xlvWeichat;

    /**
     * Sent as the request's status field and compared with the status in incoming broadcasts.
     */
    public abstract int getStatus();

    public abstract int getTitleId();

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void initData() {
        httpUtil = HttpRequestUtil.getInstance(getWMActivity());
    }

    private void initTab() {
        xlvAll = createXlistView();
        xlvSina = createXlistView();
        xlvWeb = createXlistView();
        xlvWeichat = createXlistView();
        List<View> list = getList(xlvAll, xlvSina, xlvWeb, xlvWeichat);
        // The background order must match the page order in list: all, sina, web, weichat.
        mtb.setTabBgs(new int[]{R.drawable.rb_session_all, R.drawable.rb_session_sina, R.drawable.rb_session_web,
                R.drawable.rb_session_weichat});
        mtb.getSv().setBackgroundResource(R.color.mcolor);
        mtb.getLlTop().setBackgroundResource(R.color.light_blue);
        BasicViewPagerAdpater vbp = new BasicViewPagerAdpater(list);
        mtb.getmViewPager().setAdapter(vbp);
        mtb.setOPC(opc);
    }

    private List<View> getList(View... views) {
        List<View> list = new ArrayList<View>();
        for (View view : views) {
            list.add(view);
        }
        return list;
    }

    @Override
    public boolean needIgnored() {
        // True on every tab except the first, the same rule the page listener applies.
        return mtb.getmViewPager().getCurrentItem() != 0;
    }

    /**
     * The adapter is stored as the tag so reply handlers and clicks can reach it from the view
     * alone. The listener closes over this list, so refresh and load-more act on its own counter.
     * Every tab's adapter gets the same getCounts() map.
     */
    private XListView createXlistView() {
        final XListView xlv = new XListView(getActivity());
        xlv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        xlv.setCacheColorHint(getResources().getColor(R.color.transparent));
        xlv.setSelector(R.color.transparent);
        xlv.setBackgroundResource(R.color.white);
        xlv.setDividerHeight(0);
        xlv.setVerticalScrollBarEnabled(false);
        SessionListAdapter adapter = new SessionListAdapter(null, getActivity(), getCounts());
        xlv.setAdapter(adapter);
        // Load-more stays off until a reply reports lastPage as false.
        xlv.setPullLoadEnable(false);
        xlv.setTag(adapter);
        xlv.setOnItemClickListener(this);
        xlv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                refresh(xlv);
            }

            @Override
            public void onLoadMore() {
                getSessionList(xlv);
            }
        });
        return xlv;
    }

    /**
     * Resets only the matching tab's counter to 1 before requesting. An unknown view leaves the
     * counters alone and still requests page 1 with no origin.
     */
    private void refresh(XListView xlv) {
        if (xlv == xlvAll) {
            allPageNumber = 1;
        } else if (xlv == xlvSina) {
            sinaPageNumber = 1;
        } else if (xlv == xlvWeb) {
            webPageNumber = 1;
        } else if (xlv == xlvWeichat) {
            weichatPageNumber = 1;
        }
        getSessionList(xlv);
    }

    // 2 新浪
    // 9 网站
    // 1 微信
    public void getSessionList(final XListView xlv) {
        // Does nothing when getWMActivity() returns null, so no request is sent.
        if (getWMActivity() != null) {
            BSHResponseListener bshr = new BSHResponseListener(getWMActivity(), false) {

                @Override
                public void onResultOk(JSONObject result) {
                    super.onResultOk(result);
                    try {
                        JSONArray data = result.getJSONArray("content");
                        SessionListAdapter listAdapter = (SessionListAdapter) xlv.getTag();
                        // A reply for page 1 replaces the rows, stamps the refresh time and
                        // switches to the empty-state background when no rows came back; later
                        // pages append. Example: with the sina counter at 1, page 1 is requested,
                        // the reply sets the data and the counter becomes 2; load-more then
                        // requests page 2 and appends.
                        if (result.getInt("number") == 1) {
                            listAdapter.setData(data);
                            xlv.setRefreshTime(AbDateUtil.getCurrentDate("HH:mm"));
                            if (data.length() == 0) {
                                xlv.setBackgroundResource(R.drawable.img_empty);
                            } else {
                                xlv.setBackgroundResource(R.color.white);
                            }
                        } else {
                            listAdapter.addData(data);
                        }
                        stopLoadOrFreshen(xlv);
                        // Load-more is enabled exactly when lastPage is false.
                        xlv.setPullLoadEnable(!result.getBoolean("lastPage") == true);
                        if (isFirst) {
                            showContentView();
                            isFirst = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Advances the replying tab's counter so its next load-more asks for the
                    // following page.
                    if (xlv == xlvAll) {
                        allPageNumber++;
                    } else if (xlv == xlvSina) {
                        sinaPageNumber++;
                    } else if (xlv == xlvWeb) {
                        webPageNumber++;
                    } else if (xlv == xlvWeichat) {
                        weichatPageNumber++;
                    }
                }
            };
            JSONObject json = createPostJson(xlv);
            httpUtil.post(WskHttpUrls.WSK_SESSION_LIST, json, bshr);
        }
    }

    private void stopLoadOrFreshen(XListView xlv) {
        xlv.stopLoadMore();
        xlv.stopRefresh();
    }

    /**
     * Next page to request for each tab; all start at 1 and are reset by refresh().
     */
    private int allPageNumber = 1;

    private int sinaPageNumber = 1;

    private int webPageNumber = 1;

    private int weichatPageNumber = 1;

    private JSONObject createPostJson(XListView xlv) {
        // -1 marks the all tab, and getPostJson then leaves out talkOrigin, so that request
        // carries no origin filter.
        int newMessageOrigin = -1;
        int pageNumber = 1;
        if (xlv == xlvAll) {
            pageNumber = allPageNumber;
        } else if (xlv == xlvSina) {
            pageNumber = sinaPageNumber;
            newMessageOrigin = SessionConstant.NMO_SINA;
        } else if (xlv == xlvWeb) {
            pageNumber = webPageNumber;
            newMessageOrigin = SessionConstant.NMO_WEB;
        } else if (xlv == xlvWeichat) {
            pageNumber = weichatPageNumber;
            newMessageOrigin = SessionConstant.NMO_WEICHAT;
        }
        return getPostJson(pageNumber, newMessageOrigin);
    }

    private JSONObject getPostJson(int pageNumber, int newMessageOrigin) {
        JSONObject json = new JSONObject();
        JSONObject pageInfo = new JSONObject();
        try {
            pageInfo.put("pageNumber", pageNumber);
            // Page size comes from Constants.SESSION_PAGE_SIZE, not the fixed 10 that
            // PullListFragment uses.
            pageInfo.put("pageSize", Constants.SESSION_PAGE_SIZE);
            json.put("pageInfo", pageInfo);
            json.put("status", getStatus());
            if (newMessageOrigin != -1) {
                json.put("talkOrigin", newMessageOrigin);
            }
        } catch (JSONException e) {
            // A JSONException leaves a partly built object, which is still returned.
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the reload; a visible one refreshes all four tabs from page 1.
        if (!isHidden()) {
            loadAllDate();
        }
    }

    private void loadAllDate() {
        refresh(xlvAll);
        refresh(xlvSina);
        refresh(xlvWeb);
        refresh(xlvWeichat);
    }

    private void refreshData(int newMessageOrigin) {
        // The all tab is always refreshed, plus the one tab for the given origin; an unknown
        // origin refreshes only the all tab.
        refresh(xlvAll);
        switch (newMessageOrigin) {
            case SessionConstant.NMO_WEICHAT:
                refresh(xlvWeichat);
                break;
            case SessionConstant.NMO_SINA:
                refresh(xlvSina);
                break;
            case SessionConstant.NMO_WEB:
                refresh(xlvWeb);
                break;
            default:
                break;
        }
    }

    public abstract Map<Long, Integer> getCounts();

    /**
     * A missing entry counts as 0, so the first call stores 1, and an entry of 3 becomes 4.
     */
    public void addSessionCount(Long talkId) {
        Integer count = getCounts().get(talkId);
        count = count == null ? 0 : count;
        getCounts().put(talkId, ++count);
    }

    public void cleanSessionCount(Long talkId) {
        // Stores 0 rather than removing the entry.
        getCounts().put(talkId, 0);
    }

    /**
     * Request code used both to start the session room and to recognise its result.
     */
    private final int requestCodeSessionRoom = 11;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case requestCodeSessionRoom:
                if (resultCode == Activity.RESULT_OK) {
                    // talkId falls back to 0 when the extra is absent.
                    long talkId = data.getLongExtra("talkId", 0);
                    // Clears the talk's count through each status fragment class, then notifies
                    // every tab's adapter so rows redraw with the new counts.
                    WskSessionPauseFragement.clearnSC(talkId);
                    WskSessionProcessedFragement.clearnSC(talkId);
                    WskSessionProcessingFragement.clearnSC(talkId);
                    WskSessionUntreatedFragement.clearnSC(talkId);
                    JSONArrayBaseAdapter adapter = (JSONArrayBaseAdapter) xlvAll.getTag();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    adapter = (JSONArrayBaseAdapter) xlvSina.getTag();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    adapter = (JSONArrayBaseAdapter) xlvWeb.getTag();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    adapter = (JSONArrayBaseAdapter) xlvWeichat.getTag();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // The origin falls back to 1 when the extra is missing, which refreshes the
                    // all tab plus whichever tab's SessionConstant equals 1.
                    refreshData(data.getIntExtra("newMessageOrigin", 1));

                    WskMenuFragment.sendChangeSCBR(getActivity());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView lv = (ListView) parent;
        // The position includes header rows, so the header count is subtracted; the bounds check
        // then ignores clicks on headers and footers.
        position -= lv.getHeaderViewsCount();
        SessionListAdapter adapter = (SessionListAdapter) lv.getTag();
        if (position >= 0 && position < adapter.getCount()) {
            JSONObject json = adapter.getItem(position);
            toSessionRoom(json);
        }
    }

    private void toSessionRoom(JSONObject json) {
        SessionRoomActivity.toSessionRoom(this, json, requestCodeSessionRoom);
    }

    @Override
    public void onClick(View v) {

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects the talk extra to hold a JSON object with status and newMessageOrigin. A
            // broadcast with this fragment's status refreshes the all tab and that origin's tab;
            // any other status reloads every tab.
            String talk = intent.getStringExtra("talk");
            try {
                JSONObject json = new JSONObject(talk);
                if (getStatus() == json.getInt("status")) {
                    refreshData(json.getInt("newMessageOrigin"));
                } else {
                    loadAllDate();
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, and no refresh happens.
                e.printStackTrace();
            }
        }
    };
}
