/*
 * Binds one inbox row: the message title, the date from the item's time, and a checkbox that
 * mirrors the item's checked flag. Checkbox changes and row taps are forwarded to listeners
 * supplied through the two setters, together with the holder's current adapter position. Both
 * listeners must be set before the user touches the row, because the handlers call them without a
 * null check.
 */
package com.selrifen.v5.viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.model.InboxMessage;
import com.selrifen.v5.widget.OnCheckedChangeListener;
import com.selrifen.v5.widget.OnItemActionListener;

import java.text.SimpleDateFormat;

public class InboxMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView tvTitleMessage;
    private TextView tvTimeMessage;
    private CheckBox checkbox;
    private Context mContext;

    private OnItemActionListener clickListener;
    private OnCheckedChangeListener onCheckedChangeListener;


    /**
     * The holder registers itself as the whole row's click handler, so any tap outside the
     * checkbox reaches onClick.
     */
    public InboxMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        ButterKnife.bind(this, itemView);
        tvTitleMessage = ButterKnife.findById(itemView, R.id.tvTitleMessage);
        tvTimeMessage = ButterKnife.findById(itemView, R.id.tvTimeMessage);
        checkbox = ButterKnife.findById(itemView, R.id.checkbox);
    }

    public void bindData(final InboxMessage item, Context context) {
        this.mContext = context;
        tvTitleMessage.setText(item.getTitle());
        // getTime is Unix seconds, and format reads a Number as milliseconds since the epoch.
        // Non-numeric text throws NumberFormatException.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        // SimpleDateFormat uses the device's default time zone, so the same seconds value can show
        // as a different day on devices in different zones.
        String dateStr = sdf.format(Long.parseLong(item.getTime()) * 1000L);
        tvTimeMessage.setText(dateStr);

        // A recycled row still holds the previous item's listener, so it is removed before
        // setChecked.
        checkbox.setOnCheckedChangeListener(null);
        if (item.getChecked()) {
            checkbox.setChecked(true);
        } else {
            checkbox.setChecked(false);
        }
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed or re-laid out, so receivers should not use it as an index blindly.
                onCheckedChangeListener.onCheckedChanged(compoundButton, checked, getAdapterPosition(), item);
            }
        });
    }

    public void setOnItemActionListener(OnItemActionListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void onClick(View v) {
        this.clickListener.onItemClicked(getAdapterPosition(), v);
    }
}
