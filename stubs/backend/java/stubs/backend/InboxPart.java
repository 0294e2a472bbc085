package stubs.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The inbox, notifications and push settings of the backend stand-in (part H of the jobs). A brand's messages,
 * its answers to messages and tickets, notifications and the images the inbox shows are put in by the operator
 * calls; the replies and tickets that the app sends are stored, and every answer is read from what is held.
 *
 * <ul>
 * <li>{@code GET inboxGetList} (signed): a page of the user's messages and tickets, newest first, with the number
 * of pages ({@code maxDim}).</li>
 * <li>{@code GET inboxMessageDetail}, {@code GET inboxTicketDetail} (signed): a thread, its first entry and the
 * replies; reading it marks it read. {@code GET inboxMessageNotification} (signed): the same thread of a message
 * with its group and blacklist flag.</li>
 * <li>{@code POST inboxCreateMessageComment}, {@code POST inboxCreateTicketComment} (signed): the user's reply
 * added to a thread. {@code POST inboxCreateTicket} (signed): a new ticket, the user's text its first entry.</li>
 * <li>{@code GET inboxGetBrandImage}, {@code GET inboxGetUserImage}: the PNG put in under the name asked for.</li>
 * <li>{@code GET notificationsList} (signed): the user's notifications, newest first; unless {@code doNotUpdate},
 * they are read from then on.</li>
 * <li>{@code GET pushGetSettings}, {@code POST pushSettings} (signed): the user's four push flags, all on until
 * set.</li>
 * </ul>
 */
public final class InboxPart implements Part {

    /** Notification types of an answer in a ticket and in a message thread, as the app's list reads them. */
    public static final int TICKET_COMMENT = 5;
    public static final int MESSAGE_COMMENT = 6;

    private static final String[] PUSH_FLAGS = {"allowComment", "allowMessage", "allowWarranty", "allowFollower"};

    private final Backend backend;
    private final List<Conversation> threads = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> notifications = new HashMap<>();
    private final Map<String, Map<String, Object>> pushSettings = new HashMap<>();
    private final Map<String, byte[]> brandImages = new HashMap<>();
    private final Map<String, byte[]> userImages = new HashMap<>();
    private int lastThreadId;
    private int lastEntryId;

    /** A message of a brand or a ticket of the user, with its entries: the first one and the replies. */
    private static final class Conversation {
        final int id;
        final String userId;
        final boolean ticket;
        final Map<String, Object> fields = new LinkedHashMap<>();
        final List<Map<String, Object>> entries = new ArrayList<>();
        boolean read;

        Conversation(int id, String userId, boolean ticket) {
            this.id = id;
            this.userId = userId;
            this.ticket = ticket;
        }
    }

    InboxPart(Backend backend) {
        this.backend = backend;
    }

    /**
     * Puts a brand's message into a user's inbox, unread.
     *
     * @param type ADVERTISING, WARRANTY, or another type of the app's inbox
     * @param brand the brand, whose image {@code inboxGetBrandImage} serves
     * @param sender the name of the brand's writer, and the image name of the thread's entries
     * @return the message's id
     */
    public synchronized int addMessage(String userId, String type, String brand, String sender, String text) {
        Conversation thread = new Conversation(++lastThreadId, userId, false);
        thread.fields.put("type", type);
        thread.fields.put("brand", brand);
        thread.fields.put("name", sender);
        thread.fields.put("gruppo", brand);
        thread.fields.put("blacklist", false);
        threads.add(thread);
        addEntry(thread, text, sender + ".jpg", sender);
        return thread.id;
    }

    /**
     * The brand's answer in a message or ticket: added to its thread, which is unread again, and told to the user
     * by a notification that opens it.
     */
    public synchronized void answer(int threadId, String sender, String text) {
        Conversation thread = find(threadId);
        addEntry(thread, text, sender + ".jpg", sender);
        thread.read = false;
        addNotification(thread.userId, thread.ticket ? TICKET_COMMENT : MESSAGE_COMMENT, text,
                String.valueOf(thread.id), thread.userId);
    }

    /**
     * Puts a notification for a user, unread.
     *
     * @param contentId what it opens (a thread, route, post...), as its type says
     * @param ownerId the user whose content it is about
     */
    public synchronized void addNotification(String userId, int type, String text, String contentId, String ownerId) {
        Map<String, Object> notification = new LinkedHashMap<>();
        notification.put("type", type);
        notification.put("msg", text);
        notification.put("contentId", contentId);
        notification.put("userId", userId);
        notification.put("userStatusOwnerId", ownerId);
        notification.put("creationDate", String.valueOf(now()));
        notification.put("download", false);
        notifications.computeIfAbsent(userId, id -> new ArrayList<>()).add(0, notification);
    }

    /** Puts the PNG that {@code inboxGetBrandImage} serves for a brand. */
    public synchronized void putBrandImage(String brand, byte[] png) {
        brandImages.put(brand, png);
    }

    /** Puts the PNG that {@code inboxGetUserImage} serves under an image name (e.g. "Support.jpg"). */
    public synchronized void putUserImage(String name, byte[] png) {
        userImages.put(name, png);
    }

    /** @return the texts of a thread's entries, first to last */
    public synchronized List<String> texts(int threadId) {
        List<String> texts = new ArrayList<>();
        for (Map<String, Object> entry : find(threadId).entries) {
            texts.add((String) entry.get("message"));
        }
        return texts;
    }

    /** @return a user's tickets, each its fields (type, batterySerial, bikeId) and the id */
    public synchronized List<Map<String, Object>> tickets(String userId) {
        List<Map<String, Object>> tickets = new ArrayList<>();
        for (Conversation thread : threads) {
            if (thread.ticket && thread.userId.equals(userId)) {
                Map<String, Object> ticket = new LinkedHashMap<>(thread.fields);
                ticket.put("id", thread.id);
                tickets.add(ticket);
            }
        }
        return tickets;
    }

    /** @return how many of a user's messages and tickets have an entry not read yet */
    public synchronized int unreadInbox(String userId) {
        int unread = 0;
        for (Conversation thread : threads) {
            if (thread.userId.equals(userId) && !thread.read) {
                unread++;
            }
        }
        return unread;
    }

    /** @return how many of a user's notifications are not read yet */
    public synchronized int unreadNotifications(String userId) {
        int unread = 0;
        for (Map<String, Object> notification : notifications.getOrDefault(userId, List.of())) {
            if (Boolean.FALSE.equals(notification.get("download"))) {
                unread++;
            }
        }
        return unread;
    }

    /** @return a user's push flags as {@code pushGetSettings} answers them */
    public synchronized Map<String, Object> pushSettings(String userId) {
        return pushSettings.computeIfAbsent(userId, id -> {
            Map<String, Object> settings = new LinkedHashMap<>();
            for (String flag : PUSH_FLAGS) {
                settings.put(flag, true);
            }
            return settings;
        });
    }

    @Override
    public synchronized Backend.Reply handle(Backend.Request request) {
        Map<String, Object> params = request.params();
        switch (request.endpoint()) {
            case "inboxGetBrandImage":
                return image(brandImages, params);
            case "inboxGetUserImage":
                return image(userImages, params);
            case "inboxGetList":
            case "inboxMessageDetail":
            case "inboxTicketDetail":
            case "inboxMessageNotification":
            case "inboxCreateMessageComment":
            case "inboxCreateTicketComment":
            case "inboxCreateTicket":
            case "notificationsList":
            case "pushGetSettings":
            case "pushSettings":
                Backend.Account account = backend.signer(request);
                if (account == null) {
                    return new Backend.Reply(401, null);
                }
                String method = request.method();
                boolean get = "GET".equals(method);
                if (!get && !"POST".equals(method)) {
                    return new Backend.Reply(405, null);
                }
                return signed(request.endpoint(), get, account, params);
            default:
                return null;
        }
    }

    private Backend.Reply signed(String endpoint, boolean get, Backend.Account account, Map<String, Object> params) {
        String userId = account.userId;
        switch ((get ? "GET " : "POST ") + endpoint) {
            case "GET inboxGetList":
                return list(account, params);
            case "GET inboxMessageDetail":
            case "GET inboxTicketDetail":
            case "GET inboxMessageNotification": {
                Conversation thread = owned(userId, params.get("id"), endpoint.equals("inboxTicketDetail"));
                if (thread == null) {
                    return new Backend.Reply(404, null);
                }
                thread.read = true;
                if (!endpoint.equals("inboxMessageNotification")) {
                    return new Backend.Reply(200, thread.entries);
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("Message", thread.entries);
                answer.put("blacklist", thread.fields.get("blacklist"));
                answer.put("gruppo", thread.fields.get("gruppo"));
                return new Backend.Reply(200, answer);
            }
            case "POST inboxCreateMessageComment":
            case "POST inboxCreateTicketComment": {
                Conversation thread = owned(userId, params.get("id"), endpoint.equals("inboxCreateTicketComment"));
                String text = Backend.text(params.get("message"));
                if (thread == null || text == null) {
                    return new Backend.Reply(thread == null ? 404 : 400, null);
                }
                return new Backend.Reply(200, Map.of("id", addEntry(thread, text, userId + ".jpg", name(account))));
            }
            case "POST inboxCreateTicket":
                return createTicket(account, params.get("Ticket"));
            case "GET notificationsList":
                return notifications(userId, Boolean.parseBoolean(Backend.text(params.get("doNotUpdate"))));
            case "GET pushGetSettings":
                return new Backend.Reply(200, pushSettings(userId));
            case "POST pushSettings":
                for (String flag : PUSH_FLAGS) {
                    if (params.get(flag) != null) {
                        pushSettings(userId).put(flag, Boolean.parseBoolean(Backend.text(params.get(flag))));
                    }
                }
                return new Backend.Reply(200, pushSettings(userId));
            default:
                return new Backend.Reply(405, null);
        }
    }

    /** A page of the user's threads, newest first. */
    private Backend.Reply list(Backend.Account account, Map<String, Object> params) {
        int page;
        int size;
        try {
            page = Integer.parseInt(Backend.text(params.get("pageNumber")));
            size = Integer.parseInt(Backend.text(params.get("pageDim")));
        } catch (NumberFormatException e) {
            return new Backend.Reply(400, null);
        }
        if (page < 1 || size < 1) {
            return new Backend.Reply(400, null);
        }
        List<Map<String, Object>> all = new ArrayList<>();
        for (int i = threads.size() - 1; i >= 0; i--) {
            Conversation thread = threads.get(i);
            if (thread.userId.equals(account.userId)) {
                Map<String, Object> row = new LinkedHashMap<>(thread.fields);
                row.put("id", thread.id);
                row.put("message", thread.entries.get(0).get("message"));
                row.put("creationDate", thread.entries.get(0).get("creationDate"));
                all.add(row);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("listInbox", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
        answer.put("maxDim", Math.max(1, (all.size() + size - 1) / size));
        answer.put("ownerName", name(account));
        answer.put("ownerPicture", account.userId + ".jpg");
        return new Backend.Reply(200, answer);
    }

    @SuppressWarnings("unchecked")
    private Backend.Reply createTicket(Backend.Account account, Object value) {
        if (!(value instanceof Map) || Backend.text(((Map<String, Object>) value).get("message")) == null) {
            return new Backend.Reply(400, null);
        }
        Map<String, Object> sent = (Map<String, Object>) value;
        Conversation thread = new Conversation(++lastThreadId, account.userId, true);
        // a ticket sent with no type is a report of the "other" kind
        thread.fields.put("type", sent.get("type") == null ? "OTHER" : Backend.text(sent.get("type")));
        thread.fields.put("name", name(account));
        thread.fields.put("gruppo", "ticket");
        thread.fields.put("blacklist", false);
        thread.fields.put("batterySerial", Backend.text(sent.get("batterySerial")));
        thread.fields.put("bikeId", Backend.text(sent.get("bikeId")));
        thread.read = true;
        threads.add(thread);
        addEntry(thread, Backend.text(sent.get("message")), account.userId + ".jpg", name(account));
        return new Backend.Reply(200, Map.of("id", thread.id));
    }

    private Backend.Reply notifications(String userId, boolean doNotUpdate) {
        List<Map<String, Object>> held = notifications.getOrDefault(userId, List.of());
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map<String, Object> notification : held) {
            answer.add(new LinkedHashMap<>(notification));
            if (!doNotUpdate) {
                notification.put("download", true);
            }
        }
        return new Backend.Reply(200, answer);
    }

    private static Backend.Reply image(Map<String, byte[]> images, Map<String, Object> params) {
        byte[] png = images.get(Backend.text(params.get("image")));
        return png == null ? new Backend.Reply(404, null) : new Backend.Reply(200, png);
    }

    private int addEntry(Conversation thread, String text, String image, String sender) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", ++lastEntryId);
        entry.put("message", text);
        entry.put("creationDate", String.valueOf(now()));
        entry.put("userImage", image);
        entry.put("username", sender);
        thread.entries.add(entry);
        return lastEntryId;
    }

    /** The user's thread of the given kind with the id sent, or null. */
    private Conversation owned(String userId, Object id, boolean ticket) {
        for (Conversation thread : threads) {
            if (String.valueOf(thread.id).equals(Backend.text(id)) && thread.userId.equals(userId)
                    && thread.ticket == ticket) {
                return thread;
            }
        }
        return null;
    }

    private Conversation find(int threadId) {
        for (Conversation thread : threads) {
            if (thread.id == threadId) {
                return thread;
            }
        }
        throw new IllegalArgumentException("No thread " + threadId);
    }

    private static String name(Backend.Account account) {
        Object name = account.profile.get("firstname");
        return name == null ? account.userId : name.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
