/*
 * Holds the views of one inbox row and fills them from an InboxMessage. bindData sets the title,
 * the formatted time, a title colour chosen by the highlight flag, the unread marker and the
 * checkbox state. A click anywhere on the row is forwarded, together with the row's adapter
 * position, to a listener that the adapter supplies.
 */
package com.selrifen.v5.viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.listener.OnItemActionListener;
import com.selrifen.v5.model.InboxMessage;

import java.util.ArrayList;

public class InboxMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView tvTitleMessage, tvTimeMessage;
    public CheckBox checkbox;
    private Context mContext;
    private View read;
    private OnItemActionListener clickListener;
    public InboxMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        ButterKnife.bind(this, itemView);
        tvTitleMessage = ButterKnife.findById(itemView, R.id.tvTitleMessage);
        tvTimeMessage = ButterKnife.findById(itemView, R.id.tvTimeMessage);
        checkbox = ButterKnife.findById(itemView, R.id.checkbox);
        read = ButterKnife.findById(itemView, R.id.com_gamota_read);
    }

    public void bindData(InboxMessage item, ArrayList<InboxMessage> messagesChecked, Context context) {
        mContext = context;
        tvTitleMessage.setText(item.getTitle());
        tvTimeMessage.setText(Util.printTime(item.getTime()));
        if(item.getIs_highlight()){
            tvTitleMessage.setTextColor(context.getResources().getColor(R.color.colorInboxHightlight));
        }else{
            tvTitleMessage.setTextColor(context.getResources().getColor(R.color.com_gamota_color_inbox_message));
        }

        // The marker is shown only for unread messages and is GONE otherwise, so read rows give up
        // its space.
        if(item.getIs_read()){
            read.setVisibility(View.GONE);
        }else {
            read.setVisibility(View.VISIBLE);
        }

        // The checkbox follows the item's own checked flag.
        checkbox.setChecked(item.getChecked());

    }

    public void setOnItemActionListener(OnItemActionListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // setOnItemActionListener must be called before the first click, because clickListener is
        // used without a null check. getAdapterPosition can return RecyclerView.NO_POSITION (-1)
        // while the row is being removed.
        this.clickListener.onItemClicked(getAdapterPosition(), v);
    }


}
