/*
 * Hosts the inbox in its own frame and swaps between the message list and a message's detail in
 * response to bus events. The list is added under a tag fixed when the view is created, and each
 * detail under its message id. Because of these tags, changeFragment can reuse a fragment that was
 * already added instead of adding a duplicate.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.InboxMessage;
import com.selrifen.v5.ui.BaseFragment;

public class InboxEntryFragment extends BaseFragment {

  private String fragmentTag;

  /**
   * Stays true until the first event arrives, so the first list is added without hiding anything.
   */
  private Boolean isSwitchTab = true;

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
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mParent = inflater.inflate(R.layout.com_gamota_fragment_inbox_entry, container, false);
    ButterKnife.bind(this, mParent);
    EventBus.getDefault().register(this);
    fragmentTag = String.valueOf(Util.getTimeStamp());
    setupTab(new InboxFragment(), fragmentTag);
    return mParent;
  }

  @Subscriber(tag = "OpenContentInbox")
  private void onOpenContent(InboxMessage item) {
    isSwitchTab = false;
    // Example: opening message "42" hides the current fragment and adds a detail tagged "42", or
    // shows the existing one if that tag was added before.
    setupTab(InboxDetailFragment.newInstance(item), item.getId());
  }

  @Subscriber(tag = "BackListInbox")
  private void onBackListInbox(boolean isBack) {
    isSwitchTab = false;
    // The new InboxFragment is used only if no fragment carries fragmentTag. Normally the list
    // added in onCreateView is found and shown again, and the new instance is discarded.
    setupTab(new InboxFragment(), fragmentTag);
  }

  private void setupTab(Fragment fragment, String tagFragmentName) {
    changeFragment(fragment, tagFragmentName);
  }


  private void changeFragment(Fragment fragment, String tagFragmentName) {
    FragmentManager mFragmentManager = getFragmentManager();
    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

    if (!isSwitchTab) {
      Fragment currentFragment = mFragmentManager.getPrimaryNavigationFragment();
      if (currentFragment != null) {
        fragmentTransaction.hide(currentFragment);
      }
    }

    Fragment fragmentTemp = mFragmentManager.findFragmentByTag(tagFragmentName);

    if (fragmentTemp == null) {
      fragmentTemp = fragment;
      fragmentTransaction.add(R.id.mainframe, fragmentTemp, tagFragmentName);
    } else {
      fragmentTransaction.show(fragmentTemp);
    }

    // Each switch is pushed on the back stack under its tag. The shown fragment becomes the
    // primary navigation fragment, which the next call reads to know what to hide.
    fragmentTransaction.addToBackStack(tagFragmentName);
    fragmentTransaction.setPrimaryNavigationFragment(fragmentTemp);
    fragmentTransaction.setReorderingAllowed(true);
    // Commits even after the state has been saved, accepting that this change can be lost on
    // restore.
    fragmentTransaction.commitAllowingStateLoss();

  }
}
