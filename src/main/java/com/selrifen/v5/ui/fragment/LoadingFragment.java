/*
 * Shows a loading layout and subscribes itself to EventBus when its view is created. When an event
 * tagged "CloseLoadingFragment" is posted, it finishes the hosting activity.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrifen.v5.R;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.ui.BaseFragment;

public class LoadingFragment extends BaseFragment {

    public LoadingFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mParent = inflater.inflate(R.layout.com_gamota_fragment_loading, container, false);

        // -- start listener event bus
        EventBus.getDefault().register(this);
        return mParent;
    }

    /**
     * The boolean is not read: any post under this tag finishes the activity.
     */
    @Subscriber(tag = "CloseLoadingFragment")
    private void onCloseLoadingFragment(boolean close) {
        // close activity
        getActivity().finish();
    }

}
