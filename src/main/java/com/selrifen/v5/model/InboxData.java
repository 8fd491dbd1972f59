/*
 * Holds an unread count and a list of inbox messages through plain getters and setters; the two
 * values are stored independently, and the setter keeps the given list by reference.
 */
package com.selrifen.v5.model;

import java.util.ArrayList;

public class InboxData {

    private int total_unread;
    private ArrayList<InboxMessage> total_inbox;

    public int getTotal_unread() {
        return total_unread;
    }

    public void setTotal_unread(int total_unread) {
        this.total_unread = total_unread;
    }

    public ArrayList<InboxMessage> getTotal_inbox() {
        return total_inbox;
    }

    public void setTotal_inbox(ArrayList<InboxMessage> total_inbox) {
        this.total_inbox = total_inbox;
    }
}
