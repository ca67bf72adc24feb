// Stand-in for the maker's library (com.sf.isort.support): the TCP link under every device client and server.
package com.sf.isort.support.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.sf.isort.support.event.Event;
import com.sf.isort.support.event.impl.ConnectedEvent;
import com.sf.isort.support.event.impl.StartedEvent;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.protocol.Message;
import com.sf.isort.support.session.AttributeKeys;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.session.SessionManager;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * A TCP link whose frames are JSON objects, one a line: the field "type" names the message class
 * (its simple name), the other fields are the message's fields. A client reconnects while its peer
 * is away; a server accepts its peers. Each connection is a {@link Session} registered in the
 * manager and announced with a {@link ConnectedEvent} whose source is the channel.
 */
public class LineLink<M extends Message> {
    private static final SerializeConfig FIELDS = new SerializeConfig(true);
    private static final long RECONNECT_MS = 3000;
    private static final String TYPE_KEY = "type";

    private final String name;
    private final String inPackage;
    private final Class<M> base;
    private final SessionManager manager;
    private final MessageListener<M> listener;
    private final EventListener<Event> eventListener;
    private final boolean sessionPerPeer;
    private NioEventLoopGroup group;
    private NioEventLoopGroup bossGroup;
    private Channel channel;
    private volatile boolean closed;

    /**
     * @param inPackage      package of the incoming message classes
     * @param sessionPerPeer a server with several peers names each session by its peer address
     */
    public LineLink(String name, String inPackage, Class<M> base, SessionManager manager,
                    MessageListener<M> listener, EventListener<Event> eventListener, boolean sessionPerPeer) {
        this.name = name;
        this.inPackage = inPackage;
        this.base = base;
        this.manager = manager;
        this.listener = listener;
        this.eventListener = eventListener;
        this.sessionPerPeer = sessionPerPeer;
    }

    public static String encode(Message msg) {
        JSONObject json = (JSONObject) JSON.toJSON(msg, FIELDS);
        JSONObject line = new JSONObject(true);
        line.put(TYPE_KEY, msg.getClass().getSimpleName());
        line.putAll(json);
        return line.toJSONString() + "\n";
    }

    public M decode(String line) throws ClassNotFoundException {
        JSONObject json = JSON.parseObject(line);
        Class<?> type = Class.forName(inPackage + "." + json.getString(TYPE_KEY));
        return base.cast(JSON.parseObject(line, type, Feature.SupportNonPublicField));
    }

    /**
     * Connects as a client and keeps reconnecting until {@link #close()}.
     */
    public synchronized void connect(String host, int port) {
        group = new NioEventLoopGroup(1);
        Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(initializer());
        doConnect(bootstrap, host, port);
    }

    private void doConnect(Bootstrap bootstrap, String host, int port) {
        if (closed) {
            return;
        }
        bootstrap.connect(host, port).addListener(f -> {
            if (f.isSuccess()) {
                Channel ch = ((io.netty.channel.ChannelFuture) f).channel();
                channel = ch;
                ch.closeFuture().addListener(c -> scheduleConnect(bootstrap, host, port));
            } else {
                scheduleConnect(bootstrap, host, port);
            }
        });
    }

    private void scheduleConnect(Bootstrap bootstrap, String host, int port) {
        if (!closed && !group.isShuttingDown()) {
            group.schedule(() -> doConnect(bootstrap, host, port), RECONNECT_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Listens on the port; fires a started event once bound, or a stopped one when the bind fails.
     */
    public synchronized void bind(int port) {
        bossGroup = new NioEventLoopGroup(1);
        group = new NioEventLoopGroup();
        try {
            channel = new ServerBootstrap().group(bossGroup, group).channel(NioServerSocketChannel.class)
                    .childHandler(initializer()).bind(port).sync().channel();
            fire(new StartedEvent(channel, true));
        } catch (Exception e) {
            LogFactory.otherLogger.error(name + " 端口" + port + "监听失败", e);
            fire(new StartedEvent(null, false));
        }
    }

    /**
     * Closes the link and frees its port before returning.
     */
    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (channel != null) {
            channel.close().syncUninterruptibly();
        }
        if (bossGroup != null) {
            bossGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
            fire(new StartedEvent(null, false));
        }
        if (group != null) {
            group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        }
    }

    private ChannelInitializer<SocketChannel> initializer() {
        return new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                ch.pipeline().addLast(new LineBasedFrameDecoder(1 << 20),
                        new StringDecoder(StandardCharsets.UTF_8),
                        new StringEncoder(StandardCharsets.UTF_8),
                        new Handler());
            }
        };
    }

    private void fire(Event event) {
        try {
            if (eventListener != null) {
                eventListener.handle(event);
            }
        } catch (Exception e) {
            LogFactory.otherLogger.error(name + " 事件处理异常", e);
        }
    }

    /**
     * Called for each decoded message; a link may act on it before the listener does.
     */
    protected void dispatch(M msg) {
        listener.handle(msg);
    }

    private class Handler extends SimpleChannelInboundHandler<String> {
        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            Channel ch = ctx.channel();
            Session session = new Session(sessionPerPeer ? ch.remoteAddress().toString() : name, ch);
            ch.attr(AttributeKeys.SESSION).set(session);
            manager.add(session);
            LogFactory.otherLogger.info("{} 已连接 {}", name, ch.remoteAddress());
            fire(new ConnectedEvent(ch, true));
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            Channel ch = ctx.channel();
            LogFactory.otherLogger.info("{} 已断开 {}", name, ch.remoteAddress());
            fire(new ConnectedEvent(ch, false));
            manager.remove(ch.attr(AttributeKeys.SESSION).get());
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String line) {
            if (line.trim().isEmpty()) {
                return;
            }
            try {
                dispatch(decode(line));
            } catch (Exception e) {
                LogFactory.otherLogger.error(name + " 消息处理异常: " + line, e);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            LogFactory.otherLogger.error(name + " 连接异常", cause);
            ctx.close();
        }
    }
}
