/*
 * Lets the user pick a phone country code from a list fetched over the network. onCreateView binds
 * the views, then creates the empty list and its adapter, starts the request and wires the search
 * box, in that order, because both the response handler and the text watcher use the list and
 * adapter made first. A successful response refills the list. Tapping a row is reported back
 * through the adapter listener, which posts the chosen code on the event bus and closes the
 * activity. Each failure path shows an error toast.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.selrifen.v5.R;
import com.selrifen.v5.adapter.CountryCodeAdapter;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.model.CountryCode;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
import com.selrifen.v5.widget.EndlessRecyclerOnScrollListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CountryCodeFragment extends BaseFragment implements View.OnClickListener, CountryCodeAdapter.CountryCodeAdapterListener {
    private static final String TAG = CountryCodeFragment.class.getSimpleName();
    private Button btnBack;
    private Button btnSubmit;
    private EditText editSearch;

    private CountryCodeAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; the response handler clears and refills this same
     * instance rather than replacing it.
     */
    private List<CountryCode> countryCodes;

    private ProgressBar progressBar;

    /**
     * Set in initVariables; phoneCountries calls through it, so initVariables must have run before
     * the request starts.
     */
    private NetworkOperator networkOperator;

    private FirebaseAnalytics mFirebaseAnalytics;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_country_code, container, false);
        ButterKnife.bind(this, mParent);
        btnBack = ButterKnife.findById(mParent, R.id.btnBack);
        btnSubmit = ButterKnife.findById(mParent, R.id.com_gamota_button_submit);
        recyclerView = ButterKnife.findById(mParent, R.id.recycler_view);
        editSearch = ButterKnife.findById(mParent, R.id.edtSearch);
        progressBar = ButterKnife.findById(mParent, R.id.progressBar);
        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);


        initRecyclerView();
        phoneCountries();
        handleSearch();

        return mParent;
    }

    private void handleSearch(){
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change is filtered, so clearing the box filters on empty text again.
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Creates the list and adapter before anything can fill or filter them. The same layout
     * manager is given to the endless-scroll listener, whose onLoadMore is left empty, so no
     * paging happens here.
     */
    private void initRecyclerView() {
        countryCodes = new ArrayList<>();
        mAdapter = new CountryCodeAdapter(getContext(), countryCodes, this);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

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

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {

            }
        });
    }

    @Override
    public void initVariables() {

        networkOperator = NetworkOperator.getInstance().init(mContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Only the back button does anything here: it finishes the host activity.
        int id = v.getId();
        if (id == R.id.btnBack) {
            getActivity().finish();
        }
    }

    /**
     * Checks connectivity first so no request is sent while offline; in that case the error toast
     * is shown and the progress bar stays up.
     */
    private void phoneCountries() {
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
            return;
        }
        networkOperator.phoneCountries(new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null response or body shows the default error toast, and the progress bar
                // stays visible.
                if(response == null || response.body() == null){
                    showErrorDefault();
                    return;
                }else{
                    try {
                        // Reads the whole body as text; a read failure lands in the outer catch.
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject != null) {
                            try {

                                // getInt throws on a missing or non-numeric "error_code", and the
                                // inner catch turns that into the default toast. Zero means
                                // success; any other value shows the server's "message" text
                                // instead.
                                int code = jsonObject.getInt("error_code");
                                if (code == 0) {

                                    progressBar.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);

                                    List<CountryCode> list = JsonUtil.parseCountryCode(jsonObject);

                                    int size = list.size();
                                    // An empty parsed list leaves the current rows untouched even
                                    // though the progress bar is already hidden; a list of, say,
                                    // 240 codes replaces whatever was shown.
                                    if (size > 0) {
                                        countryCodes.clear();
                                        countryCodes.addAll(list);
                                        mAdapter.notifyDataSetChanged();
                                    }

                                } else {
                                    showErrorWithMessage(jsonObject.getString("message"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorDefault();
                            }
                        }
                    } catch (IOException | JSONException e) {
                        // An unreadable body or invalid JSON shows the default error toast.
                        e.printStackTrace();
                        showErrorDefault();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                showErrorDefault();
            }
        });
    }

    /**
     * Shows a fixed error text, used for every failure that carries no server message.
     */
    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext ,"Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showErrorWithMessage(String message){
        ErrorNotifier.showErrorToast(mContext,message);
    }

    @Override
    public void onCountryCodeSelected(CountryCode countryCode) {
        EventBus.getDefault().post(countryCode, "changeCountryCode");
        getActivity().finish();
    }


}
