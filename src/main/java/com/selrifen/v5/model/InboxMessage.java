/*
 * Holds one inbox message and passes it between Android components as a Parcelable. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them: four strings, then
 * three booleans as one byte each. Only is_read and checked can change after creation, through
 * their setters.
 */
package com.selrifen.v5.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One inbox message, read by Gson from the inbox list's total_inbox. time is Unix seconds.
 * checked is the list's own tick state.
 */
public class InboxMessage implements Parcelable {

    private String id;
    private String title;
    private String body;
    private String time;
    /**
     * The field names match the server's JSON keys, which Gson maps by field name.
     */
    private boolean is_read;
    private boolean is_highlight;
    private boolean checked;

    public InboxMessage() {
    }

    protected InboxMessage(Parcel in) {
        id = in.readString();
        title = in.readString();
        body = in.readString();
        time = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 0 or 1.
        is_read = in.readByte() != 0;
        is_highlight = in.readByte() != 0;
        checked = in.readByte() != 0;
    }

    /**
     * Parcelable needs this; the system uses it to rebuild single messages and arrays of them from
     * a parcel.
     */
    public static final Creator<InboxMessage> CREATOR = new Creator<InboxMessage>() {
        @Override
        public InboxMessage createFromParcel(Parcel in) {
            return new InboxMessage(in);
        }

        @Override
        public InboxMessage[] newArray(int size) {
            return new InboxMessage[size];
        }
    };

    /**
     * Zero, since the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(time);
        dest.writeByte((byte) (is_read ? 1 : 0));
        dest.writeByte((byte) (is_highlight ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getTime() {
        return time;
    }

    public boolean getIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public boolean getIs_highlight() {
        return is_highlight;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
