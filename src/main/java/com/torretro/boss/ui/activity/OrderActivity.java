/*
 * Shows one work order, either as a blank form for creating it from a conversation or as an
 * editable detail view of an existing order, and talks to the order endpoints through
 * HttpRequestUtil. Layout setup picks the mode from create and closed and starts the type lookup.
 * For an existing order it also starts the detail request, whose response fills the fields and
 * only then enables the buttons. Save, close and merge all end in the one shared responseListener,
 * which toasts the message id set just before the request, sets RESULT_OK and finishes. Notes and
 * e-mail sending use their own listeners and keep the screen open, and the label, note and e-mail
 * sub-screens report back through onActivityResult under the three request codes.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.torretro.boss.R;
import com.torretro.boss.adapter.OrderNotesAdapter;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.fragment.OrderListFragment;
import com.torretro.boss.utils.AlertUtil;
import com.drasalin.fragment.ZAlertDialogFragment;
import com.drasalin.util.StrUtil;
import com.drasalin.view.LablesView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends WskCommonActivity {

    private ListView nlv_notes;
    private OrderNotesAdapter noteAdapter;
    /**
     * Id of the order shown; the shared success handler checks it against zero, and merge
     * candidates leave it out.
     */
    private long orderId;
    /**
     * When true, the detail view hides the confirm icon and the option buttons, so the order
     * cannot be saved, closed, merged, mailed or annotated.
     */
    private boolean closed;

    private View rl_type;
    private TextView tv_type;// 工单类型

    private static final String TAG_ORDER_ID = "orderId";

    private static final String TAG_TALK_ID = "talkId";
    private static final String TAG_CREATE_STATUS = "create";
    private static final String TAG_CLOSE_STATUS = "closed";

    private TextView et_content;// 工单描述
    private TextView et_title;
    private View ll_lable;
    private TextView tv_lable_text;
    private LablesView lv_lable; // 标签
    private Button bt_send;
    private Button bt_merge;
    private Button bt_add_note;
    private Button bt_close;
    private LinearLayout ll_options;
    private LinearLayout ll_notes;
    /**
     * True for the create form, false for the detail view of an existing order; layout setup and
     * save both branch on it.
     */
    private boolean create;// 订单创建状态
    ZAlertDialogFragment df;

    /**
     * tagIdList and tagNameList run in parallel: index i of each describes the same tag. The ids
     * go into the save body and the names feed the label view.
     */
    private ArrayList<Long> tagIdList = new ArrayList<>();
    private ArrayList<String> tagNameList = new ArrayList<>();
    /**
     * soIds and ns run in parallel as well: position i in the merge dialog shows ns[i]
     * ("number\ntitle") and merges with the order id soIds[i]. They are filled by the first
     * successful lookup and reused on later presses.
     */
    private ArrayList<Long> soIds = new ArrayList<>();
    private ArrayList<String> ns = new ArrayList<>();

    /**
     * Detail response; null until requestDetail succeeds. Save and the merge lookup read it, and
     * in detail mode their buttons only become clickable once it is set.
     */
    private JSONObject detail;// 详情数据

    /**
     * Conversation id; in create mode it goes into the save body, and after the detail loads it is
     * copied from the response and used when mailing the order.
     */
    private long talkId;

    /**
     * Both are set in initData. responseListener is the shared handler that finishes the screen
     * after save, close or merge succeeds.
     */
    HttpRequestUtil hru;
    BSHResponseListener responseListener;

    /**
     * Request codes that onActivityResult uses to tell the label picker, the note text input and
     * the e-mail input apart.
     */
    final int requestCodeSelectLable = 11, requestCodeNote = 12, requestCodeSend = 13;

    @Override
    public void onClick(View v) {
        if (v == getIvRight()) {
            save();
        } else if (v == ll_lable) {
            SelectLablesActivity.toSelectOrderLable(this, tagIdList, tagNameList, requestCodeSelectLable);
        } else if (v == bt_merge) {
            // Candidates are already cached, so the dialog opens without asking the server again.
            if (ns.size() > 0) {
                alertSelectMerge();
            } else {
                // This listener is local, not the shared one, so a successful lookup only opens
                // the picker and does not finish the activity.
                BSHResponseListener responseListener = new BSHResponseListener(this, true) {
                    @Override
                    public void onResultOk(JSONObject result) {
                        super.onResultOk(result);
                        try {
                            JSONArray ja = result.getJSONArray("content");
                            selectMergeOrders(ja);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                JSONObject json = new JSONObject();
                JSONObject pageInfo = new JSONObject();
                try {
                    // One page of up to 1000 orders for this order's customer, so a single request
                    // supplies every candidate up to that count.
                    pageInfo.put("pageNumber", 1);
                    pageInfo.put("pageSize", 1000);
                    json.put("pageInfo", pageInfo);
                    json.put("customerId", detail.getLong("customerId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hru.post(WskHttpUrls.WSK_ORDER_LIST, json, responseListener);
            }
        } else if (v == bt_close) {
            // 结束工单：提醒
            closeOrder();
        } else if (v == bt_send) {
            // The validator is installed before the text screen opens; returning true rejects the
            // input and shows the e-mail format toast.
            TextActivity.setValidate(new TextActivity.Validate() {
                @Override
                public boolean formatWrong(TextView tv) {
                    boolean formatWrong = false;
                    String text = tv.getText().toString();
                    if (!AbStrUtil.isEmail(text)) {
                        AbToastUtil.showToast(getApplicationContext(), R.string.email_format_err);
                        formatWrong = true;
                    }
                    return formatWrong;
                }
            });
            TextActivity.toGetText(this, getString(R.string.input_email), getString(R.string.send),
                    requestCodeSend);
        } else if (v == bt_add_note) {
            // The entered note comes back under requestCodeNote and is posted from
            // onActivityResult.
            TextActivity.toGetText(this, getString(R.string.input), getString(R.string.add), requestCodeNote);
        }
    }

    /**
     * Asks for confirmation first; a negative answer does nothing.
     */
    private void closeOrder() {
        AlertUtil.alert(this, getString(R.string.order_confirm_close),
                new AbAlertDialogFragment.AbDialogOnClickListener() {
            public void onPositiveClick() {
                // msgId is set before the request so that the shared listener toasts the close
                // message instead of the save message.
                msgId = R.string.close_ok;
                HttpRequestUtil.getInstance(OrderActivity.this).get(
                        WskHttpUrls.WSK_ORDER_CLOSE + orderId, responseListener);
            }

            public void onNegativeClick() {
            }
        });
    }

    /**
     * Create mode sends the conversation id from talkId, while edit mode sends the order id and
     * the conversation id taken from detail. An empty title sets an error on the field and returns
     * before any request is made. Otherwise the tag ids, title, description and the type id held
     * in tv_type's tag are posted, and the shared listener finishes the screen on success.
     */
    private void save() {
        JSONObject json = new JSONObject();
        try {
            if (create) {
                json.put("updateField", "create");
                json.put("talkId", talkId);
            } else {
                json.put("id", orderId);
                json.put("updateField", "modify");
                json.put("talkId", detail.getLong("talkId"));
            }
            if (TextUtils.isEmpty(et_title.getText())) {
                et_title.setError(getString(R.string.err_not_null));
                return;
            }
            json.put("tagIdList", new JSONArray(tagIdList));
            json.put("orderTitle", et_title.getText());
            json.put("orderDesc", et_content.getText());
            // The tag holds the id of the type last picked in the type dialog.
            json.put("orderType", tv_type.getTag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hru.post(WskHttpUrls.WSK_ORDER_SAVE, json, responseListener);
    }

    /**
     * Keeps every returned order except the current one. Example: ids 5, 7 and 9 with orderId 7
     * give soIds [5, 9], and ns gets the two matching labels. A list of zero or one entries only
     * shows a toast and leaves ns empty, so the next press fetches again.
     */
    private void selectMergeOrders(JSONArray ja) {
        if (ja == null || ja.length() <= 1) {
            AbToastUtil.showToast(this, R.string.has_not_merge_order);
        } else {
            int l = ja.length();
            for (int i = 0; i < l; i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    long id = json.getLong("id");
                    if (id != orderId) {
                        String orderNumber = json.getString("orderNumber");
                        String orderTitle = json.getString("orderTitle");
                        ns.add(orderNumber + "\n" + orderTitle);
                        soIds.add(id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            alertSelectMerge();
        }
    }

    /**
     * Picking a row dismisses the dialog and requests a merge of orderId with soIds at that
     * position. With the example above, position 1 calls the merge URL followed by "7/9". It uses
     * the shared listener with the generic success message.
     */
    private void alertSelectMerge() {
        df = AlertUtil.alert(this, getString(R.string.select_merge_order), ns.toArray(new String[ns.size()]),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        df.dismiss();
                        long sid = soIds.get(position);
                        msgId = R.string.opt_ok;
                        hru.get(WskHttpUrls.WSK_ORDER_MERGE + orderId + "/" + sid,
                                responseListener);
                    }
                });
    }

    /**
     * Fetches the order types and only then makes the type row clickable. An empty or null result
     * leaves the row without a listener, so no type can be chosen.
     */
    private void requestTypes() {
        BSHResponseListener responseListener = new BSHResponseListener(this, false) {
            @Override
            public void onResultOk(final JSONArray result) {
                super.onResultOk(result);
                if (result != null && result.length() > 0) {
                    int l = result.length();
                    final String[] selections = new String[l];
                    for (int i = 0; i < l; i++) {
                        try {
                            // If an entry fails to parse, its slot stays null in the dialog list.
                            selections[i] = result.getJSONObject(i).getString("orderType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    rl_type.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            df = AlertUtil.alert(OrderActivity.this, getString(R.string.order_type_select),
                                    selections, new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                                long id) {
                                            // The shown text and the tag are set from the same
                                            // position, so the name on screen matches the id that
                                            // save sends.
                                            tv_type.setText(selections[position]);
                                            try {
                                                tv_type.setTag(result.getJSONObject(position).getLong("id"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            df.dismiss();
                                        }
                                    });
                        }
                    });
                }
            }
        };
        hru.get(WskHttpUrls.WSK_ORDER_TYPES, responseListener);
    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_order);

        getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
        getIvRight().setImageResource(R.drawable.selector_ok);
        if (create) {
            getTitleBar().setTitleText(R.string.order_create);
            ll_notes.setVisibility(View.GONE);
            ll_options.setVisibility(View.GONE);
            setClick(ll_lable);
            setClick(getIvRight());
        } else {
            getTitleBar().setTitleText(R.string.order_detail);
            nlv_notes.setAdapter(noteAdapter);
            if (closed) {
                getIvRight().setVisibility(View.INVISIBLE);
                ll_options.setVisibility(View.GONE);
            }
            requestDetail();
        }
        // Each label is drawn with the item_tv layout and its item_tv text view.
        lv_lable.setLayout(R.layout.item_tv, R.id.item_tv);
        requestTypes();
    }

    // 订单详情
    private void requestDetail() {
        BSHResponseListener responseListener = new BSHResponseListener(this, true) {
            @Override
            public void onResultOk(JSONObject result) {
                super.onResultOk(result);
                detail = result;
                try {
                    // Clicks are enabled here rather than in layout setup so that save and merge
                    // cannot run while detail is still null.
                    setClick(ll_lable, bt_merge, bt_close, bt_send, bt_add_note, getIvRight());
                    talkId = detail.getLong("talkId");
                    et_title.setText(detail.getString("orderTitle"));
                    String orderTypeName = detail.getString("orderTypeName");
                    // The title is always overwritten, but the type and description keep their
                    // layout text when the server value is empty.
                    if (StrUtil.notNull(orderTypeName)) {
                        tv_type.setText(orderTypeName);
                    }
                    JSONArray tagList = detail.getJSONArray("tagList");
                    int l = tagList.length();
                    for (int i = 0; i < l; i++) {
                        JSONObject json = tagList.getJSONObject(i);
                        tagIdList.add(json.getLong("id"));
                        tagNameList.add(json.getString("tagName"));
                    }
                    showLables();
                    String orderDesc = detail.getString("orderDesc");
                    if (StrUtil.notNull(orderDesc)) {
                        et_content.setText(orderDesc);
                    }
                    // The track records become the notes list.
                    JSONArray data = result.getJSONArray("trackRecordVoList");
                    noteAdapter.setData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        hru.get(WskHttpUrls.WSK_ORDER_DETAIL + orderId, responseListener);
    }

    /**
     * Builds an adapter over tagNameList on each call, so it reflects whichever list is current.
     * The placeholder text shows only when there are no labels.
     */
    private void showLables() {
        LablesView.Adapter adapter = new LablesView.Adapter() {
            @Override
            public String getItemValue(int position) {
                return tagNameList.get(position);
            }

            @Override
            public int getCount() {
                return tagNameList.size();
            }
        };
        tv_lable_text.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        lv_lable.setAdapter(adapter);
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that is not RESULT_OK changes nothing for any request code.
        switch (requestCode) {
            case requestCodeSelectLable:
                if (resultCode == RESULT_OK) {
                    // The picker's selection replaces both lists outright, so removing a label
                    // there also removes it here.
                    tagIdList = (ArrayList<Long>) data.getSerializableExtra("selectedIds");
                    tagNameList = data.getStringArrayListExtra("selectedNames");
                    showLables();
                }
                break;
            case requestCodeNote:
                if (resultCode == RESULT_OK) {
                    String text = data.getStringExtra("text");
                    // On success the new track record is added to the notes list and the screen
                    // stays open.
                    BSHResponseListener responseListener = new BSHResponseListener(this, true) {
                        @Override
                        public void onResultOk(JSONObject result) {
                            super.onResultOk(result);
                            AbToastUtil.showToast(getApplicationContext(), R.string.add_ok);
                            try {
                                JSONObject json = result.getJSONObject("trackRecord");
                                noteAdapter.addNote(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    JSONObject json = new JSONObject();
                    try {
                        json.put("workOrderId", orderId);
                        json.put("trackContent", text);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hru.post(WskHttpUrls.WSK_ORDER_NOTE_ADD, json,
                            responseListener);
                }
                break;

            case requestCodeSend:
                if (resultCode == RESULT_OK) {
                    String text = data.getStringExtra("text");
                    // A single entered address is sent as a one-element toAddresses array together
                    // with the order and conversation ids.
                    BSHResponseListener r = new BSHResponseListener(this, true) {
                        @Override
                        public void onResultOk(JSONObject result) {
                            super.onResultOk(result);
                            AbToastUtil.showToast(getApplicationContext(), R.string.send_ok);
                        }
                    };
                    JSONObject json = new JSONObject();
                    try {
                        json.put("workOrderId", orderId);
                        json.put("talkId", talkId);
                        JSONArray ja = new JSONArray();
                        ja.put(text);
                        json.put("toAddresses", ja);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hru.post(WskHttpUrls.WSK_ORDER_SEND, json, r);
                }
                break;
        }

    }

    @Override
    public void initData() {
        // Shared success handler for save, close and merge. It toasts msgId, tells the order list
        // to refresh unless orderId is zero, then returns RESULT_OK to the caller and finishes.
        responseListener = new BSHResponseListener(this, true) {
            @Override
            public void onResultOk(JSONObject result) {
                super.onResultOk(result);
                AbToastUtil.showToast(OrderActivity.this, msgId);
                if (orderId != 0) {
                    OrderListFragment.freshen(OrderActivity.this);
                }
                setResult(RESULT_OK);
                finish();
            }
        };
        hru = HttpRequestUtil.getInstance(this);
        // The notes adapter starts with no data and is filled by the detail response.
        noteAdapter = new OrderNotesAdapter(null, this);
    }

    /**
     * Message toasted by the shared listener; it starts as the save message and is overwritten
     * just before close or merge requests.
     */
    int msgId = R.string.save_ok;

    /**
     * Opens the create form for the given conversation; the caller receives RESULT_OK after a
     * successful save.
     */
    public static void toCreateOrder(Activity activity, long talkId, int requestCode) {
        Intent intent = new Intent(activity, OrderActivity.class);
        intent.putExtra(TAG_TALK_ID, talkId);
        intent.putExtra(TAG_CREATE_STATUS, true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens an existing order. closed controls whether its editing and option controls are hidden.
     */
    public static void toOrderDetail(Activity activity, long orderId, int requestCode, boolean closed) {
        Intent intent = new Intent(activity, OrderActivity.class);
        intent.putExtra(TAG_ORDER_ID, orderId);
        intent.putExtra(TAG_CREATE_STATUS, false);
        intent.putExtra(TAG_CLOSE_STATUS, closed);
        activity.startActivityForResult(intent, requestCode);
    }
}
