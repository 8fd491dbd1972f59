/*
 * Shows the account's inbox as a paged list, lets the user tick messages and delete them, and
 * reports the unread count over EventBus. loadData requests page 1, and the endless scroll
 * listener requests later pages; each page is appended to inboxMessages, the same list the adapter
 * was built on, so notifyDataSetChanged is enough to show it. The adapter's checked-change
 * callbacks feed displayCheckAll, which copies the adapter's checked list into messagesChecked and
 * totalChecked and drives the delete button and the "check all" label. A confirmed delete sends
 * the checked ids joined by commas; on success it empties the list, rebuilds the scroll listener
 * and reloads from page 1. The network callbacks use the views, adapter and networkOperator
 * assigned in onCreateView, so that method must run before any request.
 */
package com.selrifen.v5.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.adapter.InboxMessageAdapter;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.ToastUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.listener.OnCheckedChangeListener;
import com.selrifen.v5.listener.OnItemActionListener;
import com.selrifen.v5.model.InboxData;
import com.selrifen.v5.model.InboxMessage;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
import com.selrifen.v5.widget.EndlessRecyclerOnScrollListener;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class InboxFragment extends BaseFragment {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    CheckBox checkInbox;
    Button btnDeleteInbox;
    LinearLayout viewEmpty;
    private TextView tvCheckAll;
    private InboxMessageAdapter adapter;
    /**
     * Shared with the adapter: pages are appended here and it is cleared after a delete, and its
     * size is the total shown in the "check all" label.
     */
    private ArrayList<InboxMessage> inboxMessages = new ArrayList<>();
    private NetworkOperator networkOperator;

    /**
     * Copy of the adapter's checked messages, refilled by displayCheckAll; the delete confirmation
     * reads it to build the id list.
     */
    private ArrayList<InboxMessage> messagesChecked = new ArrayList<>();
    /**
     * Compared with inboxMessages.size() to decide whether the check-all box should be ticked.
     */
    private int totalChecked = 0;
    /**
     * Overwritten with the server's count on every page load, lowered by one when an unread
     * message is opened, and posted under "DisplayInboxUnread" in both cases.
     */
    private int totalUnread = 0;
    /**
     * Set once a scroll-triggered page is requested, so that an empty later page keeps the current
     * list instead of switching to the empty view; a successful delete sets it back to false.
     */
    private boolean isLoadMore = false;

    public InboxFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void initVariables() {
    }

    @Override
    public void loadData() {
        // Only the first page is requested here; further pages come from the scroll listener added
        // in initRecyclerView.
        getInboxList(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_inbox, container, false);
        ButterKnife.bind(this, mParent);
        networkOperator = NetworkOperator.getInstance().init(mContext);
        recyclerView = ButterKnife.findById(mParent, R.id.recyclerView);
        progressBar = ButterKnife.findById(mParent, R.id.progressBar);
        checkInbox = ButterKnife.findById(mParent, R.id.checkInbox);
        btnDeleteInbox = ButterKnife.findById(mParent, R.id.com_gamota_button_delete_inbox);
        viewEmpty = ButterKnife.findById(mParent, R.id.com_gamota_view_empty);
        tvCheckAll = ButterKnife.findById(mParent, R.id.com_gamota_check_all);
        // The delete button only opens a confirmation dialog; the request itself is sent from the
        // dialog's positive button.
        btnDeleteInbox.setOnClickListener(onClickListener);

        // The adapter must exist before initRecyclerView attaches it.
        createAdapter();
        initRecyclerView();
        return mParent;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Log.e("sdkdev_re", String.valueOf(messagesChecked.size()));
                            // With nothing checked no request is made. Otherwise the ids are
                            // joined with commas, the first without a leading one: checked ids 3,
                            // 7 and 9 give "3,7,9".
                            if (messagesChecked.size() > 0) {
                                String ids = "";
                                int i = 0;
                                for (InboxMessage item : messagesChecked) {
                                    if (i == 0) {
                                        ids = ids + item.getId();
                                    } else {
                                        ids = ids + "," + item.getId();
                                    }
                                    i++;
                                }
                                Log.e("sdkdev_re2", ids);
                                inboxDeleteMessage(ids);
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(Util.getStringFromResource(mContext, R.string.v6_com_gamota_inbox_label_confirm_delete))
                    .setPositiveButton(Util.getStringFromResource(mContext, R.string.v6_com_gamota_inbox_label_confirm_ok), dialogClickListener)
                    .setNegativeButton(Util.getStringFromResource(mContext, R.string.v6_com_gamota_inbox_label_confirm_cancel), dialogClickListener).show();
        }
    };

    /**
     * Sets the label to the checked and loaded counts, e.g. 0 of 20 loaded gives "(0/20)", and
     * attaches the check-all click handler; it runs after each non-empty page.
     */
    private void checkBoxListener() {

        //----- hiển thị defaut check all label
        String defautCheck = String.format("%s (%s/%s)", Util.getStringFromResource(mContext, R.string.v6_com_gamota_inbox_label_check_all), totalChecked, inboxMessages.size());
        tvCheckAll.setText(defautCheck);

        //---- lắng nghe sự kiện check all
        checkInbox.setOnClickListener(checkBoxOnClickListener);
    }

    /**
     * Enabled look, used whenever at least one message is checked.
     */
    private void setupButtonDelete() {
        btnDeleteInbox.setEnabled(true);
        btnDeleteInbox.setTextColor(getActivity().getResources().getColor(R.color.white));
        btnDeleteInbox.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_inbox_delete_background));// set background UI
    }

    /**
     * Disabled look, used when nothing is checked and after a delete.
     */
    private void setupDefaultButtonDelete() {
        btnDeleteInbox.setEnabled(false);
        btnDeleteInbox.setTextColor(getActivity().getResources().getColor(R.color.color_default_delete_inbox));
        btnDeleteInbox.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_inbox_delete_default_background));// set background UI
    }

    // ---------- sự kiện click checkbox check all
    private View.OnClickListener checkBoxOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A CheckBox toggles before its click listener runs, so this reads the state the user
            // just chose.
            boolean isChecked = checkInbox.isChecked();
            if (isChecked) {
                adapter.selectAllCheckBoxes();
                adapter.notifyDataSetChanged();
                setupButtonDelete();
            } else {
                adapter.unSelectAllCheckBoxes();
                adapter.notifyDataSetChanged();
                setupDefaultButtonDelete();
                // Only messagesChecked is replaced here; totalChecked and the label change through
                // the adapter's callbacks.
                messagesChecked = new ArrayList<>();
            }
        }
    };

    private void createAdapter() {
        adapter = new InboxMessageAdapter(mContext, inboxMessages);
        //------------ setOnItemActionListener
        adapter.setOnItemActionListener(new OnItemActionListener() {
            @Override
            public void onItemClicked(int position, View v) {
                // An unread message lowers the unread count and posts it before the adapter marks
                // the message read; the message is then posted under "OpenContentInbox" for
                // whichever subscriber shows its content.
                InboxMessage item = adapter.getItem(position);
                if (item.getIs_read() == false) {
                    totalUnread--;
                    EventBus.getDefault().post(totalUnread, "DisplayInboxUnread"); // display total unread
                }
                adapter.readMessage(item, recyclerView, position);
                EventBus.getDefault().post(item, "OpenContentInbox"); // send item to open the message content
            }

            @Override
            public void onItemLongClicked(int position, View v) {
            }
        });

        //------------ setOnCheckedChangeListener
        adapter.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked, int position, ArrayList<InboxMessage> messages) {
                // displayCheckAll runs first so totalChecked holds the adapter's current count
                // before the comparisons below. With 20 loaded: checking the 20th ticks the box;
                // unchecking one of 20 gives 19, which equals 20 - 1, so the box is unticked;
                // reaching 0 also disables the delete button.
                displayCheckAll(messages);
                // ---- thay đổi select checkall
                if (checked) {
                    if (totalChecked == inboxMessages.size())
                        checkInbox.setChecked(true);
                } else {
                    if (totalChecked == 0) {
                        setupDefaultButtonDelete();
                        checkInbox.setChecked(false);
                    }
                    if ((inboxMessages.size() - 1) == totalChecked)
                        checkInbox.setChecked(false);

                }
            }

            @Override
            public void onCheckOrUncheckAll(boolean checked, int position, ArrayList<InboxMessage> messages) {
                // After select or unselect all only the count and label need updating, because
                // checkInbox already shows the state the user clicked.
                displayCheckAll(messages);
            }
        });
    }

    // --------- hiển thị sự kiện check all
    private void displayCheckAll(ArrayList<InboxMessage> messages) {
        // The adapter's list is copied item by item into messagesChecked rather than kept by
        // reference, and an empty list disables the delete button.
        totalChecked = messages.size();
        messagesChecked.clear();
        if (messages.size() > 0) {
            setupButtonDelete();
            for (InboxMessage item : messages) {
                messagesChecked.add(item);
            }
        } else {
            setupDefaultButtonDelete();
        }
        // ---- thay đổi text
        String checkAll = String.format("%s (%s/%s)", Util.getStringFromResource(mContext, R.string.v6_com_gamota_inbox_label_check_all), totalChecked, inboxMessages.size());
        tvCheckAll.setText(checkAll);
    }

    // -------- init recyclerview
    private void initRecyclerView() {
        // Also called after a delete, so it attaches the adapter and a new scroll listener again
        // and makes the list visible.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The spinner shown here is hidden by getInboxList when the page arrives or the
                // request fails.
                progressBar.setVisibility(View.VISIBLE);
                isLoadMore = true;
                getInboxList(currentPage);

            }
        });
        recyclerView.setVisibility(View.VISIBLE);
    }

    // ---- xóa các message đã được checked
    private void inboxDeleteMessage(String ids) {
        networkOperator.inboxDeleteMessage(ids, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null result from JsonUtil.getResponseData ends the callback silently, with no
                // toast.
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        int errorCode = jsonEncryptObject.getInt("errorCode");
                        // errorCode 0 means success. Local state is emptied and the list hidden
                        // before page 1 is requested again; that reload shows the list and hides
                        // the spinner.
                        if (errorCode == 0) {
                            progressBar.setVisibility(View.VISIBLE);
                            totalChecked = 0;
                            inboxMessages.clear();
                            isLoadMore = false;
                            adapter.removeAll();

                            recyclerView.setVisibility(View.GONE);
                            // --- set default button
                            setupDefaultButtonDelete();
                            // The old scroll listener is removed before initRecyclerView adds a
                            // new one, so onLoadMore is not triggered by two listeners.
                            recyclerView.clearOnScrollListeners();
                            initRecyclerView();
                            getInboxList(1);
                        } else {
                            ToastUtil.show(mContext, "Đã có lỗi xảy ra, vui lòng thử lại!");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(mContext, "Đã có lỗi xảy ra, vui lòng thử lại!");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtil.show(mContext, "Đã có lỗi xảy ra, vui lòng thử lại!");
            }
        });
    }

    // ---------- danh sách tin nhắn của Account
    private void getInboxList(int page) {
        networkOperator.getInboxList(page, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null response object, a nonzero errorCode or an empty "data" string ends the
                // callback with the list and spinner left unchanged.
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        int errorCode = jsonEncryptObject.getInt("errorCode");
                        if (errorCode == 0) {
                            String data = jsonEncryptObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                Gson gson = new Gson();
                                // "data" holds a JSON string that Gson parses into InboxData,
                                // which carries the unread count and this page's messages.
                                InboxData inboxData = gson.fromJson(data, InboxData.class);

                                if (inboxData != null) {
                                    totalUnread = inboxData.getTotal_unread();

                                    EventBus.getDefault().post(inboxData.getTotal_unread(), "DisplayInboxUnread"); // display total unread

                                    // -- show check box and button delete
                                    if (inboxData.getTotal_inbox().size() > 0) {
                                        for (InboxMessage item : inboxData.getTotal_inbox()) {
                                            inboxMessages.add(item);
                                        }
                                        // The refresh is queued on the RecyclerView's message
                                        // queue rather than called directly.
                                        recyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                        // Newly added messages are unchecked, so the box is
                                        // cleared and the label rebuilt with the new total;
                                        // setChecked does not fire the click handler.
                                        checkInbox.setChecked(false);
                                        checkBoxListener();

                                        btnDeleteInbox.setVisibility(View.VISIBLE);
                                        checkInbox.setVisibility(View.VISIBLE);
                                        tvCheckAll.setVisibility(View.VISIBLE);
                                        viewEmpty.setVisibility(View.GONE);
                                    } else {
                                        // An empty first page shows the empty view and hides the
                                        // selection controls; an empty later page leaves the
                                        // loaded list as it is.
                                        if (!isLoadMore) {
                                            btnDeleteInbox.setVisibility(View.GONE);
                                            checkInbox.setVisibility(View.GONE);
                                            tvCheckAll.setVisibility(View.GONE);
                                            viewEmpty.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    recyclerView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);

                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A load failure hides the spinner and says so.
            @Override
            public void onFailure(Throwable error) {
                progressBar.setVisibility(View.GONE);
                ToastUtil.show(mContext, "Đã có lỗi xảy ra, vui lòng thử lại!");
            }
        });
    }

}
