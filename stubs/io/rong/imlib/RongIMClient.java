// Stand-in for the RongCloud IMLib client (io.rong.imlib.RongIMClient): conversations kept in memory.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    public static OnReceiveMessageListener listener;
    /** The connected user (the stand-in server hands out the user id as the token). */
    public final String userId;
    private final Map<String, List<Message>> conversations = new HashMap<>();

    public RongIMClient(String userId) {
        this.userId = userId;
    }

    /** The messages of one conversation, by its type and target, in the order they were sent. */
    public List<Message> messages(String type, String targetId) {
        String key = type.toUpperCase() + targetId;
        if (!conversations.containsKey(key)) {
            conversations.put(key, new ArrayList<Message>());
        }
        return conversations.get(key);
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        return conversations.remove(type + targetId) != null;
    }

    public enum ErrorCode {
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
