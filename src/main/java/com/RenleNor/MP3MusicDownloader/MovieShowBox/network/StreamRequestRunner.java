/*
 * Runs GET requests on a shared OkHttp client and posts each result to the main looper through
 * deliver. Every request leaves a token in pending: the Call, or a plain Object when the URL is
 * rejected. deliver calls back only if it can still remove that token, so cancel, by clearing
 * pending, silences any result still to come. Failures and unsuccessful statuses arrive as an
 * empty string.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.network;

import android.content.Context;
import android.os.Handler;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches movie API addresses off the UI thread and hands each body to its callback on the UI
 * thread. cancel() drops every request still running: their callbacks are never called.
 */
public class StreamRequestRunner {
    /**
     * One client for all runners, so its connections and threads are shared; both timeouts are 30
     * seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final Handler handler;
    /**
     * Touched from the calling thread and from the main thread, so every access is synchronized on
     * the list itself.
     */
    private final ArrayList<Object> pending = new ArrayList<Object>();

    public StreamRequestRunner(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void execute(String url, final ResponseCallback callback) {
        AppLog.log("StreamRequestRunner", "GET " + url);
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // not an http(s) address, for example when the config gave no API address
            Object token = new Object();
            synchronized (pending) {
                // The token still goes through pending, so a cancel that comes before the posted
                // runnable also drops this empty result.
                pending.add(token);
            }
            deliver(token, callback, "");
            return;
        }
        final Call call = client.newCall(request);
        synchronized (pending) {
            pending.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(call, callback, "");
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                String body = "";
                try {
                    if (response.isSuccessful()) {
                        // A non-successful status leaves body empty, the same as a failure; the
                        // body is read whole into memory here, off the main thread.
                        body = response.body().string();
                    }
                } catch (IOException e) {
                    body = "";
                } finally {
                    // Closing in finally frees the connection even when reading the body fails.
                    response.close();
                }
                deliver(call, callback, body);
            }
        });
    }

    private void deliver(final Object call, final ResponseCallback callback, final String body) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // remove both checks and consumes the token, so each callback runs at most once,
                // and not at all after cancel.
                synchronized (pending) {
                    // a cancelled request was taken out of pending
                    if (!pending.remove(call)) {
                        return;
                    }
                }
                callback.onResult(body);
            }
        });
    }

    public void cancel() {
        synchronized (pending) {
            for (Object call : pending) {
                // Plain Object tokens have no network call to stop; clearing them below is enough.
                if (call instanceof Call) {
                    ((Call) call).cancel();
                }
            }
            pending.clear();
        }
    }
}
