/*
 * Hosts the app's five bottom tabs and swaps a fragment into fl_content whenever a radio button is
 * checked, using tabMap to map button ids to fragment classes. It keeps three badges up to date.
 * The remind count comes from an HTTP request, and the news count comes from broadcasts that give
 * a full total or step it by one. A single receiver is registered in initLayout and removed in
 * onDestroy, and static helpers let other code open this screen or ask it to refresh the remind
 * count.
 */
package com.torretro.boss.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskClearAcsActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.fragment.BsAssociationFragment;
import com.torretro.boss.ui.fragment.BsBsFragment;
import com.torretro.boss.ui.fragment.BsDynamicFragment;
import com.torretro.boss.ui.fragment.BsMyFragment;
import com.torretro.boss.ui.fragment.BsVcardFragment;
import com.torretro.boss.utils.BsDataRequestUtil;
import com.torretro.boss.utils.JpushUtil;
import com.torretro.boss.utils.PosterUtil;
import com.drasalin.fragment.ZBaseFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class BsMainActivity extends WskClearAcsActivity {

    public static final String ACTION_FRESHCOUNT = "com.torretro.boss.ui.activity.BsMainActivity.freshCount";
    public static final String KEY_CHECK_MENU_ID = "checkId";
    /**
     * true from initData until onDestroy, so other code can tell whether this screen is alive.
     */
    public static boolean isRun;

    private RadioGroup rg_tab;
    private TextView tv_news_count, tv_remind_count, tv_chat_count;
    private int newsCount;
    /**
     * count holds the last remind total from the server, and setMsgCount shows it. checkId picks
     * the tab checked at start and defaults to rb_trends.
     */
    private int count, checkId = R.id.rb_trends;

    @Override
    public void onClick(View v) {

    }

    /**
     * Filled in initData. initLayout checks a radio button, which fires rccl and looks up this
     * map, so the map must be filled before the layout is built.
     */
    private final Map<Integer, Class<? extends ZBaseFragment>> tabMap = new HashMap<Integer, Class<? extends ZBaseFragment>>();

    @Override
    public void initData() {
        tabMap.put(R.id.rb_trends, BsDynamicFragment.class);
        tabMap.put(R.id.rb_vcard, BsVcardFragment.class);
        tabMap.put(R.id.rb_search, BsAssociationFragment.class);
        tabMap.put(R.id.rb_bs, BsBsFragment.class);
        tabMap.put(R.id.rb_my, BsMyFragment.class);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        cn.sharesdk.framework.ShareSDK.initSDK(this);

        JpushUtil.autoSoundShake();
        PosterUtil.showNoViewPoster(this);
        isRun = true;
    }

    private RadioGroup.OnCheckedChangeListener rccl = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // An id with no entry in tabMap gives null to switchFragment.
            switchFragment(R.id.fl_content, tabMap.get(checkedId));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRun = false;
        unregisterReceiver(freshCoundReceiver);
    }

    @Override
    public void initLayout() {
        View view = getLayoutInflater().inflate(R.layout.activity_bsmain, null);
        setContentView(view);
        // The listener is attached before the initial tab is checked, so setChecked(true) shows
        // the first fragment straight away.
        setStatusBgColor(getResources().getColor(R.color.mcolor), view);

        rg_tab.setOnCheckedChangeListener(rccl);
        ((RadioButton) findViewById(checkId)).setChecked(true);
        requestMsgCount();

        // One receiver handles five actions: a remind refresh, a full association payload, and
        // unit steps up or down for the news badge. The fifth action, "con.torretro.boss.ui.chat",
        // is registered but has no branch in onReceive, so it is ignored.
        IntentFilter filter = new IntentFilter(ACTION_FRESHCOUNT);
        filter.addAction("com.torretro.boss.utils.BsDataRequestUtil.requestedASSFAJ");
        filter.addAction(ACTION_REDUCE_ONE_NEWCOUNT);
        filter.addAction(ACTION_ADD_ONE_NEWCOUNT);
        filter.addAction("con.torretro.boss.ui.chat");
        registerReceiver(freshCoundReceiver, filter);
        setCount(tv_news_count, newsCount);
        // The association request is expected to answer through the requestedASSFAJ broadcast,
        // whose payload the receiver sums into newsCount.
        BsDataRequestUtil.requestASSFAJ(this, null);
    }

    public void setMsgCount(TextView tv) {
        setCount(tv, count);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Shows the news badge again on resume using the newsCount kept from earlier broadcasts.
        setCount(tv_news_count, newsCount);
    }

    public void setChatCount(int count) {
        setCount(tv_chat_count, count);
    }

    /**
     * Fetches BS_SYSTEM_MSG_COUNT. On success it stores allRemindCount in count, updates the
     * remind badge, and tells BsMyFragment to refresh its own copy if that fragment exists.
     */
    public void requestMsgCount() {
        BSHResponseListener listener = new BSHResponseListener(this, false) {

            @Override
            public void onResultOk(JSONObject result) {
                super.onResultOk(result);
                try {
                    setCount(tv_remind_count,
                            count = result.getInt("allRemindCount"));
                    BsMyFragment bmf = (BsMyFragment) findFragment(BsMyFragment.class);
                    if (bmf != null) {
                        bmf.setMsgCount();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        };
        HttpRequestUtil
                .getInstance(this)
                .get(BsHttpUrls.BS_SYSTEM_MSG_COUNT, listener);
    }

    private static final String ACTION_ADD_ONE_NEWCOUNT = "add_one_new_count"; //当前 未读资讯数+1
    private static final String ACTION_REDUCE_ONE_NEWCOUNT = "reduce_one_new_count";//当前 未读资讯数-1
    BroadcastReceiver freshCoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_FRESHCOUNT.equals(action)) {
                requestMsgCount();
            } else if ("com.torretro.boss.utils.BsDataRequestUtil.requestedASSFAJ".equals(action)) {
                try {
                    String jsonAsso =  intent.
                                getStringExtra("KEY_FAJ_ASSOCIATION_JSONSTR");
                    // The news badge is the sum of unreadAmount over every joinlist entry. For
                    // example, entries of 3 and 4 give a badge of 7. newsCount is reset first so
                    // repeated broadcasts do not add up.
                    JSONArray joins = new JSONObject(jsonAsso).getJSONArray("joinlist");
                    newsCount = 0;
                    for (int i = 0; i < joins.length(); i++) {
                        newsCount += joins.getJSONObject(i).getLong("unreadAmount");
                    }
                    setCount(tv_news_count, newsCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(ACTION_ADD_ONE_NEWCOUNT.equals(action)){
                // The step actions change the stored total in place, so they only match the server
                // if a full payload arrived earlier.
                BsMainActivity.this.setCount(tv_news_count, ++newsCount);
            } else if(ACTION_REDUCE_ONE_NEWCOUNT.equals(action)){
                BsMainActivity.this.setCount(tv_news_count, --newsCount);
            }
        }
    };

    /**
     * Badge rule: above 99 shows "99+", 1 to 99 shows the number, and zero or negative hides the
     * badge. For example, 150 gives "99+", 5 gives "5", and -1 after too many decrements is
     * hidden.
     */
    private void setCount(TextView tv, int count) {
        if (count > 99) {
            tv.setVisibility(View.VISIBLE);
            tv.setText("99+");
        } else if (count > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(count + "");
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    public void checkMenu(int rbId) {
        // Checking a button fires rccl, so this also switches the visible fragment.
        rg_tab.check(rbId);
    }

    public static void toMain(Context context) {
        Intent intent = new Intent(context, BsMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * super is not called, so the back key never takes the default finish path and runInBackground
     * runs instead.
     */
    @Override
    public void onBackPressed() {
        runInBackground();
    }

    /**
     * Sends ACTION_FRESHCOUNT, and the running main screen answers by calling requestMsgCount
     * again.
     */
    public static void frenshMsgCount(Context context) {
        context.sendBroadcast(new Intent(ACTION_FRESHCOUNT));
    }
}
