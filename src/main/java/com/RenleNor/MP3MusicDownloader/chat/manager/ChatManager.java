package com.RenleNor.MP3MusicDownloader.chat.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current conversation: the messages sent and received since the stranger joined.
 * Messages arrive on the socket's thread and are shown on the main thread, so every access is
 * synchronized.
 */
public class ChatManager {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PICTURE = 1;

    private static ChatManager instance;
    private final List<Message> messages = new ArrayList<>();

    public static synchronized ChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    public synchronized void clear() {
        messages.clear();
    }

    public synchronized void add(Message message) {
        messages.add(message);
    }

    /** A copy of the messages, oldest first. */
    public synchronized List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    /** Marks the own message with this id as read by the stranger. */
    public synchronized boolean markRead(String id) {
        for (Message message : messages) {
            if (message.mine && message.id.equals(id)) {
                message.read = true;
                return true;
            }
        }
        return false;
    }

    /** The stranger's messages not yet reported as read; they are marked reported. */
    public synchronized List<String> takeUnreadFromStranger() {
        List<String> ids = new ArrayList<>();
        for (Message message : messages) {
            if (!message.mine && !message.read) {
                message.read = true;
                ids.add(message.id);
            }
        }
        return ids;
    }

    public static class Message {
        public final String id;
        public final boolean mine;
        public final int type;
        /** The text, or for a picture the name it has on the server. */
        public final String text;
        /** For a picture this device sent: the file it was uploaded from. */
        public final String localPath;
        public boolean read;

        public Message(String id, boolean mine, int type, String text, String localPath) {
            this.id = id;
            this.mine = mine;
            this.type = type;
            this.text = text;
            this.localPath = localPath;
        }
    }
}
