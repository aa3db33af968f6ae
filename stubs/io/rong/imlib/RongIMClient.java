// Stand-in for the RongCloud IMLib client (io.rong.imlib.RongIMClient): conversations kept in memory.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.HashSet;
import java.util.Set;

public class RongIMClient {

    public static OnReceiveMessageListener listener;
    public final Set<String> conversations = new HashSet<>();

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        return conversations.remove(type + targetId);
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
