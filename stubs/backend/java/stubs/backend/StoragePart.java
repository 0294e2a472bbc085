package stubs.backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The picture uploads of the backend stand-in: {@code GET picS3Token} (signed) hands out upload credentials, new
 * file names and the folder to put them in, and the S3 stand-in's requests reach {@code /s3/<bucket>/<key>} here
 * (the S3 client's endpoint, system property {@code com.amazonaws.services.s3.endpoint}, points at it): a PUT with
 * an issued session token stores the bytes, a GET answers them. Other parts read what was uploaded.
 */
public final class StoragePart implements Part {

    /** The bucket the credentials are for. */
    static final String BUCKET = "esocialbike-pictures";

    private final Backend backend;
    private final Set<String> sessionTokens = new HashSet<>();
    private final Map<String, byte[]> objects = new LinkedHashMap<>();

    StoragePart(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Backend.Reply handle(Backend.Request request) {
        String path = request.exchange().getRequestURI().getRawPath();
        if (path.startsWith("/s3/" + BUCKET + "/")) {
            String key = path.substring(("/s3/" + BUCKET + "/").length());
            return object(request, key);
        }
        if (!"picS3Token".equals(request.endpoint())) {
            return null;
        }
        Backend.Account account = backend.signer(request);
        if (account == null) {
            return new Backend.Reply(401, null);
        }
        int count = Integer.parseInt(Backend.text(request.params().getOrDefault("num", "1")));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ids.add(UUID.randomUUID().toString());
        }
        String token = UUID.randomUUID().toString();
        sessionTokens.add(token);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("accessKeyId", "AK" + account.userId);
        answer.put("secretAccessKey", UUID.randomUUID().toString());
        answer.put("sessionToken", token);
        answer.put("bucketName", BUCKET);
        answer.put("baseUploadFolder", "users/" + account.userId);
        answer.put("ids", ids);
        return new Backend.Reply(200, answer);
    }

    private Backend.Reply object(Backend.Request request, String key) {
        switch (request.method()) {
            case "PUT":
                if (!sessionTokens.contains(request.exchange().getRequestHeaders().getFirst("x-amz-security-token"))) {
                    return new Backend.Reply(403, null);
                }
                objects.put(key, request.body());
                return new Backend.Reply(200, null);
            case "GET":
                byte[] bytes = objects.get(key);
                return bytes == null ? new Backend.Reply(404, null) : new Backend.Reply(200, bytes);
            default:
                return new Backend.Reply(405, null);
        }
    }

    /**
     * @param id a file name that {@code picS3Token} handed out
     * @return the key the picture of that name was uploaded under (folder, name, extension), null if none was
     */
    public String keyOf(String id) {
        for (String key : objects.keySet()) {
            if (key.substring(key.lastIndexOf('/') + 1).startsWith(id + ".")) {
                return key;
            }
        }
        return null;
    }

    /** Stores an object that another part was sent, for the app to load from {@link #url(String)}. */
    void put(String key, byte[] bytes) {
        objects.put(key, bytes);
    }

    /**
     * @param key an uploaded object's key
     * @return its bytes, null if nothing was uploaded under it
     */
    public byte[] object(String key) {
        return objects.get(key);
    }

    /**
     * @param key an uploaded object's key
     * @return the address at which the app loads it from this backend
     */
    public String url(String key) {
        return "http://127.0.0.1:" + backend.getPort() + "/s3/" + BUCKET + "/" + key;
    }
}
