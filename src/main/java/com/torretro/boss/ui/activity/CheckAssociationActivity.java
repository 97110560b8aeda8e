/*
 * Lets the user pick one association from the followed and joined list shown in an expandable
 * list. The cached list from SPUtil is shown at once and then replaced when the broadcast from
 * BsDataRequestUtil.requestASSFAJ arrives; pull-down refresh repeats that request. When the
 * adapter reports a pick through onCheckAssociation, the choice goes out as a broadcast on
 * ACTION_CHECKED_ASSOCIATION and the screen closes, so callers receive the result by listening for
 * that broadcast rather than through an activity result.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.torretro.boss.R;
import com.torretro.boss.adapter.CheckAssociationAdapter;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.utils.BsDataRequestUtil;
import com.torretro.boss.utils.SPUtil;

import org.json.JSONObject;

public class CheckAssociationActivity extends WskCommonActivity implements CheckAssociationAdapter.CheckAssociationCallback {

    private CheckAssociationAdapter caa;
    private ExpandableListView elv;
    private long checkedId;

    /** 刷新控件 */
    private AbPullToRefreshView pull;

    /**
     * Handles the association list broadcast that answers both the first request and every
     * pull-down refresh: it ends the header refresh and replaces the adapter's data with the JSON
     * string.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String faj = intent.getStringExtra("KEY_FAJ_ASSOCIATION_JSONSTR");
            pull.onHeaderRefreshFinish();
            caa.setData(faj);
        }
    };

    /**
     * Action of the reply broadcast; listeners filter on it and read the chosen association from
     * the "KEY_ASSOCIATION_JSONSTR" extra.
     */
    public static final String ACTION_CHECKED_ASSOCIATION =
            "com.torretro.boss.ui.activity.CheckAssociationActivity.checkedAssociation";

    @Override
    public void onClick(View v) {}

    @Override
    public void initData() {
    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_check_association);

        getTitleBar().setTitleText(R.string.check_association);

        // Only pull-down refresh is offered, because each request returns the whole list in one
        // piece.
        pull.setLoadMoreEnable(false);

        pull.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                // A pull-down only re-sends the request; the refresh indicator is stopped later by
                // the receiver when the data arrives.
                BsDataRequestUtil.requestASSFAJ(CheckAssociationActivity.this, null);
            }
        });

        elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group taps, so tapping a group header never collapses or
                // expands it.
                return true;
            }
        });

        caa = new CheckAssociationAdapter(null, null, this, elv, checkedId);
        elv.setAdapter(caa);

        caa.setCheckAssociationCallback(this);
        caa.notifyDataSetChanged();
        // Shows the cached list straight away so the screen is not empty while the network request
        // is pending.
        caa.setData(SPUtil.getMyFollowsAndJoins());

        // 注册接收关注和加入的社群列表数据
        BsDataRequestUtil.registerRequestedASSFAJReceiver(this, receiver);
        // 请求关注和加入的社群
        BsDataRequestUtil.requestASSFAJ(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initCommonLayout registered, keeping the two calls paired
        // over the activity's lifetime.
        unregisterReceiver(receiver);
    }

    /**
     * 发送选择的社群的广播
     * 
     * @param association 选中的社群
     */
    public void sendCheckedAssociationBroadcast(JSONObject association) {
        Intent reply = new Intent(ACTION_CHECKED_ASSOCIATION);
        // The association travels as its JSON text because intent extras carry strings, not
        // JSONObject.
        reply.putExtra("KEY_ASSOCIATION_JSONSTR", association.toString());
        sendBroadcast(reply);
    }

    /**
     * 选择社群
     * 
     * @param activity 启动页面
     * @param checkedId 选中的社群
     */
    public static void toCheckAssociation(Activity activity, long checkedId) {
        Intent intent = new Intent(activity, CheckAssociationActivity.class);
        intent.putExtra("checkedId", checkedId);
        activity.startActivity(intent);
    }
    
    /**
     * 选择社群
     * 
     * @param fragment 启动页面
     * @param checkedId 选中的社群
     */
    public static void toCheckAssociation(Fragment fragment, long checkedId) {
        Intent intent = new Intent(fragment.getActivity(), CheckAssociationActivity.class);
        intent.putExtra("checkedId", checkedId);
        // Started through the fragment so the launch goes through the fragment's host activity.
        fragment.startActivity(intent);
    }

    @Override
    public void onCheckAssociation(JSONObject association) {
        // The broadcast is sent before finish so the choice is out before the screen closes.
        sendCheckedAssociationBroadcast(association);
        finish();
    }

}
