// Stand-in for the stranger chat's server at chat-server.example:4000 (127.0.0.1, over HTTPS with
// the stand-ins' key, see StandInServers): the login
// (POST /api/auth/login, form android_id, hands out a token), the topic list (GET /api/topics,
// stubs/data/chat-topics.json), picture uploads (POST /api/upload) served under /uploads/, and a
// socket.io server (netty-socketio, Engine.IO v3 as socket.io-client 1.0.x speaks) that checks
// the token on "authenticate", pairs two clients that sent "start", relays "chat message" and
// "typing", answers "read" with a "receipt" to the partner, and tells the partner "left" on
// "next", "leave" or disconnect. The HTTP paths share the port: netty-socketio passes requests
// outside /socket.io to a handler added before its wrong-URL blocker.
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.util.ReferenceCountUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ChatServer {
    private static final Object lock = new Object();
    private static final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<UUID> authenticated = new HashSet<>();
    private static final Map<UUID, SocketIOClient> partners = new HashMap<>();
    private static final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private static final Map<String, String> uploadTypes = Collections.synchronizedMap(new HashMap<String, String>());
    private static SocketIOClient waiting;
    private static SocketIOServer server;

    private ChatServer() {
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(4000);
        try {
            config.setKeyStore(new java.io.ByteArrayInputStream(Files.readAllBytes(StandInServers.KEYSTORE.toPath())));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStorePassword(StandInServers.PASSWORD);
        config.getSocketConfig().setReuseAddress(true); // a run just before may leave port 4000 in TIME_WAIT
        config.setAllowCustomRequests(true);
        config.setMaxHttpContentLength(8 * 1024 * 1024);
        server = new SocketIOServer(config);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(WRONG_URL_HANDLER, "chatHttp", new HttpApi());
            }
        });
        server.addEventListener("authenticate", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                if (data.get("token") != null && tokens.contains(data.get("token").toString())) {
                    synchronized (lock) {
                        authenticated.add(client.getSessionId());
                    }
                    client.sendEvent("state", status("connected"));
                } else {
                    client.sendEvent("unauthorized", Collections.singletonMap("message", "invalid token"));
                    client.disconnect();
                }
            }
        });
        server.addEventListener("start", Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ack) {
                search(client);
            }
        });
        server.addEventListener("next", Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ack) {
                leave(client);
                search(client);
            }
        });
        server.addEventListener("leave", Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ack) {
                leave(client);
            }
        });
        server.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                leave(client);
                synchronized (lock) {
                    authenticated.remove(client.getSessionId());
                }
            }
        });
        relay("chat message");
        relay("typing");
        server.addEventListener("read", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String id, AckRequest ack) {
                SocketIOClient partner = partner(client);
                if (partner != null) {
                    partner.sendEvent("receipt", Collections.singletonMap("id", id));
                }
            }
        });
        server.start();
    }

    /** Disconnects every client and forgets the pairs, so that one test's clients meet no other's. */
    public static void disconnectAll() {
        for (SocketIOClient client : server.getAllClients()) {
            client.disconnect();
        }
        synchronized (lock) {
            partners.clear();
            waiting = null;
        }
    }

    private static Map<String, Object> status(String status) {
        return Collections.<String, Object>singletonMap("status", status);
    }

    private static void relay(final String event) {
        server.addEventListener(event, Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ack) {
                SocketIOClient partner = partner(client);
                if (partner != null) {
                    partner.sendEvent(event, data);
                }
            }
        });
    }

    private static SocketIOClient partner(SocketIOClient client) {
        synchronized (lock) {
            return partners.get(client.getSessionId());
        }
    }

    /** Pairs the client with the one waiting, or makes it the one waiting. */
    private static void search(SocketIOClient client) {
        SocketIOClient other;
        synchronized (lock) {
            if (!authenticated.contains(client.getSessionId()) || partners.containsKey(client.getSessionId())) {
                return;
            }
            other = waiting;
            if (other == null || other == client || !other.isChannelOpen()) {
                waiting = client;
                return;
            }
            waiting = null;
            partners.put(client.getSessionId(), other);
            partners.put(other.getSessionId(), client);
        }
        other.sendEvent("state", status("joined"));
        client.sendEvent("state", status("joined"));
    }

    /** Ends the client's pair, telling the partner it was left, and takes it off the waiting place. */
    private static void leave(SocketIOClient client) {
        SocketIOClient partner;
        synchronized (lock) {
            if (waiting == client) {
                waiting = null;
            }
            partner = partners.remove(client.getSessionId());
            if (partner != null) {
                partners.remove(partner.getSessionId());
            }
        }
        if (partner != null) {
            partner.sendEvent("state", status("left"));
        }
    }

    /** The plain HTTP paths on the socket.io port. */
    static final class HttpApi extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (!(msg instanceof FullHttpRequest)) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest request = (FullHttpRequest) msg;
            try {
                String path = new QueryStringDecoder(request.uri()).path();
                byte[] body = ByteBufUtil.getBytes(request.content());
                if (request.method() == HttpMethod.POST && path.equals("/api/auth/login")) {
                    List<String> ids = new QueryStringDecoder(new String(body, StandardCharsets.UTF_8), false)
                            .parameters().get("android_id");
                    if (ids == null || ids.get(0).isEmpty()) {
                        json(ctx, "{\"status\":\"failed\"}");
                    } else {
                        String token = UUID.randomUUID().toString();
                        tokens.add(token);
                        json(ctx, "{\"status\":\"success\",\"token\":\"" + token + "\"}");
                    }
                } else if (request.method() == HttpMethod.GET && path.equals("/api/topics")) {
                    reply(ctx, HttpResponseStatus.OK, "application/json",
                            Files.readAllBytes(new File(StandInServers.DATA, "chat-topics.json").toPath()));
                } else if (request.method() == HttpMethod.POST && path.equals("/api/upload") && body.length > 0) {
                    String name = UUID.randomUUID().toString();
                    String type = request.headers().get(HttpHeaderNames.CONTENT_TYPE);
                    uploads.put(name, body);
                    uploadTypes.put(name, type != null ? type : "application/octet-stream");
                    json(ctx, "{\"status\":\"success\",\"name\":\"" + name + "\"}");
                } else if (request.method() == HttpMethod.GET && path.startsWith("/uploads/")
                        && uploads.containsKey(path.substring(9))) {
                    String name = path.substring(9);
                    reply(ctx, HttpResponseStatus.OK, uploadTypes.get(name), uploads.get(name));
                } else {
                    reply(ctx, HttpResponseStatus.NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                reply(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                ReferenceCountUtil.release(request);
            }
        }

        private static void json(ChannelHandlerContext ctx, String body) {
            reply(ctx, HttpResponseStatus.OK, "application/json", body.getBytes(StandardCharsets.UTF_8));
        }

        private static void reply(ChannelHandlerContext ctx, HttpResponseStatus status, String type, byte[] body) {
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(body));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
            response.headers().set(HttpHeaderNames.CONTENT_LENGTH, body.length);
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }
}
