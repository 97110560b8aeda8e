/*
 * Default settings for ZReloadFragment subclasses: no load step, FragmentUtil's default view
 * config and no title bar. FindViewUtil.FVBI also runs against each view passed to setContentView.
 */
package com.torretro.boss.core.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torretro.boss.utils.FragmentUtil;
import com.drasalin.fragment.ZReloadFragment;
import com.drasalin.util.FindViewUtil;

public abstract class WskBaseFragment extends ZReloadFragment {
    @Override
    public boolean hasLoad() {
        return false;
    }

    @Override
    public void onLoading() {

    }

    @Override
    public ZReloadFragment.ViewConfig getViewConfig() {
        return FragmentUtil.createDefaultViewConfig();
    }

    @Override
    public View createTitlebar() {
        return null;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        FindViewUtil.FVBI(this, view);
    }

    private ViewGroup mView;

    public View inflaterView(LayoutInflater inflater, int layoutId) {
        // Because the parent is null, the layout root's own layout_ attributes are not applied.
        return inflater.inflate(layoutId, null);
    }

}
