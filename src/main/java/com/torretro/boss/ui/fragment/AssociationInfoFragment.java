/*
 * Shows a team's details parsed from a JSON string: owner, phone, website, address and
 * description. The phone, website and address rows become tappable to dial the number, open the
 * site in WebViewActivity, or show the address.
 */
package com.torretro.boss.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.core.fragment.WskBaseFragment;
import com.torretro.boss.ui.activity.WebViewActivity;
import com.drasalin.util.StrUtil;
import com.drasalin.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AssociationInfoFragment extends WskBaseFragment {

    private String association;
    private TextView tv_qz, tv_phone, tv_place, tv_desc, tv_website;
    private LinearLayout ll_website, ll_phone, ll_address;

    /**
     * @param association 传递参数
     */
    public AssociationInfoFragment(String association) {
        // The JSON text is stored in the arguments Bundle under "association", so it travels with
        // the fragment's arguments.
        Bundle data = new Bundle();
        data.putString("association", association);
        setArguments(data);
    }

    @Override
    public void onClick(View v) {
        // Each row acts only when StrUtil.notNull passes for its TextView, and it uses the text
        // shown on screen as the number, link or address.
        switch (v.getId()) {
            case R.id.ll_phone:
                if (StrUtil.notNull(tv_phone)) {
                    SystemUtil.dial(getActivity(), tv_phone.getText().toString());
                }
                break;

            case R.id.ll_website:
                if (StrUtil.notNull(tv_website)) {
                    WebViewActivity.toWebViewActivity(getActivity(), tv_website.getText().toString(), "", true);
                }
                break;
            case R.id.ll_address:
                if (StrUtil.notNull(tv_place)) {
                    SystemUtil.showAddress(getActivity(), tv_place.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(inflaterView(inflater, R.layout.fragment_association_info));
        try {
            // Each field is filled from its own key through StrUtil.getNotNullStr, which reads the
            // detail object key by key.
            JSONObject detail = new JSONObject(association);
            tv_qz.setText(StrUtil.getNotNullStr(detail, "ownerName"));
            tv_phone.setText(StrUtil.getNotNullStr(detail, "phoneNumber"));
            tv_website.setText(StrUtil.getNotNullStr(detail, "website"));
            tv_place.setText(StrUtil.getNotNullStr(detail, "address"));
            tv_desc.setText(StrUtil.getNotNullStr(detail, "teamDesc"));
            // Click handlers are attached only after every field is set. If parsing throws, the
            // rows stay without listeners and the exception is only printed.
            setClick(ll_address, ll_website, ll_phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
