package com.talnoria.esocialbike.mobileapp.account;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Facebook's part, which the host plays: its sign-in hands the callback that the app registered with the SDK the
 * result the SDK would (an access token of the person), and its Graph server answers the SDK's requests for the
 * person's profile ({@code /me}) with the profile given. The Graph server listens on this machine; the SDK's
 * {@code https://graph.*} addresses are led to it.
 */
final class FacebookOnTheHost {

    private static final String GRAPH = "facebook.graph.on.the.host";
    private static final Set<String> PERMISSIONS = Set.of("public_profile", "user_friends", "user_birthday", "email");

    /** The person's profile picture on Facebook: a PNG made for the test. */
    static final byte[] PICTURE = png();

    private final HttpServer graph;

    /** Starts the Graph server, answering {@code /me} with the profile (a JSON object). */
    FacebookOnTheHost(String profile) throws IOException {
        graph = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        graph.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean me = path.endsWith("/me");
            byte[] body = path.endsWith("/picture.png") ? PICTURE : (me ? profile : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", body == PICTURE ? "image/png" : "application/json");
            exchange.sendResponseHeaders(me || body == PICTURE ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        graph.start();
        System.setProperty(GRAPH, "http://127.0.0.1:" + graph.getAddress().getPort());
        synchronized (System.class) {
            if (System.getProperty(GRAPH + ".led") == null) { // once a JVM, whatever test comes first
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        if (!url.getHost().startsWith("graph.")) {
                            throw new IOException("No network: " + url.getHost());
                        }
                        URLConnection connection = new URL(System.getProperty(GRAPH) + url.getFile()).openConnection();
                        connection.setDoOutput(true); // the SDK opens the body of its GET requests too
                        return connection;
                    }
                } : null);
                System.setProperty(GRAPH + ".led", "true");
            }
        }
    }

    void stop() {
        graph.stop(0);
    }

    /**
     * The person signs in on Facebook's page: the SDK sets the access token and hands the app's registered
     * sign-in callback the result.
     */
    @SuppressWarnings("unchecked")
    static void signIn(CallbackManager callbacks, String facebookUserId) throws Exception {
        AccessToken token = new AccessToken("token-" + facebookUserId, FacebookSdk.getApplicationId(), facebookUserId,
                PERMISSIONS, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        Field registered = callbacks.getClass().getDeclaredField("callbacks");
        registered.setAccessible(true);
        Object login = ((Map<Integer, Object>) registered.get(callbacks)).get(64206); // the SDK's login request code
        Field callback = login.getClass().getDeclaredField("val$callback");
        callback.setAccessible(true);
        ((FacebookCallback<LoginResult>) callback.get(login)).onSuccess(new LoginResult(token, PERMISSIONS, Set.of()));
    }

    private static byte[] png() {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 2, 0x3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static String profile(String id, String firstName, String lastName, String email, String birthday) {
        return "{\"id\":\"" + id + "\",\"first_name\":\"" + firstName + "\",\"last_name\":\"" + lastName
                + "\",\"email\":\"" + email + "\",\"birthday\":\"" + birthday
                + "\",\"picture\":{\"data\":{\"url\":\"https://graph.facebook.com/" + id + "/picture.png\"}}}";
    }
}
