package com.torretro.boss.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.torretro.boss.R;
import com.torretro.boss.config.SessionConstant;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.core.fragment.WskBaseFragment;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.service.NodeService;
import com.torretro.boss.ui.activity.WskLoginActivity;
import com.torretro.boss.ui.activity.WskMainActivity;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.SPUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 菜单列表
 * 
 */
public class WskMenuFragment extends WskBaseFragment {
	private LinearLayout llSearch, llCustom, llOrder, llAbout, llSessionUntreated, llSessionProcessing, llSessionPause, llSessionProcessed, llSetting, llExit;
    private TextView tv_name;
	private ImageView ivRemind;
	private View mView;
	private List<View> menus;
	private View selectedMenu;
	private int mIndex;
	private final Class[] ifcs = { WskSearchFragment.class, WskCustomerIndexFragment.class, OrderListFragment.class, WskSessionUntreatedFragement.class,
			WskSessionProcessingFragement.class, WskSessionPauseFragement.class, WskSessionProcessedFragement.class, WskAboutFragment.class };
	private TextView tvCountUntread, tvCountProcessing, tvCountPause,tvCountProcessed;
	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (selectedMenu != v) {
				if (selectedMenu != null) {
					selectedMenu.setBackgroundResource(R.color.menu_def_color);
				}
				v.setBackgroundResource(R.color.menu_selected_color);
				selectedMenu = v;
				mIndex = menus.indexOf(selectedMenu);
                if(mIndex < ifcs.length) {
                    if( ifcs[mIndex]!= null){
                        getMainActivity().switchIndexFragment(ifcs[mIndex]);
                        getMainActivity().closeInputMethod();
                    }
                }
			}
			getMainActivity().showContent();
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.llExit:
			AlertUtil.alert(getMainActivity(), getString(R.string.confirm_loginout), new AbAlertDialogFragment.AbDialogOnClickListener() {
				@Override
				public void onPositiveClick() {
                    WskLoginActivity.toLoginActivity(WskMenuFragment.this.getActivity(), false);
					SPUtil.setAutoRegisterNode(false);
					Intent intent = new Intent(getActivity(), NodeService.class);
					getActivity().stopService(intent);
					BSHResponseListener responseListener = new BSHResponseListener(getActivity(), false) {};
					HttpRequestUtil.getInstance(getActivity()).get(WskHttpUrls.WSK_LOGIN_OUT, responseListener);
					//清空未读数
					WskSessionProcessingFragement.mCounts.clear();
					WskSessionPauseFragement.mCounts.clear();
					WskSessionUntreatedFragement.mCounts.clear();
					WskSessionProcessedFragement.mCounts.clear();
				}

				@Override
				public void onNegativeClick() {
				}
			});
			break;
		}
	}

	private void selectMenu(int index) {
		selectMenu(menus.get(index));
	}

	private void selectMenu(View v) {
		onMenuClickListener.onClick(v);
	}

	public void setMemuClick(View... views) {
		menus = Arrays.asList(views);
		for (View view : views) {
			if (view != null) {
				view.setOnClickListener(onMenuClickListener);
			}
		}
	}

	public WskMainActivity getMainActivity() {
		return (WskMainActivity) getActivity();
	}

	@Override
	public void onInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setContentView(inflaterView(inflater, R.layout.fragment_menu));
		setMemuClick(llSearch, llCustom, llOrder, llSessionUntreated, llSessionProcessing, llSessionPause, llSessionProcessed, llAbout);
		setClick(ivRemind, llExit);
		selectMenu(mIndex);
		setCount(tvCountUntread, WskSessionUntreatedFragement.mCounts);
		setCount(tvCountProcessing, WskSessionProcessingFragement.mCounts);
		setCount(tvCountPause, WskSessionPauseFragement.mCounts);
		setCount(tvCountProcessed, WskSessionProcessedFragement.mCounts);
		IntentFilter filter = new IntentFilter(ACTION_CHANGE_SESSION_COUNT);
		getActivity().registerReceiver(receiver, filter);
		switchSession();
		try {
			tv_name.setText(SPUtil.getLoginUserJson().getString("aliasName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void switchSession(){
		int sessionStatus = getArguments().getInt("sessionStatus");
		View v = null;
		switch (sessionStatus) {
			case SessionConstant.STATUS_UNTEATED:
				v = llSessionUntreated;
				break;
			case SessionConstant.STATUS_PROCESSING:
				v = llSessionProcessing;
				break;
			case SessionConstant.STATUS_PAUSE:
				v = llSessionPause;
				break;
			case SessionConstant.STATUS_PROCESSED:
				v = llSessionProcessed;
				break;
		}
		if(v != null){
			onMenuClickListener.onClick(v);
		}
	}

	private void setCount(TextView tv, Map<Long, Integer> map) {
		int count = 0;
		for (Long l : map.keySet()) {
			Integer c = map.get(l);
			if (c != null && c > 0) {
				count++;
			}
		}
		setCount(tv, count);
	}

	private void setCount(TextView tv, int count) {
		if (count > 0) {
			tv.setVisibility(View.VISIBLE);
			if (count > 99) {
				tv.setText("99+");
			} else {
				tv.setText(count + "");
			}
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setCount(tvCountUntread, WskSessionUntreatedFragement.mCounts);
			setCount(tvCountProcessing, WskSessionProcessingFragement.mCounts);
			setCount(tvCountPause, WskSessionPauseFragement.mCounts);
			setCount(tvCountProcessed, WskSessionProcessedFragement.mCounts);
		}
	};

	public static final String ACTION_CHANGE_SESSION_COUNT = "com.vicom.torretro.bossent.menu.changesessionsount";
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
	public static void sendChangeSCBR(Context context){
		Intent intent = new Intent(ACTION_CHANGE_SESSION_COUNT);
		context.sendBroadcast(intent);
	}
}
