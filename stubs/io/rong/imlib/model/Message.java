// Stand-in for the RongCloud message model (io.rong.imlib.model.Message): a text and who sent it.
package io.rong.imlib.model;

public class Message {

    private final String senderUserId;
    private final String content;

    public Message(String senderUserId, String content) {
        this.senderUserId = senderUserId;
        this.content = content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getContent() {
        return content;
    }
}
