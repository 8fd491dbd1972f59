/*
 * Displays one inbox message passed in as a Parcelable: its title, a formatted time and an HTML
 * body whose images are fetched over HTTP and whose links open in the external browser. Building
 * the view also sends a read request for the message id through NetworkOperator. The back button
 * posts a "BackListInbox" event, which InboxEntryFragment handles to return to the list.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.model.InboxMessage;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.tracking.FirebaseTracking;
import com.selrifen.v5.ui.BaseFragment;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.sufficientlysecure.htmltextview.OnClickATagListener;

import retrofit2.Call;
import retrofit2.Response;

public class InboxDetailFragment extends BaseFragment {

  private Button btnBack;
  private TextView titleInbox;
  private TextView timeInbox;
  private HtmlTextView contentInbox;

  private InboxMessage inboxMessage;

  private NetworkOperator networkOperator;

  /**
   * The key "inboxMessage" must match the one onCreate reads.
   */
  public static InboxDetailFragment newInstance(InboxMessage inboxMessage) {
    InboxDetailFragment fragment = new InboxDetailFragment();
    Bundle args = new Bundle();
    args.putParcelable("inboxMessage", inboxMessage);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments inboxMessage stays null, and setupView then leaves every text view empty
    // and sends no read request.
    if (getArguments() != null) {
      inboxMessage = getArguments().getParcelable("inboxMessage");
    }
  }

  @Override
  public void initVariables() {

  }

  @Override
  public void loadData() {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mParent = inflater.inflate(R.layout.com_gamota_fragment_inbox_detail, container, false);
    ButterKnife.bind(this, mParent);
    EventBus.getDefault().register(this);

    // The operator must be set before setupView runs, because setupView calls readInbox, which
    // uses it.
    networkOperator = NetworkOperator.getInstance().init(mContext);
    btnBack = ButterKnife.findById(mParent, R.id.com_gamota_inbox_btn_back);
    titleInbox = ButterKnife.findById(mParent, R.id.com_gamota_title_inbox);
    timeInbox = ButterKnife.findById(mParent, R.id.com_gamota_time_inbox);
    contentInbox = ButterKnife.findById(mParent, R.id.com_gamota_content_inbox);
    btnBack.setOnClickListener(onClickListener);
    setupView();
    FirebaseTracking.trackInboxRead(mContext, encryptedPreferences);
    return mParent;
  }


  private void setupView() {
    if (inboxMessage != null) {
      titleInbox.setText(inboxMessage.getTitle());
      timeInbox.setText(Util.printTime(inboxMessage.getTime()));
      contentInbox.setHtml(inboxMessage.getBody(),
          new HtmlHttpImageGetter(contentInbox));
      contentInbox.setOnClickATagListener(new OnClickATagListener() {
        @Override
        public boolean onClick(View widget, String spannedText, @Nullable String href) {
          // Links in the message body are handed to the external browser; one without a target
          // opens nothing.
          if (href != null) {
            Util.openDefaultBrowser(mContext, href);
          }
          return true;
        }
      });
      // Runs every time setupView runs, so each rebuild of the view for a message sends readInbox
      // again.
      readInbox(inboxMessage.getId());
    }
  }

  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The payload true carries no information: the subscriber ignores its boolean, and only the
      // "BackListInbox" tag matters.
      EventBus.getDefault().post(true, "BackListInbox");
    }
  };


  /**
   * The response is only parsed to read errorCode. Neither success nor failure changes the view,
   * and a JSONException from a missing or non-numeric errorCode is caught and printed.
   */
  private void readInbox(String id) {
    networkOperator.readInbox(id, new CancelableCallback<ResponseBody>() {
      @Override
      public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
        JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
        try {
          if (jsonEncryptObject != null) {
            jsonEncryptObject.getInt("errorCode");
          }
        } catch (JSONException ex) {
          ex.printStackTrace();
        }
      }

      @Override
      public void onFailure(Throwable error) {


      }
    });

  }

}
