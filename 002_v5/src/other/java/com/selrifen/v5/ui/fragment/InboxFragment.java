/*
 * Loads the inbox list from the network, shows it in a RecyclerView with one checkbox per row, and
 * keeps a select-all checkbox whose label shows checked and total counts. On success, getInboxList
 * parses the response's "data" field with Gson and appends the messages to inboxMessages. That
 * list is the same instance the adapter was built with, so notifyDataSetChanged is enough to show
 * them. Row ticks reach messagesChecked through the adapter's listener, while select-all goes the
 * other way, through the adapter's selectAllCheckBoxes and unSelectAllCheckBoxes. networkOperator,
 * the views and the adapter are all set in onCreateView, and the network callbacks use them.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.selrifen.v5.R;
import com.selrifen.v5.adapter.InboxMessageAdapter;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import butterknife.ButterKnife;
import com.selrifen.v5.model.InboxData;
import com.selrifen.v5.model.InboxMessage;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
import com.selrifen.v5.widget.OnCheckedChangeListener;
import com.selrifen.v5.widget.OnItemActionListener;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class InboxFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    RecyclerView recyclerView;

    ProgressBar progressBar;

    CheckBox checkInbox;

    private InboxMessageAdapter adapter;
    /**
     * Handed by reference to the adapter in createAdapter, so assigning a new list here would
     * detach it from what the RecyclerView shows.
     */
    private ArrayList<InboxMessage> inboxMessages = new ArrayList<>();
    private NetworkOperator networkOperator;

    /**
     * Items whose row checkbox is ticked; unticking a row removes its item. Reset when select-all
     * is unticked.
     */
    private ArrayList<InboxMessage> messagesChecked = new ArrayList<>();
    /**
     * Recomputed from messagesChecked.size() after every row change, and set to 0 when select-all
     * is unticked.
     */
    private int totalChecked = 0;

    public InboxFragment() {

    }

    /**
     * Both strings go into the fragment's arguments Bundle, which Android keeps across fragment
     * re-creation; onCreate reads them back under the same keys.
     */
    public static InboxFragment newInstance(String param1, String param2) {
        InboxFragment fragment = new InboxFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {
        getInboxList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_inbox, container, false);
        ButterKnife.bind(this, mParent);
        // getInboxList calls through networkOperator, so loading depends on this view-creation
        // step having run first.
        networkOperator = NetworkOperator.getInstance().init(mContext);
        recyclerView = ButterKnife.findById(mParent, R.id.recyclerView);
        progressBar = ButterKnife.findById(mParent, R.id.progressBar);
        checkInbox = ButterKnife.findById(mParent, R.id.checkInbox);
        // createAdapter must run before initRecyclerView, which passes the adapter field to
        // setAdapter; in the other order the RecyclerView would get null.
        createAdapter();
        initRecyclerView();
        return mParent;
    }

    /**
     * Starts the label at zero checked out of the current list size, e.g. (0/5) for five messages.
     * It is called only after a non-empty load, so until then the select-all box has no listener.
     */
    private void checkBoxListener() {
        String defautCheck = String.format("Tất cả (%s/%s)", 0, inboxMessages.size());
        checkInbox.setText(defautCheck);
        checkInbox.setOnCheckedChangeListener(checkboxCheckedListener);
    }

    /**
     * Ticking select-all marks every item through the adapter and shows N/N, e.g. (5/5). Unticking
     * clears every item, shows (0/N) and resets both local counters.
     */
    private CompoundButton.OnCheckedChangeListener checkboxCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                adapter.selectAllCheckBoxes();
                String checkAll = String.format("Tất cả (%s/%s)", inboxMessages.size(), inboxMessages.size());
                checkInbox.setText(checkAll);
            } else {
                adapter.unSelectAllCheckBoxes();
                String uncheckAll = String.format("Tất cả (%s/%s)", 0, inboxMessages.size());
                checkInbox.setText(uncheckAll);
                totalChecked = 0;
                messagesChecked = new ArrayList<>();
            }
        }
    };

    private void createAdapter() {
        adapter = new InboxMessageAdapter(mContext, inboxMessages);
        adapter.setOnItemActionListener(new OnItemActionListener() {
            @Override
            public void onItemClicked(int position, View v) {

            }

            @Override
            public void onItemLongClicked(int position, View v) {

            }
        });
        adapter.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked, int position, InboxMessage item) {
                // ArrayList.remove(Object) drops the first element equal to item. Reading the size
                // afterwards keeps totalChecked equal to the list length.
                if (checked) {
                    messagesChecked.add(item);
                } else {
                    messagesChecked.remove(item);
                }
                totalChecked = messagesChecked.size();
            }
        });
    }

    private void initRecyclerView() {
        // Tells RecyclerView that its own size does not depend on the adapter contents, so item
        // changes need not trigger a full layout pass.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Only onFailure hides the progress bar with an error toast. A null parsed object, a non-zero
     * errorCode, an empty data string, a null InboxData or a JSONException all leave the progress
     * bar showing and show no message.
     */
    private void getInboxList() {
        networkOperator.getInboxList(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        int errorCode = jsonEncryptObject.getInt("errorCode");
                        if (errorCode == 0) {
                            // The payload is read as a string and then parsed a second time by
                            // Gson into InboxData.
                            String data = jsonEncryptObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                Log.e("devlog_inbox", data);
                                Gson gson = new Gson();
                                InboxData inboxData = gson.fromJson(data, InboxData.class);
                                if (inboxData != null) {
                                    if (inboxData.getTotal_inbox().size() > 0) {
                                        // New items are appended after any already in the list, so
                                        // with 3 loaded and 2 received the adapter shows 5.
                                        for (InboxMessage item : inboxData.getTotal_inbox()) {
                                            inboxMessages.add(item);
                                        }
                                        progressBar.setVisibility(View.GONE);
                                        adapter.notifyDataSetChanged();
                                        // Runs after the append, so the label's total reflects the
                                        // new size.
                                        checkBoxListener();
                                    } else {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Hides the spinner before the toast so a failed load does not leave it spinning.
                progressBar.setVisibility(View.GONE);
                ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
            }
        });

    }
}
