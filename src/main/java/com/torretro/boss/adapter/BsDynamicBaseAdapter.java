/*
 * Binds one row of a feed list kept as a JSONArray, where every row is an activity, a dynamic post
 * or a supply/demand need, chosen once by the type given to the constructor. The four-argument
 * showItemView first binds the shared parts (author header, date, edit or delete control, likes,
 * comments) and then hands the row to the subclass through initItemView. Each user action sends a
 * request through the HttpRequestUtil instance, with the URL picked by type, then edits the row's
 * JSON in place and calls notifyDataSetChanged so the list rebinds from that JSON. The logged-in
 * user's id, name and avatar are read once in the constructor; they decide what the user owns and
 * fill the comments and likes added locally.
 */
package com.torretro.boss.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.model.Constans;
import com.torretro.boss.ui.activity.BsCommentActivity;
import com.torretro.boss.ui.activity.UpdateActionActivity;
import com.torretro.boss.ui.activity.UpdateDynamicActivity;
import com.torretro.boss.ui.activity.UpdateNeedActivity;
import com.torretro.boss.ui.activity.VcardActivity;
import com.torretro.boss.ui.fragment.base.DynamicPullListFragment;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.DateUtil;
import com.torretro.boss.utils.ImageUtil;
import com.torretro.boss.utils.SPUtil;
import com.torretro.boss.utils.ShowImageUtils;
import com.drasalin.adapter.JABaseAdapter;
import com.drasalin.adapter.ZBaseAdapter;
import com.drasalin.fragment.ZAlertDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NewApi suppression also silences lint for JSONArray.remove in showPraises, which Android
 * added in API level 19.
 */
@SuppressLint("NewApi")
public abstract class BsDynamicBaseAdapter extends JABaseAdapter implements DynamicPullListFragment.ManageAdapter {
    public static final int EDIT_STATE_NORMAL = 0;
    public static final int EDIT_STATE_DEL = 1;
    public static final int EDIT_STATE_CANCEL_COLLECT = 2;
    /**
     * Item kinds; type picks the URLs and request keys used by comment, delete, praise and comment
     * deletion, and which update screen the edit popup opens.
     */
    public static final int TYPE_ACION = 0;
    public static final int TYPE_DYNAMIC = 1;
    public static final int TYPE_NEEDS = 2;
    private int editState;
    /**
     * Logged-in user's id; compared with an item's createBy, a comment's replyId and a liker's
     * userId to decide what belongs to the user.
     */
    private long mid;
    private String mName;
    private String mUserImgUrl;
    private HttpRequestUtil hru;
    private int type;

    public BsDynamicBaseAdapter(JSONArray data, Context context, int editState, int type) {
        super(data, context);
        this.editState = editState;
        this.mid = SPUtil.getLoginId();
        // If the stored user lacks either key, the exception is only logged and mName or
        // mUserImgUrl stays null, so comments and likes added locally carry no name or avatar.
        try {
            JSONObject user = SPUtil.getLoginUserJson();
            mName = user.getString("aliasName");
            mUserImgUrl = user.getJSONObject("userInfo").getString("userImgUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.hru = HttpRequestUtil.getInstance(context);
        // The popup built here reads nothing from type, so it can be created before type is
        // assigned.
        createEditPopup();
        this.type = type;
    }

    @Override
    public Object createViewHolder() {
        return new DynamicViewHolder();
    }

    /**
     * Binding goes through the four-argument overload below; this one leaves the row untouched.
     */
    @Override
    public void showItemView(View convertView, Object viewHolder, JSONObject json) {
    }

    @Override
    public void showItemView(View convertView, Object viewHolder, JSONObject json, int position) {
        DynamicViewHolder holder = (DynamicViewHolder) viewHolder;
        // Shared parts are bound before the subclass runs, so initItemView can override anything
        // they set.
        initDynamic(holder, json, position);
        initItemView(convertView, holder, json, position);
    }

    public abstract void initItemView(View convertView, DynamicViewHolder viewHolder, JSONObject json,
                                      int position);

    /**
     * Each step catches its own JSONException, so a row missing praiseList, for example, still
     * gets its comments bound.
     */
    private void initDynamic(DynamicViewHolder viewHolder, JSONObject json, int position) {
        setIvHeaderClick(viewHolder, json);
        showUserAndDatetime(viewHolder, json);
        initEdit(viewHolder, json, position);
        showPraises(viewHolder, json);
        showComments(viewHolder, json);
    }

    /**
     * createDate is epoch milliseconds, shown as year-month-day. Any missing key skips the fields
     * set after it, so a recycled view keeps the previous row's values for those.
     */
    public void showUserAndDatetime(DynamicViewHolder holder, JSONObject json) {
        try {
            String userImgUrl = BsHttpUrls.appendServer(json.getString("userImageUrl"));
            ImageUtil.load(userImgUrl, holder.iv_header, R.drawable.icon_user);
            holder.tv_utterer.setText(json.getString("userName"));
            String createDate = DateUtil.getCnDateFormat("yyyy-MM-dd").format(json.getLong("createDate"));
            holder.tv_publish_time.setText(createDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a BsCommentAdapter over this row's commentList and wires three actions: tapping
     * someone else's comment replies to them, tapping one's own comment offers deletion, and
     * tapping the count adds a top-level comment. New comments are appended to the same JSONArray
     * the comment adapter reads, so notifyDataSetChanged shows them without a reload.
     */
    private void showComments(final DynamicViewHolder holder, final JSONObject js) {
        try {
            final JSONArray data = js.getJSONArray("commentList");
            // The number shown is the array length, not the row's commentCount field.
            holder.tv_comment_count.setText(data.length() + "");
            final BsCommentAdapter bca = new BsCommentAdapter(data, getContext());
            bca.setOnItemClickListener(new ZBaseAdapter.OnItemClickListener<JSONObject>() {
                // Kept in a field so the dialog's own item listener can dismiss the dialog that
                // AlertUtil returned.
                private ZAlertDialogFragment zdf;

                @Override
                public void onItemClick(final int position, final JSONObject json) {
                    try {
                        long id = json.getLong("replyId");
                        // A comment's replyId is its author, so this branch handles comments
                        // written by someone else.
                        if (id != mid) {
                            // The hint is the reply label, a colon and the author's name.
                            String hint = getContext().getString(R.string.reply) + ":" + json.getString("replyName");
                            BsCommentActivity.toReply((Activity) getContext(), hint, null, null, new BsCommentActivity.CommentOkCallBak() {
                                @Override
                                public void onCallBack(final FragmentActivity fa, final String text) {
                                    try {
                                        BasicResponseListenner brl = new BSHResponseListener(fa, true) {
                                            @Override
                                            public void onResultOk(JSONObject result) {
                                                super.onResultOk(result);
                                                try {
                                                    fa.finish();
                                                    // The server's new id, the typed text and the
                                                    // answered author go into a local comment entry;
                                                    // createCommentJson fills in the current user as its
                                                    // author.
                                                    data.put(createCommentJson(result.getLong("id"), text, json.getLong("replyId"), json.getString("replyName")));
                                                    notifyDataSetChanged();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };
                                        // js is the feed row and json the tapped comment: the row
                                        // id picks what is commented on, and the comment's author
                                        // becomes byReplyId.
                                        comment(text, js.getLong("id"), json.getLong("replyId"), brl);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // The tapped comment is the user's own, so the only option offered is
                            // delete.
                            zdf = AlertUtil.alert((FragmentActivity) getContext(), null,
                                    new String[]{getContext().getString(R.string.del)}, new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                            zdf.dismiss();
                                            String url = "";
                                            switch (type) {
                                                case TYPE_ACION:
                                                    url = BsHttpUrls.BS_ACTION_COMMENT_DEL;
                                                    break;
                                                case TYPE_DYNAMIC:
                                                    url = BsHttpUrls.BS_DYNAMIC_COMMENT_DEL;
                                                    break;
                                                case TYPE_NEEDS:
                                                    url = BsHttpUrls.BS_NEED_COMMENT_DEL;
                                                    break;
                                            }
                                            try {
                                                // The comment id is appended to the per-type delete
                                                // URL and sent as a GET; on success the comment at
                                                // the tapped position is dropped from the comment
                                                // adapter.
                                                HttpRequestUtil.getInstance(getContext()).get(url + json.getLong("id"), new BSHResponseListener((FragmentActivity) getContext(), true) {
                                                    @Override
                                                    public void onResultOk(JSONObject result) {
                                                        super.onResultOk(result);
                                                        bca.remove(position);
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.tv_comment_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BsCommentActivity.toReply((Activity) getContext(), null, null, null, new BsCommentActivity.CommentOkCallBak() {
                        @Override
                        public void onCallBack(final FragmentActivity fa, final String text) {
                            try {
                                // commentCount is raised as soon as the text is submitted, before
                                // the server answers.
                                js.put("commentCount", js.getLong("commentCount") + 1);
                                // A byReplyId of 0 makes comment leave the field out, which marks
                                // a top-level comment.
                                comment(text, js.getLong("id"), 0, new BSHResponseListener(fa, true) {
                                    @Override
                                    public void onResultOk(JSONObject result) {
                                        super.onResultOk(result);
                                        fa.finish();
                                        try {
                                            data.put(createCommentJson(result.getLong("id"), text, 0, null));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        notifyDataSetChanged();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            // Example: with one comment more than Constans.Dynamic.MAX_COMMENT_COUNT, the more
            // button appears and the list is capped at the limit; once the row's id is in
            // openCommets the label switches to shrink and all comments show.
            int count = bca.getCount();
            if (count == 0) {
                holder.ll_comments.setVisibility(View.GONE);
                holder.tv_comment_more.setVisibility(View.GONE);
            } else {
                holder.ll_comments.setVisibility(View.VISIBLE);
                if (count <= Constans.Dynamic.MAX_COMMENT_COUNT) {
                    holder.tv_comment_more.setVisibility(View.GONE);
                } else {
                    holder.tv_comment_more.setVisibility(View.VISIBLE);
                    // openCommets holds row ids, not positions, so an expanded row stays expanded
                    // when other rows are added or removed.
                    if (openCommets.contains(js.getLong("id"))) {
                        holder.tv_comment_more.setText(R.string.shrink);
                        bca.setMaxCount(Integer.MAX_VALUE);
                    } else {
                        holder.tv_comment_more.setText(R.string.more);
                        bca.setMaxCount(Constans.Dynamic.MAX_COMMENT_COUNT);
                    }
                    holder.tv_comment_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (openCommets.contains(js.getLong("id"))) {
                                    // The long from getLong boxes to Long here, so this removes by
                                    // value; List has no remove overload that takes a long index.
                                    openCommets.remove(js.getLong("id"));
                                } else {
                                    openCommets.add(js.getLong("id"));
                                }
                                // The click only toggles membership in openCommets; the rebind
                                // started here applies the new cap and label.
                                notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // The comment list gets an adapter only when there is at least one comment;
                // otherwise it is hidden and keeps whatever it held before.
                holder.nlv_comments.setAdapter(bca);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The replyId field of the result is always the current user, as author; the replyId parameter
     * is stored as byReplyId. A null replyName becomes an empty string, so top-level comments get
     * an empty byReplyName.
     */
    private JSONObject createCommentJson(long id, String text, long replyId, String replyName) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("comment", text);
            json.put("replyId", mid);
            json.put("replyName", mName);
            json.put("replyImageUrl", mUserImgUrl);
            // Device clock in epoch milliseconds, the same unit the server rows carry.
            json.put("createDate", System.currentTimeMillis());
            json.put("byReplyName", replyName == null ? "" : replyName);
            json.put("byReplyId", replyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Posts a new comment on the item with the given id. The payload key depends on type
     * (activityId, dynamicId or supplydemandId), followed by comment and, when byReplyId is
     * nonzero, byReplyId. The answer goes to brl, whose onResultOk in the callers appends the
     * comment locally.
     */
    public void comment(String text, long id, long byReplyId, BasicResponseListenner brl) {
        JSONObject js = new JSONObject();
        String commentUrl = null;
        try {
            switch (type) {
                case TYPE_ACION:
                    js.put("activityId", id);
                    commentUrl = BsHttpUrls.BS_ACITON_COMMENT;
                    break;
                case TYPE_DYNAMIC:
                    js.put("dynamicId", id);
                    commentUrl = BsHttpUrls.BS_DYNAMIC_COMMENT;
                    break;
                case TYPE_NEEDS:
                    js.put("supplydemandId", id);
                    commentUrl = BsHttpUrls.BS_NEED_COMMENT;
                    break;
            }
            if (byReplyId != 0) {
                js.put("byReplyId", byReplyId);
            }
            js.put("comment", text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hru.post(commentUrl, js, brl);
    }

    /**
     * Three outcomes per row: the user's own item gets an edit icon that opens the edit/delete
     * popup; in manage mode another user's item gets a delete icon behind a confirmation;
     * otherwise the control is hidden. Every branch sets visibility because row views are
     * recycled.
     */
    private void initEdit(DynamicViewHolder holder, final JSONObject json, final int position) {
        try {
            if (json.getLong("createBy") == mid) {
                holder.tv_edit.setVisibility(View.VISIBLE);
                holder.tv_edit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_edit, 0, 0, 0);
                final long id = json.getLong("id");
                holder.tv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditPopup(v, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The inner v is the tapped popup entry, not the row's edit
                                // control, so its id chooses between delete and edit.
                                popup.dismiss();
                                switch (v.getId()) {
                                    case R.id.tv_del:
                                        delete(id, position);
                                        break;
                                    case R.id.tv_edit:
                                        switch (type) {
                                            case TYPE_ACION:
                                                // The update screen receives the whole row JSON.
                                                UpdateActionActivity.UpdateAction((Activity) getContext(), json);
                                                break;
                                            case TYPE_DYNAMIC:
                                                UpdateDynamicActivity.updateDynamic((Activity) getContext(), json);
                                                break;
                                            case TYPE_NEEDS:
                                                UpdateNeedActivity.updateNeed((Activity) getContext(), json);
                                                break;
                                        }
                                        break;
                                }
                            }
                        });
                    }
                });
            } else if (manage) {
                holder.tv_edit.setVisibility(View.VISIBLE);
                holder.tv_edit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_del, 0, 0, 0);
                holder.tv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertUtil.alert((FragmentActivity) getContext(), "确认删除?",
                                new AbAlertDialogFragment.AbDialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        try {
                                            delete(json.getLong("id"), position);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    @Override
                                    public void onNegativeClick() {
                                    }
                                });
                    }
                });
            } else {
                holder.tv_edit.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the per-type delete URL by appending the item id; a type outside the three cases
     * keeps the activity URL set before the switch.
     */
    private void delete(long id, int position) {
        String url = BsHttpUrls.BS_ACITON_DELETE + id;
        switch (type) {
            case TYPE_ACION:
                url = BsHttpUrls.BS_ACITON_DELETE + id;
                break;
            case TYPE_DYNAMIC:
                url = BsHttpUrls.BS_DYNAMIC_DELETE + id;
                break;
            case TYPE_NEEDS:
                url = BsHttpUrls.BS_NEED_DELETE + id;
                break;
        }
        delete(url, position);
    }

    /**
     * position is the one captured when the row was bound; on success that index is removed from
     * the adapter's data and the list rebinds.
     */
    private void delete(String url, final int position) {
        HttpRequestUtil.getInstance(getContext()).get(url, new BSHResponseListener((FragmentActivity) getContext(), true) {
            @Override
            public void onResultOk(JSONObject result) {
                super.onResultOk(result);
                getData().remove(position);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * One popup serves every row; showEditPopup re-attaches the click listener on each show so it
     * acts on the item tapped last.
     */
    private PopupWindow popup;

    private void createEditPopup() {
        popup = new PopupWindow(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_drop_down_list, null);
        popup.setContentView(view);
        // The background drawable, together with outside-touchable and focusable, lets a tap
        // outside the popup or the back key close it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setWidth(LayoutParams.WRAP_CONTENT);
        popup.setHeight(LayoutParams.WRAP_CONTENT);
    }

    private void showEditPopup(View anchor, View.OnClickListener onDAEClick) {
        // Both entries share one listener, which tells them apart by view id.
        popup.getContentView().findViewById(R.id.tv_del).setOnClickListener(onDAEClick);
        popup.getContentView().findViewById(R.id.tv_edit).setOnClickListener(onDAEClick);
        // Drops down below the tapped edit control.
        popup.showAsDropDown(anchor);
    }

    /**
     * Ids of rows whose comment list is expanded; read and toggled in showComments.
     */
    public List<Long> openCommets = new ArrayList<>();
    public List<Long> openPraises = new ArrayList<>();

    /**
     * Joins liker names with commas and records where the current user sits in praiseList.
     * Example: likers A, B and then the user give the text A,B,<user> and praiseIndex 2, the entry
     * the click handler removes when unliking.
     */
    private void showPraises(final DynamicViewHolder holder, final JSONObject json) {
        try {
            final JSONArray praises = json.getJSONArray("praiseList");
            int mPosition = -1;
            if (praises.length() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0, l = praises.length(); i < l; i++) {
                    JSONObject user = praises.getJSONObject(i);
                    sb.append(user.getString("userName"));
                    if (user.getLong("userId") == mid) {
                        mPosition = i;
                    }
                    if (i != l - 1)
                        sb.append(",");
                }
                holder.tv_praises.setText(sb.toString());
                holder.ll_praise.setVisibility(View.VISIBLE);
            } else {
                holder.ll_praise.setVisibility(View.GONE);
            }
            final int praiseIndex = mPosition;
            // praiseCount is captured at bind time; every click rebinds, so the next click reads
            // the updated value.
            final int praiseCount = json.getInt("praiseCount");
            holder.tv_praise_count.setText(praiseCount + "");
            // The like button is shown selected when isPraise is 1.
            holder.tv_praise_count.setSelected(json.getInt("isPraise") == 1);
            holder.tv_praise_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The row is toggled locally before the request: unliking removes the
                        // user's entry at praiseIndex, liking appends a new entry with the user's
                        // name and id.
                        if (json.getInt("isPraise") == 1) {
                            json.put("isPraise", 0);
                            json.put("praiseCount", praiseCount - 1);
                            praises.remove(praiseIndex);
                        } else {
                            json.put("isPraise", 1);
                            json.put("praiseCount", praiseCount + 1);
                            // This local name hides the row json only inside this block; the put
                            // calls above and the id read after the block still use the row.
                            JSONObject json = new JSONObject();
                            json.put("userName", mName);
                            json.put("userId", mid);
                            praises.put(json);
                        }
                        praise(json.getLong("id"));
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same GET for liking and unliking: the per-type praise URL with the item id
     * appended. The listener adds no handling of its own, since the row was already updated
     * locally.
     */
    private void praise(long id) {
        String praiseUrl = null;
        switch (type) {
            case TYPE_ACION:
                praiseUrl = BsHttpUrls.BS_ACITON_PRAISE;
                break;
            case TYPE_DYNAMIC:
                praiseUrl = BsHttpUrls.BS_DYNAMIC_PRAISE;
                break;
            case TYPE_NEEDS:
                praiseUrl = BsHttpUrls.BS_NEED_PRAISE;
                break;
        }
        hru.get(praiseUrl + id, new BSHResponseListener((FragmentActivity) getContext(), false) {
        });
    }

    private boolean manage;

    /**
     * Reached through DynamicPullListFragment.ManageAdapter; when true, initEdit shows a delete
     * control on items the user does not own.
     */
    @Override
    public void setManage(boolean b) {
        this.manage = b;
    }

    /**
     * One holder serves all three item kinds; this class binds the header, date, edit, praise and
     * comment views, and subclasses bind the rest.
     */
    public static class DynamicViewHolder {
        ImageView iv_header;
        TextView tv_utterer;
        TextView tv_user_title;
        TextView tv_org_name;
        TextView tv_publish_time;
        TextView tv_edit;
        GridView ngv_imgs;
        TextView tv_praises;
        TextView tv_praise_count;
        TextView tv_comment_count;
        TextView tv_title;
        TextView tv_content;
        TextView tv_place;
        TextView tv_date;
        ImageView iv_type;
        TextView tv_count;
        TextView tv_status;
        TextView tv_open;
        ImageView iv_poster;
        TextView tv_comment_more;
        ListView nlv_comments;
        LinearLayout ll_praise;
        LinearLayout ll_comments;
    }

    /**
     * For subclasses: the grid is made non-clickable, disabled and unpressed, then ShowImageUtils
     * fills it from the row JSON.
     */
    public void showImgs(DynamicViewHolder holder, JSONObject json) {
        holder.ngv_imgs.setClickable(false);
        holder.ngv_imgs.setEnabled(false);
        holder.ngv_imgs.setPressed(false);
        ShowImageUtils.showImgs(holder.ngv_imgs, getContext(), json);
    }

    /**
     * Tapping the avatar opens the author's card, built from createBy, userName and userImageUrl,
     * together with the row's teamId. A missing key means the tap does nothing.
     */
    private void setIvHeaderClick(DynamicViewHolder viewHolder, final JSONObject json) {
        viewHolder.iv_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject vcard = new JSONObject();
                    vcard.put("id", json.getLong("createBy"));
                    vcard.put("userName", json.getString("userName"));
                    // The raw userImageUrl is passed, without the server prefix that appendServer
                    // adds when the avatar is loaded.
                    vcard.put("userImgUrl", json.getString("userImageUrl"));
                    VcardActivity.toVcard(getContext(), vcard, json.getLong("teamId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
