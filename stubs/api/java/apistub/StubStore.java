package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend data (the backend is not here): the in-memory users, babies,
 * records, to-dos and their change logs that ApiStub serves, with the rules the answers follow.
 */
final class StubStore {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** CreateRecordActivity's record names, tid 1 to 13, and the to-do's (14). */
    static final String[] KIND_NAMES = {"哺乳记录", "喂母乳记录", "配方奶记录", "辅食记录", "睡眠记录",
            "臭臭记录", "换尿布", "身高", "体重", "头围", "不舒服症状", "体温", "药品记录", "待办"};

    /** The record fields a request may carry into data_info. */
    static final String[] DATA_FIELDS = {"name", "dosage", "amount", "behavior", "start_time", "end_time"};

    static final class User {
        int id;
        String mobile;
        String openid;
        String wechat;
        String name;
        String avatar = "";
        String role = "";
        String createdAt;
        String updatedAt;
        int babyId;
    }

    static final class Baby {
        int id;
        String name;
        String birthday;
        String gender;
        String role;
    }

    static final class Event {
        int id;
        int babyId;
        int userId;
        int tid;
        String eventTime;
        String description = "";
        JsonArray roles = new JsonArray();
        JsonObject data = new JsonObject();
        String title;
        int isDone;
        List<SubTask> subtasks = new ArrayList<>();
        List<String[]> ops = new ArrayList<>();

        LocalDate day() {
            return LocalDate.parse(eventTime.substring(0, 10));
        }

        /** One point for a record, and for a to-do once it is done. */
        int points() {
            return tid == 14 ? isDone : 1;
        }
    }

    static final class SubTask {
        int id;
        int babyId;
        int userId;
        int isDone;
        String title;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Baby> babies = new LinkedHashMap<>();
    final Map<Integer, Event> events = new LinkedHashMap<>();
    private int nextId = 1;

    int newId() {
        return nextId++;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    User userByOpenid(String openid) {
        for (User user : users.values()) {
            if (openid.equals(user.openid)) {
                return user;
            }
        }
        return null;
    }

    User newUser() {
        User user = new User();
        user.id = newId();
        user.createdAt = now();
        user.updatedAt = user.createdAt;
        users.put(user.id, user);
        return user;
    }

    /** The name the change log gives the user: the role's word, else the user's name. */
    static String who(User user) {
        if ("father".equals(user.role)) {
            return "爸爸";
        }
        return "mother".equals(user.role) ? "妈妈" : user.name;
    }

    /** Times come as "yyyy.MM.dd HH:mm" or "yyyy-MM-dd HH:mm"; kept as "yyyy-MM-dd HH:mm:ss". */
    static String normalizeTime(String time) {
        String t = time.trim().replace('.', '-');
        if (t.length() == 10) {
            t += " 00:00";
        }
        return t.length() == 16 ? t + ":00" : t;
    }

    /** Copies the fields a record or to-do request carries. */
    void apply(Event event, JsonObject body, User user) {
        if (body.has("tid")) {
            event.tid = body.get("tid").getAsInt();
        }
        if (body.has("event_time")) {
            event.eventTime = normalizeTime(body.get("event_time").getAsString());
        }
        if (body.has("description")) {
            event.description = body.get("description").getAsString();
        }
        if (body.has("roles") && body.get("roles").isJsonArray()) {
            event.roles = body.getAsJsonArray("roles");
        }
        for (String field : DATA_FIELDS) {
            if (body.has(field)) {
                event.data.add(field, body.get(field));
            }
        }
        // Record times are kept in the same form as event_time.
        for (String field : new String[]{"start_time", "end_time"}) {
            if (body.has(field)) {
                event.data.addProperty(field, normalizeTime(body.get(field).getAsString()));
            }
        }
        if (body.has("title")) {
            event.title = body.get("title").getAsString();
        }
        if (body.has("subtasks")) {
            setSubtasks(event, body.getAsJsonArray("subtasks"), user);
        }
        // Given subtasks decide the state; is_done alone sets every subtask with it.
        if (body.has("is_done") && (!body.has("subtasks") || event.subtasks.isEmpty())) {
            setDone(event, body.get("is_done").getAsInt());
        }
        followSubtasks(event);
    }

    /** The given list replaces the to-do's subtasks; known ids keep their subtask. */
    private void setSubtasks(Event todo, JsonArray given, User user) {
        List<SubTask> list = new ArrayList<>();
        for (JsonElement element : given) {
            JsonObject item = element.getAsJsonObject();
            SubTask task = item.has("id") ? subtask(todo, item.get("id").getAsInt()) : null;
            if (task == null) {
                task = newSubTask(todo, user);
            }
            if (item.has("title")) {
                task.title = item.get("title").getAsString();
            }
            if (item.has("is_done")) {
                int done = item.get("is_done").getAsInt();
                if (done != task.isDone && todo.id != 0) {
                    log(todo, user, (done == 1 ? "完成了子任务「" : "取消完成子任务「") + task.title + "」");
                }
                task.isDone = done;
            }
            list.add(task);
        }
        todo.subtasks = list;
    }

    SubTask newSubTask(Event todo, User user) {
        SubTask task = new SubTask();
        task.id = newId();
        task.babyId = todo.babyId;
        task.userId = user.id;
        task.title = "";
        return task;
    }

    static SubTask subtask(Event todo, int id) {
        for (SubTask task : todo.subtasks) {
            if (task.id == id) {
                return task;
            }
        }
        return null;
    }

    /** Setting the to-do's state sets every subtask's with it. */
    private static void setDone(Event todo, int done) {
        todo.isDone = done;
        for (SubTask task : todo.subtasks) {
            task.isDone = done;
        }
    }

    /** A to-do with subtasks is done exactly when all of them are. */
    static void followSubtasks(Event todo) {
        if (todo.tid != 14 || todo.subtasks.isEmpty()) {
            return;
        }
        int done = 1;
        for (SubTask task : todo.subtasks) {
            done &= task.isDone;
        }
        todo.isDone = done;
    }

    void log(Event todo, User user, String what) {
        todo.ops.add(new String[]{who(user) + what, String.valueOf(System.currentTimeMillis())});
    }

    /** The baby's events of one kind group ("normal", "todo" or all) whose day lies in from..to. */
    List<Event> eventsOf(int babyId, LocalDate from, LocalDate to, String type) {
        List<Event> list = new ArrayList<>();
        for (Event event : events.values()) {
            boolean kind = type == null || ("todo".equals(type) ? event.tid == 14
                    : !"normal".equals(type) || event.tid != 14);
            LocalDate day = event.day();
            if (event.babyId == babyId && kind && (from == null || !day.isBefore(from))
                    && (to == null || !day.isAfter(to))) {
                list.add(event);
            }
        }
        return list;
    }
}
