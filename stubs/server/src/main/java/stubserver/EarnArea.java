// Stand-in for the app's backend (not served here): the endpoints of the earning and shop jobs: the bull-coin page, tasks, VIP application, shop window and goods, invitations.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
package stubserver;

import static stubserver.Store.array;
import static stubserver.Store.num;
import static stubserver.Store.object;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class EarnArea {
    /** The keys the app signs its reward-ad reports with (MD5 of adid + key). */
    static final String MINING_SIGN_KEY = "YOUR_SIGN_SALT";
    static final String TASK_SIGN_KEY = "YOUR_SIGN_KEY";
    private static final long DAY = 24 * 3600 * 1000L;

    private final BackendServer server;
    private final Store store;
    /** The seed's "earn" key. */
    private final JsonObject seed;
    private final Map<String, Earner> earners = new HashMap<>();
    /** Every good on offer (the shared products, then this area's), by goodId. */
    private final Map<String, JsonObject> goods = new LinkedHashMap<>();

    /** What a user has on the earning pages. */
    private static class Earner {
        /** Diamonds produced and not yet collected: {id,name,score}. */
        final List<JsonObject> diamonds = new ArrayList<>();
        int producedBatches;
        long nextProduce;
        /** What the user had done at the last batch: videos played, shares, the day signed in. */
        int playsMark;
        int sharesMark;
        String signInDay;
        /** The seed's team level and activity (the seed's users), the activity before what the team does. */
        int teamLevel;
        int teamActivity;
        int adRemain;
        /** The score detail (OreDetail), newest first. */
        final List<JsonObject> scoreDetail = new ArrayList<>();
        int teamPoints;
        /** Team tasks taken (OreTeamTask with recordId, taskStatus). */
        final List<JsonObject> teamRecords = new ArrayList<>();
        final Map<String, Integer> taskProgress = new HashMap<>();
        final Set<String> tasksClaimed = new LinkedHashSet<>();
        /** Tasks whose reward was doubled by a reward ad. */
        final Set<String> tasksDoubled = new LinkedHashSet<>();
        JsonObject application;
        /** The goods in the user's shop window (goodId, which is also the userGoodId), newest first. */
        final List<String> window = new ArrayList<>();
        final Map<String, String> windowTitles = new HashMap<>();
    }

    EarnArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
        this.seed = store.seed.has("earn") ? store.seed.getAsJsonObject("earn") : new JsonObject();
        for (JsonElement e : store.products) {
            goods.put(e.getAsJsonObject().get("goodId").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "goods")) {
            goods.put(e.getAsJsonObject().get("goodId").getAsString(), e.getAsJsonObject());
        }
        if (seed.has("invitedBy")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("invitedBy").entrySet()) {
                Store.User invitee = store.users.get(e.getKey());
                if (invitee != null && invitee.invitedBy == null) {
                    invitee.invitedBy = e.getValue().getAsString();
                }
            }
        }
        server.on("/api/v1/app/introduce.json", this::introduce);
        server.on("/api/v1/score/scoreList.json", this::scoreList);
        server.on("/api/v1/score/getScore.json", this::getScore);
        server.on("/api/v1/ad/encourage/notify.json", req -> rewardAd(req, true));
        server.on("/api/v1/ad/advertRecord.json", req -> rewardAd(req, false));
        server.on("/api/v1/pocket/scoreDetail.json", this::scoreDetail);
        server.on("/api/v1/task/getTeamTasks.json", this::teamTasks);
        server.on("/api/v1/task/haveTeamTask.json", this::takeTeamTask);
        server.on("/api/v1/task/getTaskDetail.json", this::teamTaskDetail);
        server.on("/api/v1/task/getAppTasks.json", this::appTasks);
        server.on("/api/v1/task/getRecord.json", this::claimTask);
        server.on("/api/v1/task/signin.json", this::claimTask);
        server.on("/api/v1/ad/activity/notify.json", this::taskRewardAd);
        server.on("/api/v1/task/readed.json", this::readed);
        server.on("/api/v1/user/getVipInfo.json", this::vipInfo);
        server.on("/api/v1/user/applyVip.json", this::applyVip);
        server.on("/api/v1/shopping/userGoodsList.json", this::userGoods);
        server.on("/api/v1/shopping/elite.json", this::elites);
        server.on("/api/v1/shopping/goodsList.json", this::goodsList);
        server.on("/api/v1/shopping/addUserGoods.json", this::addUserGoods);
        server.on("/api/v1/shopping/delUserGoods.json", this::delUserGoods);
        server.on("/api/v1/shopping/editUserGoods.json", this::editUserGoods);
        server.on("/api/v1/shopping/goodDetail.json", this::goodDetail);
        server.on("/api/v1/shopping/goodLink.json", this::goodLink);
        server.on("/api/v1/shopping/goodOrderInfo.json", this::orders);
        server.on("/api/v1/shopping/commissionDetail.json", this::commissions);
        server.on("/api/v1/user/invitation.json", this::invitation);
        server.onRaw("/static/firebull/app/commodityDetails.html", this::goodPage);
    }

    /** The user's earning state, made from the seed on first use. Call with the store locked. */
    private Earner earner(Store.User user) {
        Earner e = earners.get(user.uid);
        if (e != null) {
            return e;
        }
        e = new Earner();
        e.adRemain = num(object(seed, "rewardAd"), "adNum").intValue();
        if (seeded(user)) {
            JsonObject ore = object(seed, "ore");
            e.teamLevel = num(ore, "teamLevel").intValue();
            e.teamActivity = num(ore, "teamActivity").intValue();
            long time = user.createTime;
            for (JsonElement d : array(seed, "scoreDetail")) {
                JsonObject record = d.getAsJsonObject().deepCopy();
                record.addProperty("updateTime", time--);
                e.scoreDetail.add(record);
            }
            e.teamPoints = num(seed, "teamPoints").intValue();
            int n = 0;
            for (JsonElement t : array(seed, "teamHistory")) {
                JsonObject record = t.getAsJsonObject().deepCopy();
                record.addProperty("recordId", user.uid + "-h" + (++n));
                record.addProperty("taskStatus", 2);
                record.addProperty("taskStartTime", String.valueOf(System.currentTimeMillis() - num(record, "startDaysAgo").longValue() * DAY));
                e.teamRecords.add(record);
            }
            if (seed.has("taskProgress")) {
                for (Map.Entry<String, JsonElement> p : seed.getAsJsonObject("taskProgress").entrySet()) {
                    e.taskProgress.put(p.getKey(), p.getValue().getAsInt());
                }
            }
            for (JsonElement t : array(seed, "tasksClaimed")) {
                e.tasksClaimed.add(t.getAsString());
            }
        }
        if (seed.has("windows") && seed.getAsJsonObject("windows").has(user.uid)) {
            for (JsonElement g : seed.getAsJsonObject("windows").getAsJsonArray(user.uid)) {
                e.window.add(g.getAsString());
            }
        }
        produce(user, e);
        earners.put(user.uid, e);
        return e;
    }

    /**
     * Whether the user is one of the seed's: only they start with the seed's task and team
     * progress, team level and activity, score detail and first batch of diamonds.
     */
    private boolean seeded(Store.User user) {
        for (JsonElement u : array(store.seed, "users")) {
            if (str(u.getAsJsonObject(), "uid").equals(user.uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new batch of diamonds once the last one is collected and the production time has come:
     * the seed's diamonds for a seed's user's first batch, else one of each of the seed's kinds
     * (at its score) for what the user did since the last batch: videos played (the app's
     * analytics), the day's sign-in, videos shared. Nothing done, no batch.
     */
    private void produce(Store.User user, Earner e) {
        if (!e.diamonds.isEmpty() || System.currentTimeMillis() < e.nextProduce) {
            return;
        }
        boolean first = e.producedBatches == 0 && seeded(user);
        int plays = plays(user).size();
        int shares = store.works(user.uid, "share").size();
        String day = user.signedIn == 0 ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(user.signedIn));
        for (JsonElement d : array(seed, "diamonds")) {
            String kind = str(d.getAsJsonObject(), "kind");
            boolean did = "watch".equals(kind) ? plays > e.playsMark : "share".equals(kind) ? shares > e.sharesMark
                    : "signin".equals(kind) && day != null && !day.equals(e.signInDay);
            if (first || did) {
                JsonObject diamond = d.getAsJsonObject().deepCopy();
                diamond.addProperty("id", user.uid + "-" + (e.producedBatches + 1) + "-" + (e.diamonds.size() + 1));
                e.diamonds.add(diamond);
            }
        }
        e.playsMark = plays;
        e.sharesMark = shares;
        e.signInDay = day;
        if (!e.diamonds.isEmpty()) {
            e.producedBatches++;
            e.nextProduce = System.currentTimeMillis() + num(seed, "produceSeconds").longValue() * 1000;
        }
    }

    /** The wids of the videos the user played, once a play, as the app's analytics report them (stp events). */
    private List<String> plays(Store.User user) {
        List<String> wids = new ArrayList<>();
        for (String event : store.analyticsEvents) {
            int at = event.indexOf(",wid:");
            if (event.startsWith("t:stp,") && event.contains(",uinfo:" + user.uid + ",") && at > 0) {
                wids.add(event.substring(at + 5).split(",")[0]);
            }
        }
        return wids;
    }

    /** The friends the user invited who did something a notice records from from to before to. */
    private Set<String> activeFriends(Store.User user, long from, long to) {
        Set<String> active = new HashSet<>();
        for (Store.Notice n : store.notices) {
            Store.User friend = n.fromUid == null ? null : store.users.get(n.fromUid);
            if (friend != null && user.uid.equals(friend.invitedBy) && n.time >= from && n.time < to) {
                active.add(n.fromUid);
            }
        }
        return active;
    }

    // ------------------------------------------------------------------ bull-coin page

    /** ProjectIntroContent: the introduction, advisers and banners, addresses on this server. */
    private JsonElement introduce(BackendServer.Request req) throws BackendServer.Forbidden {
        server.currentUser(req, false);
        JsonObject o = object(seed, "intro").deepCopy();
        o.addProperty("officialUrl", req.url(str(o, "officialUrl")));
        for (JsonElement e : array(o, "advisers")) {
            e.getAsJsonObject().addProperty("photo", req.url(str(e.getAsJsonObject(), "photo")));
        }
        for (JsonElement e : array(o, "op")) {
            urls(req, e.getAsJsonObject(), "picUrl", "adUrl");
        }
        o.addProperty("success", true);
        return o;
    }

    /** FireDiamondContent: the diamonds to collect, the balance, ore and reward-ad state. */
    private JsonElement scoreList(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (store) {
            Earner e = earner(user);
            produce(user, e);
            return diamondView(user, e);
        }
    }

    /**
     * Collects the diamonds named in rdId (comma-separated): each one of the caller's goes and its
     * score joins the balance (the user's diamonds) and the score detail. Unknown ids are passed over.
     */
    private JsonElement getScore(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (store) {
            Earner e = earner(user);
            Set<String> ids = new LinkedHashSet<>();
            for (String id : req.param("rdId").split(",")) {
                ids.add(id.trim());
            }
            for (JsonObject d : new ArrayList<>(e.diamonds)) {
                if (ids.contains(str(d, "id"))) {
                    e.diamonds.remove(d);
                    detail(user, e, "Collected: " + str(d, "name"), num(d, "score").doubleValue());
                }
            }
            produce(user, e);
            return diamondView(user, e);
        }
    }

    private JsonObject diamondView(Store.User user, Earner e) {
        JsonObject ad = object(seed, "rewardAd");
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("balance", Double.parseDouble(user.diamond));
        JsonArray list = new JsonArray();
        for (JsonObject d : e.diamonds) {
            list.add(d.deepCopy());
        }
        o.add("scoreDiamondWrapperList", list);
        long left = (e.nextProduce - System.currentTimeMillis()) / 1000;
        o.addProperty("nextProduceInterval", e.diamonds.isEmpty() && left > 0 ? left : num(seed, "produceSeconds").longValue());
        o.addProperty("jk", (long) user.ore);
        o.addProperty("jkb", (long) user.boundOre);
        o.addProperty("teamLevel", e.teamLevel);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        o.addProperty("teamActivity", e.teamActivity + activeFriends(user, today.getTimeInMillis(), Long.MAX_VALUE).size());
        o.addProperty("adNum", num(ad, "adNum").intValue());
        o.addProperty("adReward", num(ad, "adReward").intValue());
        o.addProperty("adRemainNum", e.adRemain);
        o.addProperty("adInterval", num(ad, "adInterval").intValue());
        return o;
    }

    /**
     * RewardVideoContent for a reward video watched on the bull-coin page: while views remain, the
     * reward joins the balance. encourage/notify.json must carry sign = MD5(adid + key); a wrong
     * sign is refused and changes nothing.
     */
    private JsonElement rewardAd(BackendServer.Request req, boolean signed) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject ad = object(seed, "rewardAd");
        synchronized (store) {
            Earner e = earner(user);
            JsonObject o = new JsonObject();
            o.addProperty("adInterval", num(ad, "adInterval").intValue());
            o.addProperty("adRemainNum", e.adRemain);
            if (signed && !md5(req.param("adid") + MINING_SIGN_KEY).equalsIgnoreCase(req.param("sign"))) {
                return BackendServer.fail(o, "Invalid sign");
            }
            if (e.adRemain <= 0) {
                return BackendServer.fail(o, "No reward videos left today");
            }
            e.adRemain--;
            int reward = num(ad, "adReward").intValue();
            detail(user, e, "Reward video (" + req.param("adMaster") + ")", reward);
            o.addProperty("adRemainNum", e.adRemain);
            o.addProperty("success", true);
            return o;
        }
    }

    /** OreDetailContent: the score detail, newest first, size at a time from start. */
    private JsonElement scoreDetail(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (store) {
            JsonObject o = page(req, 30, new ArrayList<JsonElement>(earner(user).scoreDetail), "recordWrapperList");
            o.addProperty("success", true);
            return o;
        }
    }

    /** Adds score to the user's diamonds (with the wallet's record) and to the score detail. */
    private void detail(Store.User user, Earner e, String name, double score) {
        server.money.diamonds(user, score, name);
        JsonObject record = new JsonObject();
        record.addProperty("name", name);
        record.addProperty("score", score);
        record.addProperty("status", 1);
        record.addProperty("updateTime", System.currentTimeMillis());
        e.scoreDetail.add(0, record);
    }

    // ------------------------------------------------------------------ ore team tasks

    /**
     * OreTeamTaskContent of ?status: 0 the team tasks the user can take (not taken yet), 1 those
     * taken, 2 the expired ones; amount is the user's points.
     */
    private JsonElement teamTasks(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        int status = req.intParam("status", 0);
        synchronized (store) {
            Earner e = earner(user);
            List<JsonElement> list = new ArrayList<>();
            if (status == 0) {
                for (JsonElement t : array(seed, "teamTasks")) {
                    if (takenRecord(e, str(t.getAsJsonObject(), "taskId")) == null) {
                        JsonObject task = t.getAsJsonObject().deepCopy();
                        task.addProperty("taskNeedPoint", String.valueOf(num(task, "needPoint").intValue()));
                        task.addProperty("taskStatus", 0);
                        list.add(task);
                    }
                }
            } else {
                for (JsonObject record : e.teamRecords) {
                    if (num(record, "taskStatus").intValue() == status) {
                        list.add(record.deepCopy());
                    }
                }
            }
            JsonObject o = page(req, 30, list, "taskTeamInfoList");
            o.addProperty("success", true);
            o.addProperty("amount", e.teamPoints);
            o.addProperty("balance", (long) user.ore);
            return o;
        }
    }

    /** Takes the team task ?taskId for its points: refused when taken or the points fall short. */
    private JsonElement takeTeamTask(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String taskId = req.param("taskId");
        JsonObject o = new JsonObject();
        synchronized (store) {
            Earner e = earner(user);
            JsonObject task = null;
            for (JsonElement t : array(seed, "teamTasks")) {
                if (str(t.getAsJsonObject(), "taskId").equals(taskId)) {
                    task = t.getAsJsonObject();
                }
            }
            o.addProperty("amount", e.teamPoints);
            if (task == null) {
                return BackendServer.fail(o, "No such task");
            }
            if (takenRecord(e, taskId) != null) {
                return BackendServer.fail(o, "Task already taken");
            }
            int need = num(task, "needPoint").intValue();
            if (need > e.teamPoints) {
                return BackendServer.fail(o, "Not enough points");
            }
            e.teamPoints -= need;
            JsonObject record = task.deepCopy();
            record.addProperty("recordId", user.uid + "-r" + (e.teamRecords.size() + 1));
            record.addProperty("taskStatus", 1);
            record.addProperty("taskNeedPoint", String.valueOf(need));
            record.addProperty("taskStartTime", String.valueOf(System.currentTimeMillis()));
            record.addProperty("taskDoneTimes", "0");
            record.addProperty("taskAdvance", "0%");
            e.teamRecords.add(0, record);
            JsonArray list = new JsonArray();
            list.add(record.deepCopy());
            o.add("taskTeamInfoList", list);
            o.addProperty("amount", e.teamPoints);
            o.addProperty("success", true);
            return o;
        }
    }

    private static JsonObject takenRecord(Earner e, String taskId) {
        for (JsonObject record : e.teamRecords) {
            if (str(record, "taskId").equals(taskId) && num(record, "taskStatus").intValue() == 1) {
                return record;
            }
        }
        return null;
    }

    /**
     * OreTaskDetailContent: the days of a taken or expired team task ?recordId of the caller, from
     * its start to its last day or today: how many of the friends the caller invited did something
     * a notice records that day (from the start on), and whether that is as many as the task asks.
     */
    private JsonElement teamTaskDetail(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (store) {
            JsonObject record = null;
            for (JsonObject r : earner(user).teamRecords) {
                if (str(r, "recordId").equals(req.param("recordId"))) {
                    record = r;
                }
            }
            List<JsonElement> days = new ArrayList<>();
            if (record != null) {
                long start = Long.parseLong(str(record, "taskStartTime"));
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(start);
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                for (int i = 0; i < num(record, "days").intValue() && day.getTimeInMillis() <= System.currentTimeMillis(); i++) {
                    long from = Math.max(start, day.getTimeInMillis());
                    day.add(Calendar.DATE, 1);
                    Set<String> active = activeFriends(user, from, day.getTimeInMillis());
                    JsonObject row = new JsonObject();
                    row.addProperty("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(from)));
                    row.addProperty("activityDesc", active.size() + (active.size() == 1 ? " friend active" : " friends active"));
                    row.addProperty("statusDesc", active.size() >= num(record, "friends").intValue() ? "Reached" : "Not reached");
                    days.add(row);
                }
            }
            JsonObject o = page(req, 30, days, "taskTeamDetailList");
            o.addProperty("success", record != null);
            return o;
        }
    }

    // ------------------------------------------------------------------ task center

    /** The task ?taskId names, else null. */
    private JsonObject task(String taskId) {
        for (JsonObject t : allTasks()) {
            if (str(t, "taskId").equals(taskId)) {
                return t;
            }
        }
        return null;
    }

    /** Adds the task's reward to the user's diamonds with a detail record; answers the reward. */
    private int pay(Store.User user, Earner e, String label, JsonObject task) {
        int reward = num(task, "reward").intValue();
        detail(user, e, label + str(task, "taskName"), reward);
        return reward;
    }

    private List<JsonObject> allTasks() {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement t : store.tasks) {
            tasks.add(t.getAsJsonObject());
        }
        for (JsonElement t : array(seed, "tasks")) {
            tasks.add(t.getAsJsonObject());
        }
        return tasks;
    }

    /**
     * How far the user got with a task: the seed's progress (the seed's users), the chapters read,
     * and what the backend recorded for its kind: friends invited, videos started (the app's
     * analytics, stp events), videos shared, gifts given. Call with the store locked.
     */
    private int progress(Store.User user, Earner e, JsonObject task) {
        String taskId = str(task, "taskId");
        int n = e.taskProgress.containsKey(taskId) ? e.taskProgress.get(taskId) : 0;
        switch (str(task, "taskType")) {
            case "invite":
                for (Store.User u : store.users.values()) {
                    n += user.uid.equals(u.invitedBy) ? 1 : 0;
                }
                break;
            case "watch":
                n += new HashSet<>(plays(user)).size();
                break;
            case "share":
                n += store.works(user.uid, "share").size();
                break;
            case "gift":
                for (Store.Notice notice : store.notices) {
                    n += "gift".equals(notice.kind) && user.uid.equals(notice.fromUid) ? 1 : 0;
                }
                break;
            default:
        }
        return n;
    }

    /** A task as the caller sees it: progress, and status 0 undone, 1 done to claim, 2 claimed. */
    private JsonObject taskView(BackendServer.Request req, Store.User user, Earner e, JsonObject task) {
        JsonObject o = task.deepCopy();
        String taskId = str(task, "taskId");
        int total = Math.max(1, num(task, "totalNum").intValue());
        int have = Math.min(total, progress(user, e, task));
        o.addProperty("haveNum", have);
        o.addProperty("totalNum", total);
        o.addProperty("status", e.tasksClaimed.contains(taskId) ? 2 : have >= total ? 1 : 0);
        if (o.has("icon")) {
            o.addProperty("icon", req.url(str(o, "icon")));
        }
        return o;
    }

    /** TaskContent: the caller's tasks in their states and the banners over and beside them. */
    private JsonElement appTasks(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (store) {
            Earner e = earner(user);
            JsonArray tasks = new JsonArray();
            for (JsonObject task : allTasks()) {
                tasks.add(taskView(req, user, e, task));
            }
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.add("tasks", tasks);
            for (String key : new String[]{"opTop", "opFloat"}) {
                JsonArray ops = new JsonArray();
                for (JsonElement op : array(seed, key)) {
                    JsonObject copy = op.getAsJsonObject().deepCopy();
                    urls(req, copy, "picUrl");
                    ops.add(copy);
                }
                o.add(key, ops);
            }
            o.addProperty("userActivity", "Tasks claimed: " + e.tasksClaimed.size() + ", diamonds: " + user.diamond);
            return o;
        }
    }

    /**
     * TaskReturnContent: claims the reward of the finished task ?taskId: its reward joins the
     * balance. An unfinished or claimed task is refused.
     */
    private JsonElement claimTask(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String taskId = req.param("taskId");
        JsonObject o = new JsonObject();
        synchronized (store) {
            Earner e = earner(user);
            JsonObject task = task(taskId);
            if (task == null) {
                return BackendServer.fail(o, "No such task");
            }
            int status = num(taskView(req, user, e, task), "status").intValue();
            if (status == 2) {
                return BackendServer.fail(o, "Reward already claimed");
            }
            if (status == 0) {
                return BackendServer.fail(o, "Finish the task first");
            }
            e.tasksClaimed.add(taskId);
            int reward = pay(user, e, "Task: ", task);
            JsonObject extra = new JsonObject();
            extra.addProperty("taskId", taskId);
            extra.addProperty("success", true);
            extra.addProperty("activityMsg", "+" + reward + " diamonds");
            extra.addProperty("successMsg", "+" + reward + " diamonds");
            extra.addProperty("multiActivityMsg", "Watch a video to get " + reward + " more");
            o.add("extraMsg", extra);
            o.addProperty("success", true);
            o.addProperty("msg", "");
            return o;
        }
    }

    /**
     * RewardVideoContent for the reward video of a claimed task (sign = MD5(adid + key)): the
     * task's reward once more, once per task.
     */
    private JsonElement taskRewardAd(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String taskId = req.param("taskId");
        JsonObject o = new JsonObject();
        synchronized (store) {
            Earner e = earner(user);
            if (!md5(req.param("adid") + TASK_SIGN_KEY).equalsIgnoreCase(req.param("sign"))) {
                return BackendServer.fail(o, "Invalid sign");
            }
            JsonObject task = task(taskId);
            if (task == null || !e.tasksClaimed.contains(taskId) || e.tasksDoubled.contains(taskId)) {
                return BackendServer.fail(o, "No reward to double");
            }
            e.tasksDoubled.add(taskId);
            int reward = pay(user, e, "Task video: ", task);
            JsonObject extra = new JsonObject();
            extra.addProperty("taskId", taskId);
            extra.addProperty("success", true);
            extra.addProperty("successMsg", "+" + reward + " more diamonds");
            o.add("extraMsg", extra);
            o.addProperty("success", true);
            return o;
        }
    }

    /** TaskReturnContent: a novel chapter was opened; the reading tasks advance. */
    private JsonElement readed(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (store) {
            Earner e = earner(user);
            for (JsonObject task : allTasks()) {
                if ("read".equals(str(task, "taskType"))) {
                    String taskId = str(task, "taskId");
                    e.taskProgress.put(taskId, (e.taskProgress.containsKey(taskId) ? e.taskProgress.get(taskId) : 0) + 1);
                }
            }
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("msg", "");
        return o;
    }

    // ------------------------------------------------------------------ VIP

    /** ApplyVipContent: the caller's last application (none yet: null), fire tickets and the price. */
    private JsonElement vipInfo(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        synchronized (store) {
            return vipView(user, earner(user));
        }
    }

    private JsonObject vipView(Store.User user, Earner e) {
        JsonObject o = object(seed, "vip").deepCopy();
        o.addProperty("success", true);
        o.addProperty("msg", "");
        o.addProperty("remainFT", user.ticketCount);
        if (e.application != null) {
            o.add("application", e.application.deepCopy());
        }
        return o;
    }

    /**
     * Takes ?application (ApplyInfo JSON): a known type, a nickname and contact phone, the uploaded
     * identity photos when an identity is given, and fire tickets for the price, which are taken. The application waits for review (status 0).
     */
    private JsonElement applyVip(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        JsonObject application;
        try {
            application = JsonParser.parseString(req.param("application")).getAsJsonObject();
        } catch (RuntimeException ex) {
            return BackendServer.fail(o, "Missing application");
        }
        int type = num(application, "type").intValue();
        if (type < 1 || type > 4) {
            return BackendServer.fail(o, "Unknown certification type");
        }
        if (str(application, "nickName").isEmpty() || str(application, "phone").isEmpty()) {
            return BackendServer.fail(o, "Nickname and phone are required");
        }
        JsonObject identity = object(application, "identity");
        if (application.get("identity") instanceof JsonObject && (str(identity, "frontImg").isEmpty() || str(identity, "backImg").isEmpty())) {
            return BackendServer.fail(o, "Upload both photos of the identity card");
        }
        synchronized (store) {
            Earner e = earner(user);
            if (e.application != null && num(e.application, "status").intValue() == 0) {
                return BackendServer.fail(o, "An application is already under review");
            }
            int price = num(object(seed, "vip"), "vipDonateFt").intValue();
            if (user.ticketCount < price) {
                return BackendServer.fail(o, "Not enough fire tickets");
            }
            server.money.tickets(user, -price, "申请认证", null);
            application.addProperty("status", 0);
            e.application = application;
            store.notice("system", user.uid, null, "", "Your certification application is under review");
            return vipView(user, e);
        }
    }

    // ------------------------------------------------------------------ shop window

    /**
     * A good, pictures on this server, with the title owner gave it in their window (owner given).
     * A sale at the price paid (lowestCouponPrice) brings the commission at the good's rate (its
     * commission at lowestPrice): promoterShare of it to the one who shared the link (推广赚,
     * extensionCommission), the rest to the one who picked it for their window (选品赚,
     * goodsCommission). Sold: the orders of the good recorded, invalid ones (status 3) aside.
     */
    private JsonObject goodView(BackendServer.Request req, String goodId, Earner owner) {
        JsonObject o = goods.get(goodId).deepCopy();
        urls(req, o, "skuPic", "materialUrl");
        double price = num(o, "lowestPrice").doubleValue();
        double sale = price <= 0 ? 0 : num(o, "commission").doubleValue() * num(o, "lowestCouponPrice").doubleValue() / price;
        double promoter = num(seed, "promoterShare").doubleValue();
        o.addProperty("extensionCommission", Math.round(sale * promoter * 100) / 100.0);
        o.addProperty("goodsCommission", Math.round(sale * (1 - promoter) * 100) / 100.0);
        int sold = 0;
        for (JsonElement order : array(seed, "orders")) {
            sold += goodId.equals(str(order.getAsJsonObject(), "goodId")) && num(order.getAsJsonObject(), "status").intValue() != 3 ? 1 : 0;
        }
        o.addProperty("orderCounts", String.valueOf(sold));
        o.addProperty("inOrderCount30Days", sold);
        if (owner != null && owner.windowTitles.containsKey(goodId)) {
            o.addProperty("userGoodTitle", owner.windowTitles.get(goodId));
        }
        return o;
    }

    /** The page of the good ?goodId (SettingsArea.page): its name, its price after coupon and before, its sales. */
    private BackendServer.Raw goodPage(BackendServer.Request req) {
        JsonObject good;
        synchronized (store) {
            good = goods.containsKey(req.param("goodId")) ? goodView(req, req.param("goodId"), null) : null;
        }
        return good == null ? null : SettingsArea.page("Product info", "A good of the shop windows: buy it through its link, and the one who shared it earns a commission.",
                "<p id=\"good\">" + SettingsArea.esc(str(good, "skuName")) + "</p><p>￥" + str(good, "lowestCouponPrice") + " (￥" + str(good, "lowestPrice")
                        + "), sold " + str(good, "orderCounts") + "</p>");
    }

    /** ProductContent: the goods in the shop window of ?toUid, newest first. */
    private JsonElement userGoods(BackendServer.Request req) throws BackendServer.Forbidden {
        server.currentUser(req, false);
        Store.User owner;
        synchronized (store) {
            owner = store.users.get(req.param("toUid"));
        }
        JsonObject o = new JsonObject();
        if (owner == null) {
            return BackendServer.fail(o, "No such user");
        }
        synchronized (store) {
            Earner e = earner(owner);
            List<JsonElement> list = new ArrayList<>();
            for (String goodId : e.window) {
                list.add(goodView(req, goodId, e));
            }
            o = page(req, 10, list, "goodsInfoWrappers");
            o.addProperty("userGoodsCount", e.window.size());
            o.addProperty("success", true);
            return o;
        }
    }

    /** ProductCategoryContent: the categories that hold goods of ?sources. */
    private JsonElement elites(BackendServer.Request req) throws BackendServer.Forbidden {
        server.currentUser(req, false);
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : array(seed, "elites")) {
            JsonObject elite = e.getAsJsonObject();
            for (JsonElement g : array(elite, "goods")) {
                if (sourceMatches(req, goods.get(g.getAsString()))) {
                    JsonObject copy = new JsonObject();
                    copy.addProperty("eliteId", str(elite, "eliteId"));
                    copy.addProperty("skuName", str(elite, "skuName"));
                    list.add(copy);
                    break;
                }
            }
        }
        JsonObject o = page(req, 30, list, "goodsInfoWrappers");
        o.addProperty("success", true);
        return o;
    }

    private static boolean sourceMatches(BackendServer.Request req, JsonObject good) {
        return good != null && (req.param("sources").isEmpty() || req.param("sources").equals(str(good, "source")));
    }

    /** ProductContent: the goods of ?sources in category ?eliteId or whose name holds ?kw. */
    private JsonElement goodsList(BackendServer.Request req) throws BackendServer.Forbidden {
        server.currentUser(req, false);
        Set<String> inElite = null;
        if (!req.param("eliteId").isEmpty()) {
            inElite = new LinkedHashSet<>();
            for (JsonElement e : array(seed, "elites")) {
                if (str(e.getAsJsonObject(), "eliteId").equals(req.param("eliteId"))) {
                    for (JsonElement g : array(e.getAsJsonObject(), "goods")) {
                        inElite.add(g.getAsString());
                    }
                }
            }
        }
        String kw = req.param("kw").toLowerCase();
        List<JsonElement> list = new ArrayList<>();
        for (Map.Entry<String, JsonObject> g : goods.entrySet()) {
            if (sourceMatches(req, g.getValue()) && (inElite == null || inElite.contains(g.getKey()))
                    && str(g.getValue(), "skuName").toLowerCase().contains(kw)) {
                list.add(goodView(req, g.getKey(), null));
            }
        }
        JsonObject o = page(req, 10, list, "goodsInfoWrappers");
        o.addProperty("success", true);
        return o;
    }

    /** ResultInfoContent: puts ?goodId into the caller's window (refused when there or unknown). */
    private JsonElement addUserGoods(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String goodId = req.param("goodId");
        JsonObject o = new JsonObject();
        if (!goods.containsKey(goodId)) {
            return BackendServer.fail(o, "No such good");
        }
        synchronized (store) {
            Earner e = earner(user);
            if (e.window.contains(goodId)) {
                return BackendServer.fail(o, "Already in your shop window");
            }
            e.window.add(0, goodId);
        }
        return BackendServer.ok();
    }

    /** ResultInfoContent: takes the goods ?userGoodId (comma-separated) out of the caller's window. */
    private JsonElement delUserGoods(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        int removed = 0;
        synchronized (store) {
            Earner e = earner(user);
            for (String id : req.param("userGoodId").split(",")) {
                if (e.window.remove(id.trim())) {
                    e.windowTitles.remove(id.trim());
                    removed++;
                }
            }
        }
        return removed == 0 ? BackendServer.fail(new JsonObject(), "Nothing to delete") : BackendServer.ok();
    }

    /** ResultInfoContent: the title the caller shows with a good of their window (empty: refused). */
    private JsonElement editUserGoods(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String goodId = req.param("userGoodId");
        JsonObject o = new JsonObject();
        if (req.param("title").isEmpty()) {
            return BackendServer.fail(o, "The title must not be empty");
        }
        synchronized (store) {
            Earner e = earner(user);
            if (!e.window.contains(goodId)) {
                return BackendServer.fail(o, "Not in your shop window");
            }
            e.windowTitles.put(goodId, req.param("title"));
        }
        return BackendServer.ok();
    }

    /** ProductContent of one good, with the title the caller gave it in their window. */
    private JsonElement goodDetail(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User viewer = server.currentUser(req, false);
        JsonObject o = new JsonObject();
        if (!goods.containsKey(req.param("goodId"))) {
            return BackendServer.fail(o, "No such good");
        }
        synchronized (store) {
            Earner e = viewer == null ? null : earner(viewer);
            JsonArray list = new JsonArray();
            list.add(goodView(req, req.param("goodId"), e));
            o.add("goodsInfoWrappers", list);
        }
        o.addProperty("success", true);
        return o;
    }

    /** ProductContent.goodLink: the good's page on this server, with who shared it. */
    private JsonElement goodLink(BackendServer.Request req) throws BackendServer.Forbidden {
        server.currentUser(req, true);
        JsonObject good = goods.get(req.param("goodId"));
        JsonObject o = new JsonObject();
        if (good == null) {
            return BackendServer.fail(o, "No such good");
        }
        o.addProperty("goodLink", req.url("static/firebull/app/commodityDetails.html?goodId=" + req.param("goodId")
                + "&source=" + str(good, "source") + "&shareUid=" + req.param("shareUid")));
        o.addProperty("success", true);
        return o;
    }

    /** ProductOrderContent: the caller's orders, of ?status (-1 or none: all). */
    private JsonElement orders(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        int status = req.intParam("status", -1);
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : array(seed, "orders")) {
            JsonObject order = e.getAsJsonObject();
            if (str(order, "uid").equals(user.uid) && (status == -1 || num(order, "status").intValue() == status)) {
                JsonObject copy = order.deepCopy();
                copy.remove("uid");
                JsonObject good = goods.get(str(order, "goodId"));
                if (good != null) {
                    copy.addProperty("skuName", str(good, "skuName"));
                    copy.addProperty("skuId", str(good, "skuId"));
                    copy.addProperty("source", str(good, "source"));
                    copy.addProperty("skuPic", req.url(str(good, "skuPic")));
                }
                list.add(copy);
            }
        }
        JsonObject o = page(req, 10, list, "goodOrderList");
        o.addProperty("success", true);
        return o;
    }

    /** ProductCategoryContent.redPackWrapperList: the caller's commissions, of ?status (-1 or none: all). */
    private JsonElement commissions(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        int status = req.intParam("status", -1);
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : array(seed, "commissions")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "uid").equals(user.uid) && (status == -1 || num(c, "status").intValue() == status)) {
                JsonObject copy = c.deepCopy();
                copy.remove("uid");
                list.add(copy);
            }
        }
        JsonObject o = page(req, 10, list, "redPackWrapperList");
        o.addProperty("success", true);
        return o;
    }

    // ------------------------------------------------------------------ invitations

    /** InviteFriendContent: the users the caller invited, with what they brought in. */
    private JsonElement invitation(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject contributions = object(seed, "inviteeCon");
        List<JsonElement> list = new ArrayList<>();
        List<Store.User> invited = new ArrayList<>();
        synchronized (store) {
            for (Store.User u : store.users.values()) {
                if (user.uid.equals(u.invitedBy)) {
                    invited.add(u);
                }
            }
        }
        for (Store.User u : invited) {
            JsonObject view = server.publicView(req, u, user);
            JsonObject con = contributions.has(u.uid) ? contributions.getAsJsonObject(u.uid).deepCopy() : new JsonObject();
            view.add("inviteeCon", con);
            list.add(view);
        }
        JsonObject o = page(req, 30, list, "users");
        o.addProperty("success", true);
        o.addProperty("total", invited.size());
        o.addProperty("title", "You invited " + invited.size() + " friends");
        return o;
    }

    // ------------------------------------------------------------------ helpers

    /** size items from ?start under key, with lastPos the next start or -1 after the last page. */
    private static JsonObject page(BackendServer.Request req, int defaultSize, List<JsonElement> all, String key) {
        int start = Math.max(0, req.intParam("start", 0));
        int size = req.intParam("size", defaultSize);
        if (size <= 0) {
            size = defaultSize;
        }
        int end = Math.min(all.size(), start + size);
        JsonArray list = new JsonArray();
        for (int i = start; i < end; i++) {
            list.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add(key, list);
        o.addProperty("lastPos", end >= all.size() ? -1 : end);
        return o;
    }

    private static void urls(BackendServer.Request req, JsonObject o, String... keys) {
        for (String key : keys) {
            if (o.has(key) && !str(o, key).isEmpty()) {
                o.addProperty(key, req.url(str(o, key)));
            }
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
