package com.RenleNor.MP3MusicDownloader.chat.view.conversation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.chat.callback.ChatCallbacks;
import com.RenleNor.MP3MusicDownloader.chat.config.MediaUrls;
import com.RenleNor.MP3MusicDownloader.chat.manager.ChatManager;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conversation with the stranger, as ChatManager keeps it: text and picture messages both
 * ways, with "Read" under the own messages the stranger has seen. Sending, typing, reading and
 * leaving go through the host's ChatCallbacks.
 */
public class ConversationFragment extends Fragment {
    static final int REQUEST_PICTURE = 7;

    private ChatCallbacks callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MessageAdapter adapter;
    private EditText messageInput;

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public static ConversationFragment newInstance(boolean liveCamEnabled, boolean screenshotsAllowed) {
        return new ConversationFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChatCallbacks) {
            callbacks = (ChatCallbacks) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ChatCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        adapter = new MessageAdapter();
        ((ListView) view.findViewById(R.id.lv_messages)).setAdapter(adapter);
        messageInput = (EditText) view.findViewById(R.id.et_message);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && callbacks != null) {
                    callbacks.onTypingStarted();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageInput.getText().toString().trim();
                if (!text.isEmpty()) {
                    send(ChatManager.TYPE_TEXT, text, null);
                    messageInput.setText("");
                }
            }
        });
        view.findViewById(R.id.btn_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICTURE);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            new UploadTask(getActivity().getApplicationContext()).execute(data.getData());
        }
    }

    /** A message from the stranger, as the server relayed it; called on the socket's thread. */
    public void onMessageReceived(String json) {
        try {
            JSONObject message = new JSONObject(json);
            ChatManager.getInstance(getActivity()).add(new ChatManager.Message(message.getString("id"), false,
                    message.optInt("type", ChatManager.TYPE_TEXT), message.getString("text"), null));
            mainHandler.post(refreshRunnable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** A read receipt for one of the own messages; called on the socket's thread. */
    public void onStatusReceived(String json) {
        try {
            if (ChatManager.getInstance(getActivity()).markRead(new JSONObject(json).getString("id"))) {
                mainHandler.post(refreshRunnable);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Asks whether to go on to the next stranger or to leave the chat. */
    public void showLeaveDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.chat_leave_question)
                .setPositiveButton(R.string.chat_next, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callbacks != null) {
                            callbacks.onNextRequested();
                        }
                    }
                })
                .setNegativeButton(R.string.chat_leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callbacks != null) {
                            callbacks.onLeaveRequested();
                        }
                    }
                })
                .setNeutralButton(android.R.string.cancel, null)
                .show();
    }

    private void send(int type, String text, String localPath) {
        String id = UUID.randomUUID().toString();
        try {
            JSONObject message = new JSONObject().put("id", id).put("type", type).put("text", text);
            ChatManager.getInstance(getActivity()).add(new ChatManager.Message(id, true, type, text, localPath));
            if (callbacks != null) {
                callbacks.onChatMessage(message);
            }
            refresh();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Shows the conversation and, while this screen is in front, reports the stranger's messages as read. */
    private void refresh() {
        if (adapter == null || getView() == null) {
            return;
        }
        adapter.messages = ChatManager.getInstance(getActivity()).getMessages();
        adapter.notifyDataSetChanged();
        if (isResumed() && callbacks != null) {
            for (String id : ChatManager.getInstance(getActivity()).takeUnreadFromStranger()) {
                callbacks.onRead(id);
            }
        }
    }

    /** Copies the picked picture to the cache, uploads it and gives the name the server stored it under. */
    private class UploadTask extends AsyncTask<Uri, Void, String> {
        private final Context context;
        private File file;

        UploadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Uri... uris) {
            try {
                file = new File(context.getCacheDir(), "chat-" + UUID.randomUUID() + ".img");
                try (InputStream in = context.getContentResolver().openInputStream(uris[0]);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                String type = context.getContentResolver().getType(uris[0]);
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS).build();
                Request request = new Request.Builder().url(MediaUrls.uploadUrl)
                        .post(RequestBody.create(MediaType.parse(type != null ? type : "image/*"), file)).build();
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    return null;
                }
                JSONObject reply = new JSONObject(response.body().string());
                return "success".equals(reply.optString("status")) ? reply.getString("name") : null;
            } catch (IOException | JSONException | RuntimeException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String name) {
            if (name == null) {
                Toast.makeText(context, R.string.chat_picture_failed, Toast.LENGTH_SHORT).show();
            } else if (isAdded()) {
                send(ChatManager.TYPE_PICTURE, name, file.getAbsolutePath());
            }
        }
    }

    private class MessageAdapter extends BaseAdapter {
        List<ChatManager.Message> messages = new ArrayList<>();

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public ChatManager.Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
            final ChatManager.Message message = getItem(position);
            ((LinearLayout) row).setGravity(message.mine ? Gravity.END : Gravity.START);
            TextView text = (TextView) row.findViewById(R.id.tv_message_text);
            ImageView picture = (ImageView) row.findViewById(R.id.iv_message_picture);
            TextView status = (TextView) row.findViewById(R.id.tv_message_status);
            text.setBackgroundResource(message.mine ? R.color.chat_mine : R.color.chat_stranger);
            if (message.type == ChatManager.TYPE_PICTURE) {
                text.setVisibility(View.GONE);
                picture.setVisibility(View.VISIBLE);
                if (message.localPath != null) {
                    Glide.with(ConversationFragment.this).load(new File(message.localPath))
                            .placeholder(R.drawable.placehoder).into(picture);
                } else {
                    Glide.with(ConversationFragment.this).load(MediaUrls.imageBaseUrl + message.text)
                            .placeholder(R.drawable.placehoder).into(picture);
                }
                picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean fromLocal = message.localPath != null;
                        FullScreenImageFragment.newInstance(fromLocal ? message.localPath : message.text, fromLocal)
                                .show(getFragmentManager(), "full_screen_image");
                    }
                });
            } else {
                picture.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                text.setText(message.text);
            }
            status.setVisibility(message.mine ? View.VISIBLE : View.GONE);
            status.setText(message.read ? R.string.chat_read : R.string.chat_sent);
            return row;
        }
    }
}
