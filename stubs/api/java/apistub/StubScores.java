package apistub;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend scoring (the backend is not here): every record and every
 * finished to-do is one point for the user who logged it. Weeks run Monday to Sunday.
 */
final class StubScores {

    /** WeekResult's groups and the record tids each holds. */
    static final String[] GROUPS = {"diet", "sleep", "stool", "growth", "sick", "todo"};
    static final int[][] GROUP_TIDS = {{1, 2, 3, 4}, {5}, {6, 7}, {8, 9, 10}, {11, 12, 13}, {14}};

    /** ProgressAdapter's thresholds and title names. */
    static final int[] THRESHOLDS = {0, 60, 140, 280, 560, 1120, 1680};
    static final String[] FATHER_TITLES = {"菜鸟奶爸", "慌张奶爸", "入门奶爸", "熟练奶爸", "技术奶爸", "老练奶爸", "牛人奶爸"};
    static final String[] MOTHER_TITLES = {"糊涂妈咪", "懵懂妈咪", "入门妈咪", "熟练妈咪", "巧手妈咪", "老练妈咪", "超人妈咪"};

    private final StubStore store;

    StubScores(StubStore store) {
        this.store = store;
    }

    static LocalDate weekStart(int weeksBack) {
        return LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(weeksBack);
    }

    /**
     * The user's events that earn a point (every record, a finished to-do) in
     * [from, from + 7 days), or all of them when from is null.
     */
    List<StubStore.Event> eventsOf(StubStore.User user, LocalDate from) {
        List<StubStore.Event> list = new ArrayList<>();
        for (StubStore.Event event : store.events.values()) {
            LocalDate day = event.day();
            if (event.userId == user.id && event.points() > 0 && (from == null
                    || (!day.isBefore(from) && day.isBefore(from.plusDays(7))))) {
                list.add(event);
            }
        }
        return list;
    }

    int points(StubStore.User user, LocalDate from) {
        int points = 0;
        for (StubStore.Event event : eventsOf(user, from)) {
            points += event.points();
        }
        return points;
    }

    /** WeekResult: per group, how many events and how many points. */
    Map<String, Object> result(StubStore.User user, LocalDate from) {
        List<StubStore.Event> events = eventsOf(user, from);
        Map<String, Object> result = new LinkedHashMap<>();
        for (int g = 0; g < GROUPS.length; g++) {
            int count = 0;
            int score = 0;
            for (StubStore.Event event : events) {
                for (int tid : GROUP_TIDS[g]) {
                    if (event.tid == tid) {
                        count++;
                        score += event.points();
                    }
                }
            }
            result.put(GROUPS[g], commonResult(GROUP_TIDS[g][0], count, score));
        }
        return result;
    }

    static Map<String, Object> commonResult(int tid, int count, int score) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("tid", tid);
        map.put("count", count);
        map.put("score", score);
        return map;
    }

    /** The place among all users by the week's points; 0 for a user without any. */
    int ranking(StubStore.User user, LocalDate from) {
        int own = points(user, from);
        if (own == 0) {
            return 0;
        }
        int place = 1;
        for (StubStore.User other : store.users.values()) {
            if (points(other, from) > own) {
                place++;
            }
        }
        return place;
    }

    static int level(int score) {
        return score < 210 ? 0 : score < 1400 ? 1 : 2;
    }

    static String title(StubStore.User user, int score) {
        int step = 0;
        while (step + 1 < THRESHOLDS.length && score >= THRESHOLDS[step + 1]) {
            step++;
        }
        return ("father".equals(user.role) ? FATHER_TITLES : MOTHER_TITLES)[step];
    }

    private static int count(List<StubStore.Event> events, int tid) {
        int count = 0;
        for (StubStore.Event event : events) {
            if (event.tid == tid) {
                count++;
            }
        }
        return count;
    }

    /** One honour per kind the user logged this week, where the user is among the first three. */
    List<Map<String, Object>> honors(StubStore.User user) {
        LocalDate week = weekStart(0);
        List<StubStore.Event> own = eventsOf(user, week);
        List<List<StubStore.Event>> everyone = new ArrayList<>();
        for (StubStore.User other : store.users.values()) {
            everyone.add(eventsOf(other, week));
        }
        List<Map<String, Object>> honors = new ArrayList<>();
        for (int tid = 1; tid <= 14; tid++) {
            int mine = count(own, tid);
            if (mine == 0) {
                continue;
            }
            int place = 1;
            for (List<StubStore.Event> events : everyone) {
                if (count(events, tid) > mine) {
                    place++;
                }
            }
            if (place <= 3) {
                Map<String, Object> honor = new LinkedHashMap<>();
                honor.put("type", String.valueOf(tid));
                honor.put("ranking", place);
                honor.put("label", StubStore.KIND_NAMES[tid - 1] + "第" + place + "名");
                honors.add(honor);
            }
        }
        return honors;
    }

    /** UserInfoResponse for one user. */
    Map<String, Object> userInfo(StubStore.User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        int score = points(user, null);
        info.put("id", user.id);
        info.put("name", user.name);
        info.put("avatar", user.avatar);
        info.put("mobile", user.mobile);
        info.put("wechat", user.wechat);
        info.put("role", user.role);
        info.put("baby_id", user.babyId);
        info.put("created_at", user.createdAt);
        info.put("updated_at", user.updatedAt);
        info.put("score", score);
        info.put("week_score", points(user, weekStart(0)));
        info.put("last_week_score", points(user, weekStart(1)));
        info.put("this_week_ranking", ranking(user, weekStart(0)));
        info.put("last_week_ranking", ranking(user, weekStart(1)));
        info.put("level", level(score));
        info.put("title", title(user, score));
        info.put("honor", honors(user));
        info.put("this_week_result", result(user, weekStart(0)));
        info.put("last_week_result", result(user, weekStart(1)));
        info.put("all_result", result(user, null));
        return info;
    }

    /** user/rank: users with points in the week, most first, 20 a page (pages 0 and 1 are the first). */
    List<Map<String, Object>> rank(boolean lastWeek, int page) {
        LocalDate week = weekStart(lastWeek ? 1 : 0);
        final Map<StubStore.User, Integer> weekPoints = new LinkedHashMap<>();
        for (StubStore.User user : store.users.values()) {
            int points = points(user, week);
            if (points > 0) {
                weekPoints.put(user, points);
            }
        }
        List<StubStore.User> ranked = new ArrayList<>(weekPoints.keySet());
        ranked.sort(Comparator.comparingInt((StubStore.User u) -> -weekPoints.get(u)));
        List<Map<String, Object>> rows = new ArrayList<>();
        int first = (Math.max(page, 1) - 1) * 20;
        for (int i = first; i < Math.min(first + 20, ranked.size()); i++) {
            StubStore.User user = ranked.get(i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("avatar", user.avatar);
            row.put("name", user.name);
            row.put("title", title(user, points(user, null)));
            List<Map<String, Object>> honors = honors(user);
            row.put("honor", honors.isEmpty() ? null : honors.get(0));
            row.put("week_score", points(user, weekStart(0)));
            row.put("last_week_score", points(user, weekStart(1)));
            rows.add(row);
        }
        return rows;
    }

    /**
     * user/scorelist: per day, newest first, each kind's count and points in ScoreAdapter's
     * numbering (solid food is 13 there, sleep to medicine one lower than their record tid).
     */
    List<Map<String, Object>> scoreList(StubStore.User user) {
        TreeMap<LocalDate, List<StubStore.Event>> days = new TreeMap<>(Comparator.reverseOrder());
        for (StubStore.Event event : eventsOf(user, null)) {
            days.computeIfAbsent(event.day(), d -> new ArrayList<>()).add(event);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<LocalDate, List<StubStore.Event>> day : days.entrySet()) {
            List<Object> scores = new ArrayList<>();
            for (int tid = 1; tid <= 14; tid++) {
                int count = 0;
                int points = 0;
                for (StubStore.Event event : day.getValue()) {
                    if (event.tid == tid) {
                        count++;
                        points += event.points();
                    }
                }
                if (count > 0) {
                    int scoreTid = tid == 4 ? 13 : tid >= 5 && tid <= 13 ? tid - 1 : tid;
                    scores.add(commonResult(scoreTid, count, points));
                }
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("date", day.getKey().toString());
            entry.put("score", scores);
            list.add(entry);
        }
        return list;
    }
}
