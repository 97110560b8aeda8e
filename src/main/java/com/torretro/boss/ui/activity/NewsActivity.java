/*
 * Shows one news item with its images, praise, collect and share actions, and a paged comment list
 * below it. initData parses the starting news JSON and the id, and initCommonLayout relies on that
 * having run. initCommonLayout then builds the list, adds the detail header, shows the starting
 * JSON, fetches the full detail and loads the first comment page. The news object is shared state:
 * the detail response replaces it, and successful praise and collect requests edit its counts and
 * flags in place, so later toggles start from the new values. Posting, replying to or deleting a
 * comment reloads the comments from page 1.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.adapter.BsCommentAdapter;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.DateTimeUtil;
import com.torretro.boss.utils.ImageUtil;
import com.torretro.boss.utils.SPUtil;
import com.torretro.boss.utils.ShareUtil;
import com.torretro.boss.utils.ShowImageUtils;
import com.drasalin.adapter.ZBaseAdapter;
import com.drasalin.fragment.ZAlertDialogFragment;
import com.drasalin.util.FindViewUtil;
import com.drasalin.util.StrUtil;
import com.drasalin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends WskCommonActivity implements XListView.IXListViewListener {
    private GridView ngv_imgs;
    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_date;
    private TextView tv_praise_count;
    private TextView tv_read_count;
    private TextView tv_collect;

    private XListView xlv;

    private TextView tv_comment_count;

    /**
     * Current news JSON. It begins as the parsed launch JSON, is replaced by the detail response,
     * and is then edited locally by the praise and collect toggles.
     */
    private JSONObject news;
    private LinearLayout ll_user;

    private BsCommentAdapter mAdapter;
    private String newsJson;

    /**
     * Id of the news item, read from the launch JSON and used in the detail, praise, comment-list,
     * comment-post and share requests.
     */
    private long id;
    /**
     * Logged-in user's id, compared with each comment's replyId to tell the user's own comments
     * apart.
     */
    private long mid;
    private HttpRequestUtil hru;
    /**
     * Next comment page to request: reset to 1 on refresh and advanced after each successful page.
     */
    private int pageNumber = 1;
    /**
     * Local praise state, flipped after each successful praise request and shown as the selected
     * state of tv_praise_count.
     */
    private boolean praised;
    /**
     * Local comment total, taken from the detail JSON and moved by one after each posted or
     * deleted comment.
     */
    private int commentCount;
    private TextView tv_name;

    private TextView tv_read_original;
    private ImageView iv_photo;
    private TextView tv_praises;

    @Override
    public void onRefresh() {
        // Resets to the first page so the response replaces the list instead of being appended to
        // it.
        pageNumber = 1;
        requestData();
    }

    @Override
    public void onLoadMore() {
        // Requests pageNumber, which already points one past the last page received.
        requestData();
    }

    @Override
    public void onClick(View v) {
        if (v == getIvRight()) {
            try {
                // The share image is the first entry's midUrl. An empty or absent imageList throws
                // here, the exception is caught, and no share sheet opens.
                JSONArray ja = news.getJSONArray("imageList");
                String img = ja.getJSONObject(0).getString("midUrl");
                ShareUtil.showShare(this, news.getString("content"), news.getString("titleName"),
                        BsHttpUrls.BS_SHARE_NEWS + id,
                        BsHttpUrls.appendServer(img));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            switch (v.getId()) {
                case R.id.tv_read_original:
                    try {
                        toNews(this, news.getLong("parentId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.tv_read_count:
                    try {
                        NewsReadMemberActivity.toNewsReadMember(this, id, news.getString("teamName"), news.getLong("teamId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.ll_user:
                    try {
                        // Builds the small user JSON the vcard screen takes, storing userImageUrl
                        // under the key userImgUrl.
                        JSONObject user = new JSONObject();
                        user.put("id", news.getLong("createBy"));
                        user.put("userName", news.getString("userName"));
                        user.put("userImgUrl", news.getString("userImageUrl"));
                        VcardActivity.toVcard(this, user, SPUtil.getCheckedAssociationId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.tv_comment_count:
                    // A byReplyId of 0 posts a top-level comment rather than a reply.
                    BsCommentActivity.toReply(this, null, null, null, new BsCommentActivity.CommentOkCallBak() {
                        @Override
                        public void onCallBack(FragmentActivity fa, String text) {
                            comment(fa, text, 0);
                        }
                    });
                    break;

                case R.id.tv_collect:
                    try {
                        HttpRequestUtil.getInstance(this).get(BsHttpUrls.BS_NEWS_COLLECT + news.getLong("id"), new BSHResponseListener(this, true) {
                            public void onResultOk(JSONObject jo) {
                                super.onResultOk(jo);
                                try {
                                    // Flips the flag only after the server reports success: 1
                                    // becomes 0 and any other value becomes 1, and showCollect
                                    // then updates the button to match.
                                    int isCollect = news.getInt("isCollection") != 1 ? 1 : 0;
                                    news.put("isCollection", isCollect);

                                    BsMyCollectActivity.freshen(NewsActivity.this, BsMyCollectActivity.FRENSH_TYPE_NEWS);
                                    showCollect();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.tv_praise_count:
                    hru.get(BsHttpUrls.BS_NEWS_PRAISE + id, new BSHResponseListener(this, false) {
                        public void onResultOk(JSONObject jo) {
                            super.onResultOk(jo);
                            // Flips praised and the button state before the counts change, so the
                            // branch below sees the new state.
                            tv_praise_count.setSelected(praised = !praised);
                            try {
                                String mName = SPUtil.getLoginUserJson().getString("aliasName");
                                if (praised) {
                                    int praiseCount = news.getInt("praiseCount") + 1;
                                    news.put("praiseCount", praiseCount);
                                    tv_praise_count.setText(praiseCount + "");

                                    // A count of 1 means the list was empty before, so the name
                                    // goes in without a leading comma; for example, "A,B" with a
                                    // count of 3 becomes "A,B,Me".
                                    if (praiseCount == 1) {
                                        tv_praises.append(mName);
                                    } else {
                                        tv_praises.append("," + mName);
                                    }
                                    tv_praises.setVisibility(View.VISIBLE);
                                } else {
                                    int praiseCount = news.getInt("praiseCount") - 1;
                                    news.put("praiseCount", praiseCount);
                                    tv_praise_count.setText(praiseCount + "");

                                    // Wraps the list in commas and removes ",name," whole, so the
                                    // user goes from the front, middle or end of the list and other
                                    // names that contain this one stay.
                                    String praisestr = ("," + tv_praises.getText() + ",").replace("," + mName + ",", ",");
                                    // Strips the two outer commas: ",A,C," gives "A,C". Removing
                                    // the only name leaves ",", and substring(1, max(1, 0)) turns
                                    // that into the empty string.
                                    tv_praises.setText(praisestr.substring(1, Math.max(1, praisestr.length() - 1)));
                                    if (praiseCount <= 0)
                                        tv_praises.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    break;
            }
        }
    }

    /**
     * When isCollection is 1 the button is selected and shows the cancel label; otherwise it is
     * unselected and shows the collect label. A missing flag throws to the caller.
     */
    private void showCollect() throws JSONException {
        if (news.getInt("isCollection") == 1) {
            tv_collect.setSelected(true);
            tv_collect.setText(R.string.cancel_collect);
        } else {
            tv_collect.setSelected(false);
            tv_collect.setText(R.string.collect);
        }
    }

    /**
     * Posts text as a comment on this news item, or as a reply when byReplyId is non-zero. On
     * success it closes the comment screen fa, reloads the comments from page 1 and raises the
     * shown count by one.
     */
    private void comment(FragmentActivity fa, String text, long byReplyId) {
        JSONObject json = new JSONObject();
        try {
            json.put("informationId", id);
            if (byReplyId != 0)
                json.put("byReplyId", byReplyId);
            json.put("comment", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BasicResponseListenner brl = new BSHResponseListener(fa, true) {
            public void onResultOk(JSONObject jo) {
                super.onResultOk(jo);
                fa.finish();

                NewsActivity.this.onRefresh();
                tv_comment_count.setText(String.valueOf(++commentCount));
            }

            // onStart and onFinish are overridden as empty methods, replacing whatever the base
            // listener does when the request starts and ends.
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        };
        hru.post(BsHttpUrls.BS_NEWS_COMMENT, json, brl);
    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_news);

        xlv.setXListViewListener(this);
        xlv.setPullRefreshEnable(false);
        xlv.setPullLoadEnable(true);

        // The adapter starts with no data; requestData fills it.
        xlv.setAdapter(mAdapter = new BsCommentAdapter(null, this));
        mAdapter.setOnItemClickListener(new ZBaseAdapter.OnItemClickListener<JSONObject>() {
            private ZAlertDialogFragment zdf;

            @Override
            public void onItemClick(int position, final JSONObject t) {
                try {
                    // This local id is the comment author's replyId and shadows the news id field.
                    // It is used both for the own-comment test and as the reply target.
                    final long id = t.getLong("replyId");
                    String hint = getString(R.string.reply) + ":" + t.getString("replyName");
                    if (id != mid) {
                        BsCommentActivity.toReply(NewsActivity.this, hint, null, null, new BsCommentActivity.CommentOkCallBak() {
                            @Override
                            public void onCallBack(FragmentActivity fa, String text) {
                                comment(fa, text, id);
                            }
                        });
                    } else {
                        // Own comment: offer deletion instead of replying
                        zdf = AlertUtil.alert(NewsActivity.this, null, new String[]{getString(R.string.del)}, new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                zdf.dismiss();

                                try {
                                    // Deletes by the comment's own id field, then reloads from
                                    // page 1 and lowers the shown count by one.
                                    HttpRequestUtil.getInstance(NewsActivity.this).get(BsHttpUrls.BS_NEWS_COMMENT_DEL + t.getLong("id"), new BSHResponseListener(NewsActivity.this,
                                            true) {
                                        public void onResultOk(JSONObject jo) {
                                            super.onResultOk(jo);

                                            NewsActivity.this.onRefresh();
                                            tv_comment_count.setText(String.valueOf(--commentCount));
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

        xlv.addHeaderView(createDetail());

        getTitleBar().setTitleText("资讯详情");
        getTitleBar().getRightLayout().setVisibility(View.VISIBLE);

        // Shows the launch JSON at once. When it came from toNews(Activity, long) it holds only
        // the id, so showNews stops at the missing titleName and the header fills in only when
        // requestNews returns.
        showNews(news);
        requestNews();
        requestData();
    }

    private View createDetail() {
        View v = getLayoutInflater().inflate(R.layout.layout_news_detail, null);
        FindViewUtil.FVBI(this, v);
        return v;
    }

    /**
     * Posts a page request built from pageNumber. Page 1 replaces the adapter data, later pages
     * are appended, and pageNumber then advances. Load-more stays enabled only while lastPage is
     * false.
     */
    public void requestData() {
        BSHResponseListener brl = new BSHResponseListener(this, false) {

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops both the load-more and the refresh indicator, because either gesture may
                // have started this request.
                xlv.stopLoadMore();
                xlv.stopRefresh();
            }

            public void onResultOk(JSONObject jo) {
                super.onResultOk(jo);

                try {
                    JSONArray ja = jo.getJSONArray("content");

                    xlv.setPullLoadEnable(!jo.getBoolean("lastPage"));
                    if (pageNumber == 1) {
                        mAdapter.setData(ja);
                    } else {
                        mAdapter.addData(ja);
                    }
                    pageNumber++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        hru.post(BsHttpUrls.BS_NEWS_COMMENT_LIST, getRequestJson(), brl);
    }

    /**
     * Builds, for example, {"pageInfo":{"pageNumber":2,"pageSize":10},"id":id} for the comment
     * list.
     */
    public JSONObject getRequestJson() {
        JSONObject jo = new JSONObject();
        try {
            JSONObject job = new JSONObject();
            job.put("pageNumber", pageNumber);
            job.put("pageSize", 10);
            jo.put("pageInfo", job);

            jo.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Fills the header from a news JSON. Any missing key throws JSONException, which skips every
     * later step, including the click bindings and the collect state.
     */
    private void showNews(JSONObject news) {
        try {
            tv_title.setText(news.getString("titleName"));
            tv_content.setText(news.getString("content"));
            tv_date.setText(DateTimeUtil.getNewsDateTimeString(news.getLong("createDate"), this));

            ShowImageUtils.showImgs(ngv_imgs, this, news);

            setClick(tv_praise_count, ll_user, tv_read_count);
            // Seeds praised from isPraise so the next tap toggles from the server's state.
            tv_praise_count.setSelected(praised = news.getInt("isPraise") == 1);
            tv_praise_count.setText(StrUtil.getNotNullStr(news, "praiseCount"));
            // The count text and the tap-to-comment binding are set only when StrUtil.notNull
            // accepts commentCount; otherwise commentCount keeps its previous value.
            if (StrUtil.notNull(news.getString("commentCount"))) {
                tv_comment_count.setText(String.valueOf(commentCount = news.getInt("commentCount")));
                setClick(tv_comment_count);
            }
            tv_read_count.setText("阅读：" + news.getString("readCount"));

            // The read-original link shows only for a non-empty, non-zero parentId, which a tap
            // opens as another news item through toNews.
            if (!StrUtil.notNull(news.getString("parentId")) || news.getLong("parentId") == 0) {
                tv_read_original.setVisibility(View.GONE);
            } else {
                tv_read_original.setVisibility(View.VISIBLE);
                setClick(tv_read_original);
            }
            JSONArray ja = news.getJSONArray("praiseList");
            StringBuffer sb = new StringBuffer();
            int praiseListSize = ja.length();
            // Joins praiser names with commas, so [A, B, C] gives "A,B,C". This is the same format
            // the praise toggle edits.
            for (int i = 0; i < praiseListSize; i++) {
                sb.append(ja.getJSONObject(i).getString("userName"));
                if (i != praiseListSize - 1) {
                    sb.append(",");
                }
            }
            tv_praises.setText(sb.toString());
            tv_praises.setVisibility(TextUtils.isEmpty(sb.toString()) ? View.GONE : View.VISIBLE);
            // The author photo and name are set only when both keys exist.
            if (news.has("userName") && news.has("userImageUrl")) {
                ImageUtil.loadCustomerPhoto(BsHttpUrls.appendServer(news.getString("userImageUrl")), iv_photo);
                tv_name.setText(news.getString("userName"));
            }

            setClick(getIvRight(), tv_collect);
            showCollect();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        hru = HttpRequestUtil.getInstance(this);
        // mid must be set before any comment is tapped, since the item handler compares against
        // it.
        mid = SPUtil.getLoginId();
        try {
            // If newsJson does not parse, news stays null and id stays 0.
            news = new JSONObject(newsJson);
            id = news.getLong("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the full detail and stores it as news before redrawing, so later actions read the
     * server's fields.
     */
    private void requestNews() {
        HttpRequestUtil.getInstance(this).get(BsHttpUrls.BS_NEWS_DETAIL + id, new BSHResponseListener(this, true) {
            public void onResultOk(JSONObject jo) {
                super.onResultOk(jo);
                NewsActivity.this.news = jo;
                showNews(jo);
            }
        });
    }

    /**
     * Opens the screen from an id alone, wrapped as {"id":id}.
     */
    public static void toNews(Activity activity, long id) {
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("id", id);
            toNews(activity, jobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the news JSON as a string extra under newsJson.
     */
    public static void toNews(Activity activity, JSONObject jobject) {
        Intent intent = new Intent(activity, NewsActivity.class);
        intent.putExtra("newsJson", jobject.toString());
        activity.startActivity(intent);
    }
}
