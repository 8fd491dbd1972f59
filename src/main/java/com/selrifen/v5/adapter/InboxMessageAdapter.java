/*
 * Adapts a caller-owned list of inbox messages to RecyclerView rows, all built from one layout.
 * The checked state lives on each InboxMessage. Select-all and unselect-all set that flag on every
 * item and then report the result, and a single checkbox tap sets it on one item. Each report to
 * onCheckedChangeListener carries a fresh list of the checked items, built by getCheckedMessages.
 * The listener has to be set before any of those actions, because it is called without a null
 * check.
 */
package com.selrifen.v5.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.selrifen.v5.R;
import com.selrifen.v5.model.InboxMessage;
import com.selrifen.v5.viewholder.InboxMessageViewHolder;
import com.selrifen.v5.listener.OnCheckedChangeListener;
import com.selrifen.v5.listener.OnItemActionListener;

import java.util.ArrayList;

public class InboxMessageAdapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * The constructor stores the caller's list itself, so items the caller adds show up after a
     * notify call, and removeAll empties the caller's list too.
     */
    private ArrayList<InboxMessage> inboxMessages;
    OnItemActionListener clickListener;
    OnCheckedChangeListener onCheckedChangeListener;

    public InboxMessageAdapter(Context context, ArrayList<InboxMessage> inboxMessages) {
        mContext = context;
        this.inboxMessages = inboxMessages;
    }

    public void setOnItemActionListener(OnItemActionListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public InboxMessage getItem(int position) {
        return this.inboxMessages.get(position);
    }

    /**
     * On an empty list this does nothing and fires no callback. Otherwise the -1 position tells
     * the listener that no single row caused the change.
     */
    public void selectAllCheckBoxes() {
        if (inboxMessages.size() > 0) {
            for (InboxMessage item : inboxMessages) {
                item.setChecked(true);
            }
            onCheckedChangeListener.onCheckOrUncheckAll(true, -1, getCheckedMessages());
            this.notifyDataSetChanged();
        }
    }

    public void unSelectAllCheckBoxes() {
        if (inboxMessages.size() > 0) {
            for (InboxMessage item : inboxMessages) {
                item.setChecked(false);
            }
            // After the loop every flag is false, so the list reported here is always empty.
            onCheckedChangeListener.onCheckOrUncheckAll(false, -1, getCheckedMessages());
            this.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new list on each call by scanning in list order, e.g. five items with the second
     * and fourth checked give a two-item list. It is O(n) and runs on every bind and every
     * checkbox tap.
     */
    private ArrayList<InboxMessage> getCheckedMessages() {
        ArrayList<InboxMessage> checked = new ArrayList<>();
        for (InboxMessage item : inboxMessages) {
            if (item.getChecked()) checked.add(item);
        }
        return checked;
    }

    /**
     * Marks the opened message read and redraws its row without the unread marker.
     */
    public void readMessage(InboxMessage item, RecyclerView recyclerView, int position) {
        item.setIs_read(true);
        recyclerView.getAdapter().notifyItemChanged(position);
    }

    public void removeAll() {
        inboxMessages.clear();
        notifyDataSetChanged();
    }

    // The layout resource id doubles as the view type
    @Override
    public int getItemViewType(int position) {
        return R.layout.com_gamota_inbox_message_item;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Because viewType is a layout id, it can be inflated directly. attachToRoot is false so
        // that RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new InboxMessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The item is captured here, so a later tap updates this object even after positions
        // shift. The position sent is read from the holder at tap time.
        final InboxMessage item = inboxMessages.get(position);
        ((InboxMessageViewHolder) holder).bindData(item, getCheckedMessages(), mContext);
        ((InboxMessageViewHolder) holder).setOnItemActionListener(clickListener);
        // A click listener, not a checked-change one, so bindData's setChecked reports nothing.
        ((InboxMessageViewHolder) holder).checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the CheckBox has already toggled, so its isChecked() is
                // the new state.
                item.setChecked(((CheckBox) v).isChecked());
                onCheckedChangeListener.onCheckedChanged(item.getChecked(), holder.getAdapterPosition(), getCheckedMessages());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns the list size, which is 0 for an empty list.
        return inboxMessages.size() > 0 ? inboxMessages.size() : 0;
    }

}
