package stubs.backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The account endpoints beyond sign-in and registration (which {@link Backend} keeps): the check of an email or a
 * Facebook id and the code mailed to confirm an email, the Facebook sign-in, the forgotten password, the change of
 * password, the push token and the profile image.
 * <ul>
 * <li>{@code POST user_verify/EMAIL}: mails a new code to the email ({@link #mailedCode}); 412 when the email has
 * an account and the contact is not being updated. {@code POST user_verify/FACEBOOK_ID}: 404 when no account has
 * the Facebook id. Both answer an empty body when they succeed.</li>
 * <li>{@code POST user_verify_confirm}: {@code {"status": true}} when the code is the one last mailed to the
 * email.</li>
 * <li>{@code POST user_loginFb}: signs in the account of the Facebook id, or registers one with the profile
 * sent ({@code "exists": false}).</li>
 * <li>{@code GET userRequestPassword}: mails a link to reset the password ({@link #passwordMails}) and answers
 * {@code {"response": true}}; false for an unknown email.</li>
 * <li>{@code POST changePassword} (signed): sets the new password when the old one matches; 404 otherwise.</li>
 * <li>{@code POST pushSetToken}: keeps the device token of a user ({@link #pushTokens}).</li>
 * <li>{@code POST userSetImage} (signed, multipart: the image part and/or an {@code imageLink}): keeps the
 * user's image and answers its {@code url}; {@code DELETE userSetImage} (signed) removes it;
 * {@code POST loginSaveImage} keeps an image address in the profile.</li>
 * <li>{@code GET userGetImage?image=<userId>.jpg}: the image uploaded, 404 when there is none.</li>
 * </ul>
 */
public final class AccountPart implements Part {

    /** An answer with no body: the app's calls read a null payload as their success. */
    private static final byte[] NO_BODY = new byte[0];

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> passwordMails = new ArrayList<>();
    private final Map<String, List<String>> pushTokens = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> imageLinks = new HashMap<>();

    AccountPart(Backend backend) {
        this.backend = backend;
    }

    /** A user as the backend holds it (its profile and usage stats), null when unknown. */
    public Map<String, Object> user(String userId) {
        Backend.Account account = backend.account(userId);
        return account == null ? null : backend.userJson(account, true);
    }

    /** Whether the password (as the app sends it) is the one that signs the email's account in. */
    public boolean signsIn(String email, String password) {
        Backend.Account account = backend.accountByEmail(email);
        return account != null && password.equals(account.password);
    }

    /** Puts in a new privacy policy, which every user has to accept again. */
    public void publishPrivacyPolicy(String text) {
        backend.publishPrivacyPolicy(text);
    }

    /** Whether the user has accepted the privacy policy held now. */
    public boolean acceptedPrivacyPolicy(String userId) {
        return backend.account(userId).policyAccepted;
    }

    /** The code last mailed to an email to confirm it, as the user reads it in the mail; null when none. */
    public String mailedCode(String email) {
        return codes.get(email.toLowerCase(Locale.ROOT));
    }

    /** The emails that a link to reset the password was mailed to, in order. */
    public List<String> passwordMails() {
        return passwordMails;
    }

    /** The push tokens a user's devices have sent, in order. */
    public List<String> pushTokens(String userId) {
        return pushTokens.getOrDefault(userId, List.of());
    }

    /** The image bytes uploaded for a user (or fetched from the link given), null when none; other parts hand it out. */
    byte[] image(String userId) {
        return images.get(userId);
    }

    @Override
    public Backend.Reply handle(Backend.Request request) {
        String path = request.exchange().getRequestURI().getPath();
        String method = request.method();
        Map<String, Object> params = request.params();
        if (path.contains("/user_verify/") && "POST".equals(method)) {
            return verify(request.endpoint(), params);
        }
        switch (method + " " + request.endpoint()) {
            case "POST user_verify_confirm":
                String email = Backend.text(params.get("email"));
                String code = email == null ? null : codes.get(email.toLowerCase(Locale.ROOT));
                return new Backend.Reply(200, Map.of("status", code != null && code.equals(Backend.text(params.get("verificationCode")))));
            case "POST user_loginFb":
                return loginFacebook(params);
            case "GET userRequestPassword":
                Backend.Account known = backend.accountByEmail(Backend.text(params.get("email")));
                if (known != null) {
                    passwordMails.add(Backend.text(params.get("email")));
                }
                return new Backend.Reply(200, Map.of("response", known != null));
            case "POST pushSetToken":
                if (backend.account(Backend.text(params.get("userId"))) == null) {
                    return new Backend.Reply(404, null);
                }
                pushTokens.computeIfAbsent(Backend.text(params.get("userId")), id -> new ArrayList<>())
                        .add(Backend.text(params.get("deviceToken")));
                return new Backend.Reply(200, NO_BODY);
            case "GET userGetImage":
                String image = Backend.text(params.get("image"));
                byte[] bytes = image == null ? null : images.get(image.replaceAll("\\.[a-z]+$", ""));
                return bytes == null ? new Backend.Reply(404, null) : new Backend.Reply(200, bytes);
            case "POST loginSaveImage":
                if (backend.account(Backend.text(params.get("userId"))) == null) {
                    return new Backend.Reply(404, null);
                }
                imageLinks.put(Backend.text(params.get("userId")), Backend.text(params.get("image")));
                return new Backend.Reply(200, NO_BODY);
            case "POST changePassword":
            case "POST userSetImage":
            case "DELETE userSetImage":
                Backend.Account signer = backend.signer(request);
                return signer == null ? new Backend.Reply(401, null) : signed(request, signer);
            default:
                return null;
        }
    }

    private Backend.Reply verify(String type, Map<String, Object> params) {
        String value = Backend.text(params.get("fieldValue"));
        if (value == null) {
            return new Backend.Reply(400, null);
        }
        if ("FACEBOOK_ID".equals(type)) {
            return new Backend.Reply(accountByFacebookId(value) == null ? 404 : 200, NO_BODY);
        }
        if (!"EMAIL".equals(type)) {
            return new Backend.Reply(404, null);
        }
        if (backend.accountByEmail(value) != null && !Boolean.TRUE.equals(params.get("updateContact"))) {
            return new Backend.Reply(412, null);
        }
        codes.put(value.toLowerCase(Locale.ROOT), String.format("%06d", random.nextInt(1_000_000)));
        return new Backend.Reply(200, NO_BODY);
    }

    private Backend.Reply loginFacebook(Map<String, Object> params) {
        String fbId = Backend.text(params.get("fbId"));
        if (fbId == null) {
            return new Backend.Reply(400, null);
        }
        Backend.Account account = accountByFacebookId(fbId);
        boolean exists = account != null;
        if (!exists) {
            account = backend.newAccount(Backend.text(params.get("email")), null);
            account.policyAccepted = false;
            account.profile.put("fbId", fbId);
            String[][] fields = {{"name", "firstname"}, {"surname", "surname"}, {"email", "contactEmail"},
                    {"birthday", "birthday"}, {"gender", "gender"}, {"language", "language"}};
            for (String[] field : fields) {
                Object value = params.get(field[0]);
                if (value != null && !"".equals(value)) {
                    account.profile.put(field[1], value);
                }
            }
            if (params.get("profileImageUrl") != null) {
                imageLinks.put(account.userId, Backend.text(params.get("profileImageUrl")));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("apikey", account.apiKey);
        answer.put("exists", exists);
        answer.put("user", backend.userJson(account, false));
        return new Backend.Reply(200, answer);
    }

    private Backend.Reply signed(Backend.Request request, Backend.Account signer) {
        Map<String, Object> params = request.params();
        switch (request.method() + " " + request.endpoint()) {
            case "POST changePassword":
                if (signer != backend.accountByEmail(Backend.text(params.get("email")))
                        || !signer.password.equals(Backend.text(params.get("oldPwd")))) {
                    return new Backend.Reply(404, null);
                }
                signer.password = Backend.text(params.get("newPwd"));
                return new Backend.Reply(200, NO_BODY);
            case "POST userSetImage":
                Map<String, byte[]> form = form(request);
                if (form.get("image") != null) {
                    images.put(signer.userId, form.get("image"));
                } else if (form.get("imageLink") != null) { // an image elsewhere (Facebook's): fetched when it can be
                    String link = URLDecoder.decode(new String(form.get("imageLink"), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
                    imageLinks.put(signer.userId, link);
                    try (InputStream in = new URL(link).openStream()) {
                        images.put(signer.userId, in.readAllBytes());
                    } catch (IOException e) {
                        images.remove(signer.userId);
                    }
                } else {
                    return new Backend.Reply(400, null);
                }
                if (images.containsKey(signer.userId)) {
                    imageLinks.put(signer.userId, "http://127.0.0.1:" + backend.getPort() + request.exchange()
                            .getRequestURI().getPath().replace("userSetImage", "userGetImage") + "?image=" + signer.userId + ".jpg");
                }
                return new Backend.Reply(200, Map.of("url", imageLinks.get(signer.userId)));
            default: // DELETE userSetImage
                images.remove(signer.userId);
                imageLinks.remove(signer.userId);
                return new Backend.Reply(200, NO_BODY);
        }
    }

    /** The parts of a multipart form by name, each its bytes. */
    private static Map<String, byte[]> form(Backend.Request request) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = request.exchange().getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String body = new String(request.body(), StandardCharsets.ISO_8859_1); // one char a byte
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String content = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private Backend.Account accountByFacebookId(String fbId) {
        for (int id = 1; backend.account(String.valueOf(id)) != null; id++) {
            if (fbId.equals(backend.account(String.valueOf(id)).profile.get("fbId"))) {
                return backend.account(String.valueOf(id));
            }
        }
        return null;
    }
}
