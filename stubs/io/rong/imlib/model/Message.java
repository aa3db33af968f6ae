// Stand-in for the RongCloud message model (io.rong.imlib.model.Message).
package io.rong.imlib.model;

public class Message {

    private String senderUserId;

    public String getSenderUserId() {
        return senderUserId;
    }
}
