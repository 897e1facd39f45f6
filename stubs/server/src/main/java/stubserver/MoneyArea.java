// Stand-in for the app's backend (not served here): the endpoints of the money jobs: wallets, recharge, withdraw, exchange, pattern lock.
// Registered on stubserver.BackendServer; answers are computed from stubserver.Store and the request.
//
// Balances: CNY is Store.User.cash, FTI (income tickets) Store.User.incomeTicket, FT (fire tickets)
// Store.User.ticketCount, which the other areas' spendings (gifts, the VIP fee, danmaku, guard bids, games) change
// through tickets(), FB/FC (crystals, the diamonds) Store.User.diamond, which the bull-coin page,
// the tasks, the feed's FC red packets and the live rooms change too, through diamonds(); the ore of
// the market exchange (JK, bound JKB) Store.User.ore and boundOre, which the bull-coin page shows; the
// hot cards (REMENKA) are this area's own, which a video's gift panel shows and gives (VideoArea, through
// wallet()). Every change is kept as a record, newest first in the lists. A payment is made only by the
// pay provider's notice, which here is a test's own call: /stub/payNotify?orderId=.
package stubserver;

import static stubserver.Store.array;
import static stubserver.Store.object;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class MoneyArea {
    /** Wrong patterns allowed before the lock refuses every try. */
    static final int LOCK_TRIES = 5;
    /** The balances whose spendings the wallet's expense list shows. */
    static final List<String> SPENT = Arrays.asList("CNY", "FT", "FTI");
    /** The bank card channel (one of PayTask's types): its orders are paid at the cashier page, pay/cashier.html. */
    static final String BANK_TYPE = "yeepay";

    private final BackendServer server;
    private final Store store;
    private final JsonObject seed;

    /** A change of a balance: currency CNY, FTI, FT or FB; amount below 0 for an expense. */
    static class Record {
        String txid;
        String uid;
        String currency;
        double amount;
        String remark;
        long time;
        String toUid;
    }

    /** What the money area keeps about a user beyond Store.User. */
    static class Wallet {
        long hotCards;
        boolean wechatBound;
        boolean alipayBound;
        String lockPasswd;
        int lockTries = LOCK_TRIES;
    }

    static class Order {
        String orderId;
        String requestId;
        String uid;
        String channel;
        JsonObject product;
        boolean paid;
    }

    private final List<Record> records = new ArrayList<>();
    private final Map<String, Wallet> wallets = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** Wallet red packets not yet taken, by uid. */
    private final Map<String, List<JsonObject>> redPacks = new HashMap<>();
    private long nextTx = 1;

    MoneyArea(BackendServer server) {
        this.server = server;
        this.store = server.store;
        this.seed = store.seed.has("money") ? store.seed.getAsJsonObject("money") : new JsonObject();
        load();
        server.on("/api/v1/pocket/income.json", req -> records(req, true));
        server.on("/api/v1/pocket/expand.json", req -> records(req, false));
        server.on("/api/v1/firePay/rechargeDetail.json", this::rechargeDetail);
        server.on("/api/v1/pocket/listScores.json", req -> scores(req, true));
        server.on("/api/v1/pocket/receiveRedPack.json", this::receiveRedPack);
        server.on("/api/v1/firePay/listNew.json", this::products);
        server.on("/api/v1/firePay/buyTicket.json", this::buyTicket);
        server.on("/api/v1/firePay/orderPaymentStatus.json", this::orderPaymentStatus);
        server.on("/stub/payNotify", this::payNotify);
        server.onRaw("/pay/cashier.html", this::cashierPage);
        server.on("/api/v1/pocket/cashWithdrawInfo.json", this::withdrawInfo);
        server.on("/api/v1/user/bindWechatWithCode.json", req -> bind(req, "code", true));
        server.on("/api/v1/pocket/bindAlipay.json", req -> bind(req, "authCode", false));
        server.on("/api/v1/pocket/withdraw.json", this::withdraw);
        server.on("/api/v1/firePay/exchangeInfo.json", this::exchangeInfo);
        server.on("/api/v1/firePay/exchangeTicket.json", this::exchangeTicket);
        server.on("/api/v1/market/exchangeInfo.json", this::marketInfo);
        server.on("/api/v1/market/exchangeAction.json", this::marketAction);
        server.on("/api/v1/user/setPasswd.json", this::setPasswd);
        server.on("/api/v1/user/checkPasswd.json", this::checkPasswd);
        server.on("/api/v1/user/updatePasswd.json", this::updatePasswd);
    }

    private void load() {
        JsonObject seeded = object(seed, "wallets");
        for (Map.Entry<String, JsonElement> e : seeded.entrySet()) {
            Store.User u = store.users.get(e.getKey());
            if (u == null) {
                continue;
            }
            JsonObject o = e.getValue().getAsJsonObject();
            u.cash = num(o, "cash");
            u.incomeTicket = num(o, "incomeTicket");
            Wallet w = wallet(u);
            u.ore = num(o, "ore");
            u.boundOre = num(o, "boundOre");
            w.hotCards = (long) num(o, "hotCards");
            w.wechatBound = o.has("wechatBound") && o.get("wechatBound").getAsBoolean();
            w.alipayBound = o.has("alipayBound") && o.get("alipayBound").getAsBoolean();
        }
        for (JsonElement e : array(seed, "records")) {
            JsonObject o = e.getAsJsonObject();
            Record r = record(str(o, "uid"), str(o, "currency"), num(o, "amount"), str(o, "remark"));
            r.time = (long) num(o, "time");
            r.toUid = o.has("toUid") ? str(o, "toUid") : null;
        }
        for (JsonElement e : array(seed, "redPacks")) {
            JsonObject o = e.getAsJsonObject();
            redPacks.computeIfAbsent(str(o, "uid"), k -> new ArrayList<>()).add(o);
        }
    }

    // ------------------------------------------------------------------ wallets

    /**
     * WalletContent: the records of ?type (CNY, FTI, FT; all when none) that brought money in
     * (income) or took it out, newest first, size at a time from start; lastPos is the next start,
     * -1 after the last page. FB records answer as IntegralRecordContent.
     */
    private JsonElement records(BackendServer.Request req, boolean income) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String type = req.param("type");
        if ("FB".equals(type)) {
            return scores(req, income);
        }
        List<Record> list = select(user.uid, type, income, false);
        if (!income) {
            // the wallet's card (CardWalletView) shows a spending only in CNY, FT and FTI, any other balance as a gain
            list.removeIf(r -> !SPENT.contains(r.currency));
        }
        JsonObject o = page(req, list, income ? "income" : "expand");
        o.addProperty("balance", balance(user, type.isEmpty() ? "CNY" : type));
        o.addProperty("balanceInRMB", String.format(Locale.US, "%.2f", toRmb(type, balance(user, type.isEmpty() ? "CNY" : type))));
        o.addProperty("balanceToRMB", toRmb(type, balance(user, type.isEmpty() ? "CNY" : type)));
        o.addProperty("coldBalance", 0);
        return o;
    }

    /** WalletContent of the fire tickets bought (type FT). */
    private JsonElement rechargeDetail(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = page(req, select(user.uid, "FT", true, true), "income");
        o.addProperty("balance", user.ticketCount);
        return o;
    }

    /** IntegralRecordContent: the crystal (FB) records in or out, with the crystal balance. */
    private JsonElement scores(BackendServer.Request req, boolean income) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        List<Record> list = select(user.uid, "FB", income, false);
        int start = Math.max(0, req.intParam("start", 0));
        int size = req.intParam("size", 20) <= 0 ? 20 : req.intParam("size", 20);
        JsonArray items = new JsonArray();
        for (int i = start; i < Math.min(list.size(), start + size); i++) {
            Record r = list.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", r.txid);
            item.addProperty("userId", r.uid);
            item.addProperty("name", r.remark);
            item.addProperty("score", r.amount);
            item.addProperty("type", r.amount >= 0 ? "3" : "4");
            item.addProperty("status", 1);
            item.addProperty("updateTime", r.time);
            items.add(item);
        }
        JsonObject o = BackendServer.ok();
        o.add("recordWrapperList", items);
        o.addProperty("lastPos", start + size >= list.size() ? -1 : start + size);
        synchronized (store) {
            o.addProperty("totalScore", Double.parseDouble(user.diamond));
            o.addProperty("activeScore", Double.parseDouble(user.diamond));
        }
        o.addProperty("lockScore", 0);
        o.addProperty("freezeScore", 0);
        o.addProperty("expCardScore", 0);
        return o;
    }

    /** A wallet red packet of the user (pid) taken: its amount goes to the cash balance. DividendContent. */
    private JsonElement receiveRedPack(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        synchronized (store) {
            List<JsonObject> mine = redPacks.computeIfAbsent(user.uid, k -> new ArrayList<>());
            JsonObject taken = null;
            for (JsonObject p : mine) {
                if (str(p, "pid").equals(req.param("pid"))) {
                    taken = p;
                }
            }
            if (taken == null) {
                return BackendServer.fail(o, "红包已领取或不存在");
            }
            mine.remove(taken);
            user.cash = round(user.cash + num(taken, "redPackAmount"));
            record(user.uid, "CNY", num(taken, "redPackAmount"), str(taken, "redPackName"));
            JsonArray left = new JsonArray();
            for (JsonObject p : mine) {
                left.add(p.deepCopy());
            }
            o.addProperty("success", true);
            o.addProperty("balance", user.cash);
            o.add("redPackList", left);
        }
        return o;
    }

    // ------------------------------------------------------------------ recharge

    /**
     * FireTicketContent: the ticket products of the seed, a first recharge's bonus (sales) marked only on those the
     * caller has not recharged yet; a channel other than alipay, wechat or the bank card (bankType) has none.
     */
    private JsonElement products(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String channel = req.param("channel");
        JsonArray list = new JsonArray();
        if (channel.isEmpty() || sells(channel)) {
            for (JsonElement e : array(seed, "products")) {
                JsonObject product = e.getAsJsonObject().deepCopy();
                if (recharged(user, product)) {
                    product.addProperty("sales", "");
                }
                list.add(product);
            }
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("defaultPayType", "alipay");
        o.addProperty("bankType", BANK_TYPE);
        o.add("productList", list);
        return o;
    }

    /** Whether tickets are sold through the channel: alipay, wechat or the bank card (bankType). */
    private static boolean sells(String channel) {
        return "alipay".equals(channel) || "wechat".equals(channel) || BANK_TYPE.equals(channel);
    }

    /** Order: a new unpaid order of the product, with what the channel's pay SDK takes (the bank card: its cashier page). */
    private JsonElement buyTicket(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject product = null;
        for (JsonElement e : array(seed, "products")) {
            if (str(e.getAsJsonObject(), "id").equals(req.param("productId"))) {
                product = e.getAsJsonObject();
            }
        }
        String channel = req.param("channel");
        JsonObject o = new JsonObject();
        if (product == null) {
            return BackendServer.fail(o, "商品不存在");
        }
        if (!sells(channel)) {
            return BackendServer.fail(o, "不支持的支付方式");
        }
        Order order = new Order();
        order.uid = user.uid;
        order.channel = channel;
        order.product = product;
        order.requestId = UUID.randomUUID().toString().replace("-", "");
        synchronized (store) {
            order.orderId = "FT" + (System.currentTimeMillis() / 1000) + String.format(Locale.US, "%04d", orders.size() + 1);
            orders.put(order.orderId, order);
        }
        String amount = String.format(Locale.US, "%.2f", num(product, "price") / 100.0);
        o.addProperty("success", true);
        o.addProperty("orderId", order.orderId);
        o.addProperty("requestId", order.requestId);
        o.addProperty("payType", channel);
        if ("alipay".equals(channel)) {
            String biz = "{\"out_trade_no\":\"" + order.orderId + "\",\"total_amount\":\"" + amount
                    + "\",\"subject\":\"" + str(product, "name") + "\"}";
            o.addProperty("alipayOrderInfo", "app_id=2021000000000001&method=alipay.trade.app.pay&biz_content="
                    + encode(biz) + "&sign_type=RSA2&sign=stub");
        } else if (BANK_TYPE.equals(channel)) {
            o.addProperty("redirectUrl", req.url("pay/cashier.html?orderId=" + order.orderId));
        } else {
            o.addProperty("appid", "YOUR_WX_APP_ID");
            o.addProperty("partnerid", "1900000109");
            o.addProperty("prepayid", "wx" + order.requestId);
            o.addProperty("noncestr", order.requestId.substring(0, 16));
            o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.addProperty("packageValue", "Sign=WXPay");
            o.addProperty("sign", "stub");
        }
        return o;
    }

    /**
     * PayResultContent: whether the order of the caller is paid (its tickets came with the pay
     * provider's notice). ticketNum is the caller's ticket balance, level the user level.
     */
    private JsonElement orderPaymentStatus(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        synchronized (store) {
            Order order = orders.get(req.param("orderId"));
            if (order == null || !order.uid.equals(user.uid) || !order.requestId.equals(req.param("requestId"))) {
                return BackendServer.fail(o, "订单不存在");
            }
            o.addProperty("success", true);
            o.addProperty("paySuccess", order.paid);
            o.addProperty("orderId", order.orderId);
            o.addProperty("level", user.userLevel);
            o.addProperty("ticketNum", user.ticketCount);
        }
        return o;
    }

    /** The RMB paid for each recharge record, by txid. */
    private final Map<String, Double> rechargeOf = new HashMap<>();

    /**
     * The pay provider's notice that an order is paid (a test's own call; the app never calls it):
     * the order's tickets go to its user, once, with the product's firstBonus on the user's first recharge of it.
     */
    private JsonElement payNotify(BackendServer.Request req) {
        synchronized (store) {
            Order order = orders.get(req.param("orderId"));
            if (order == null) {
                return BackendServer.fail(new JsonObject(), "no such order");
            }
            if (!order.paid) {
                order.paid = true;
                Store.User user = store.users.get(order.uid);
                long tickets = (long) num(order.product, "tickets");
                // the user's first recharge of the product brings its firstBonus too (its sales label)
                if (!recharged(user, order.product)) {
                    tickets += (long) num(order.product, "firstBonus");
                }
                user.ticketCount += tickets;
                Record r = record(user.uid, "FT", tickets, rechargeRemark(order.product));
                rechargeOf.put(r.txid, num(order.product, "price") / 100.0);
            }
        }
        return BackendServer.ok();
    }

    /** The remark of a paid recharge record of the product. */
    private static String rechargeRemark(JsonObject product) {
        return "充值 " + str(product, "name");
    }

    /** Whether the user has recharged the product before (a paid recharge record of it). */
    private boolean recharged(Store.User user, JsonObject product) {
        String remark = rechargeRemark(product);
        return select(user.uid, "FT", true, true).stream().anyMatch(earlier -> earlier.remark.equals(remark));
    }

    /** Whether the user ever bought fire tickets (a paid recharge). */
    boolean boughtTickets(Store.User user) {
        return !select(user.uid, "FT", true, true).isEmpty();
    }

    /** The bank card's cashier page of an order (?orderId=), which the app opens in the browser: the order, its product and price, paid or not. */
    private BackendServer.Raw cashierPage(BackendServer.Request req) {
        synchronized (store) {
            Order order = orders.get(req.param("orderId"));
            if (order == null || !BANK_TYPE.equals(order.channel)) {
                return null;
            }
            return SettingsArea.page("Bank card payment", "Pay the order with your bank card; the tickets come once the bank has told us it is paid.",
                    "<p>Order <b id=\"order\">" + order.orderId + "</b>: " + SettingsArea.esc(str(order.product, "name")) + ", ￥"
                            + String.format(Locale.US, "%.2f", num(order.product, "price") / 100.0) + ", " + (order.paid ? "paid" : "unpaid") + "</p>\n");
        }
    }

    // ------------------------------------------------------------------ withdraw

    /** WithDrawContent: the balance of ?cashType and the rules of each channel. */
    private JsonElement withdrawInfo(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String cashType = req.param("cashType").isEmpty() ? "CNY" : req.param("cashType");
        if (!"CNY".equals(cashType) && !"FTI".equals(cashType)) {
            return BackendServer.fail(new JsonObject(), "不支持的提现类型");
        }
        return withdrawContent(user, cashType);
    }

    private JsonObject withdrawContent(Store.User user, String cashType) {
        JsonObject rules = object(seed, "withdraw");
        JsonObject o = BackendServer.ok();
        synchronized (store) {
            Wallet w = wallet(user);
            o.addProperty("withdrawType", "alipay,wechat");
            o.addProperty("havePasswd", w.lockPasswd != null);
            o.addProperty("tip", str(rules, "tip"));
            o.addProperty("balance", withdrawable(user, cashType));
            o.add("minWithdrawAmount", rules.get("minWithdrawAmount"));
            for (String channel : new String[]{"alipay", "wechat"}) {
                JsonObject info = new JsonObject();
                info.addProperty("success", true);
                info.addProperty("bindPay", "wechat".equals(channel) ? w.wechatBound : w.alipayBound);
                info.addProperty("balance", withdrawable(user, cashType));
                for (String key : new String[]{"fee", "minWithdrawAmount", "maxWithdrawAmount", "minFee", "maxFee"}) {
                    info.add(key, rules.get(key));
                }
                info.addProperty("tip", str(rules, "tip"));
                o.add(channel, info);
            }
        }
        return o;
    }

    /** What can be withdrawn, in RMB: the cash, or the income tickets at their RMB rate. */
    private double withdrawable(Store.User user, String cashType) {
        return "FTI".equals(cashType) ? round(user.incomeTicket * rate("FTI_RMB")) : user.cash;
    }

    /** BindSnsContent: binds the caller's WeChat (code) or Alipay (authCode) account for withdrawals. */
    private JsonElement bind(BackendServer.Request req, String key, boolean wechat) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        if (req.param(key).isEmpty()) {
            return BackendServer.fail(o, "授权失败,请重试");
        }
        synchronized (store) {
            if (wechat) {
                wallet(user).wechatBound = true;
            } else {
                wallet(user).alipayBound = true;
            }
        }
        o.addProperty("success", true);
        o.addProperty("nickName", user.nickName);
        o.addProperty("account", (wechat ? "wx_" : "2088") + req.param(key).substring(0, Math.min(8, req.param(key).length())));
        return o;
    }

    /**
     * WithDrawContent: the amount taken from the balance of cashType to the bound channel (type),
     * after the lock pattern, or to the address ethAddr (UserWithDrawActivity's form, which sends
     * neither); refused under the minimum, over the maximum or the balance.
     */
    private JsonElement withdraw(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String cashType = req.param("cashType").isEmpty() ? "CNY" : req.param("cashType");
        String type = req.param("type");
        String address = req.param("ethAddr");
        JsonObject rules = object(seed, "withdraw");
        JsonObject o = new JsonObject();
        double amount;
        try {
            amount = Double.parseDouble(req.param("amount"));
        } catch (NumberFormatException e) {
            return BackendServer.fail(o, "金额有误");
        }
        synchronized (store) {
            Wallet w = wallet(user);
            if (address.isEmpty() && (w.lockPasswd == null || !w.lockPasswd.equals(req.param("passwd")))) {
                return BackendServer.fail(o, "安全密码错误");
            }
            if (address.isEmpty() && !("wechat".equals(type) ? w.wechatBound : "alipay".equals(type) && w.alipayBound)) {
                return BackendServer.fail(o, "请先绑定提现账户");
            }
            if (amount < num(rules, "minWithdrawAmount")) {
                return BackendServer.fail(o, "提现金额不能少于" + num(rules, "minWithdrawAmount") + "元");
            }
            if (amount > num(rules, "maxWithdrawAmount")) {
                return BackendServer.fail(o, "单次提现不能超过" + num(rules, "maxWithdrawAmount") + "元");
            }
            if (amount > withdrawable(user, cashType)) {
                return BackendServer.fail(o, "余额不足");
            }
            String remark = "提现到" + (!address.isEmpty() ? address : "wechat".equals(type) ? "微信" : "支付宝");
            if ("FTI".equals(cashType)) {
                double tickets = round(amount / rate("FTI_RMB"));
                user.incomeTicket = round(user.incomeTicket - tickets);
                record(user.uid, "FTI", -tickets, remark);
            } else {
                user.cash = round(user.cash - amount);
                record(user.uid, "CNY", -amount, remark);
            }
        }
        return withdrawContent(user, cashType);
    }

    // ------------------------------------------------------------------ exchange

    /** ExchangeTicketContent: the balance of ?type (CNY or FTI) and its tickets per unit. */
    private JsonElement exchangeInfo(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String type = req.param("type");
        if (!"CNY".equals(type) && !"FTI".equals(type)) {
            return BackendServer.fail(new JsonObject(), "不支持的兑换类型");
        }
        JsonObject o = BackendServer.ok();
        synchronized (store) {
            o.addProperty("rate", rate(type));
            o.addProperty("cashAmount", balance(user, type));
            o.addProperty("tip", "1" + ("FTI".equals(type) ? "收益火票" : "元") + "可兑换" + (long) rate(type) + "火票");
            o.addProperty("havePasswd", wallet(user).lockPasswd != null);
        }
        return o;
    }

    /** ResultInfoContent: amount of ?type taken from its balance, amount x rate tickets added. */
    private JsonElement exchangeTicket(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        String type = req.param("type");
        long amount = req.intParam("amount", 0);
        JsonObject o = new JsonObject();
        if (!"CNY".equals(type) && !"FTI".equals(type)) {
            return BackendServer.fail(o, "不支持的兑换类型");
        }
        if (amount <= 0) {
            return BackendServer.fail(o, "请输入兑换数量");
        }
        synchronized (store) {
            Wallet w = wallet(user);
            if (w.lockPasswd == null || !w.lockPasswd.equals(req.param("passwd"))) {
                return BackendServer.fail(o, "安全密码错误");
            }
            if (amount > balance(user, type)) {
                return BackendServer.fail(o, "余额不足");
            }
            long tickets = (long) (amount * rate(type));
            if ("FTI".equals(type)) {
                user.incomeTicket = round(user.incomeTicket - amount);
            } else {
                user.cash = round(user.cash - amount);
            }
            record(user.uid, type, -amount, "兑换火票");
            tickets(user, tickets, "兑换火票", null);
        }
        o.addProperty("success", true);
        o.addProperty("msg", "");
        return o;
    }

    /**
     * ExchangeContent: for each exchange of the market, its rate and the balance it is paid from
     * (jkExchange: crystals for ore; fcExchange: bound ore for crystals; remenkaExchange: crystals or
     * bound ore for hot cards).
     */
    private JsonElement marketInfo(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        return marketContent(user);
    }

    private JsonObject marketContent(Store.User user) {
        JsonObject rates = object(seed, "market");
        JsonObject o = BackendServer.ok();
        synchronized (store) {
            Wallet w = wallet(user);
            JsonObject jk = new JsonObject();
            jk.add("fc", exchange(num(rates, "JK_FC"), Double.parseDouble(user.diamond)));
            o.add("jkExchange", jk);
            JsonObject fc = new JsonObject();
            fc.add("jkb", exchange(num(rates, "FC_JKB"), user.boundOre));
            o.add("fcExchange", fc);
            JsonObject remenka = new JsonObject();
            remenka.add("fc", exchange(num(rates, "REMENKA_FC"), Double.parseDouble(user.diamond)));
            remenka.add("jkb", exchange(num(rates, "REMENKA_JKB"), user.boundOre));
            o.add("remenkaExchange", remenka);
            o.addProperty("oreCount", user.ore);
            o.addProperty("hotCardCount", w.hotCards);
        }
        return o;
    }

    private static JsonObject exchange(double rate, double amount) {
        JsonObject o = new JsonObject();
        o.addProperty("rate", (int) rate);
        o.addProperty("amount", amount);
        return o;
    }

    /**
     * ExchangeContent after an exchange of the market: targetType is what is bought (JK ore with
     * crystals, FC crystals with bound ore, REMENKA hot cards), currencyType what pays (FC or JKB);
     * amount is the ore or hot cards bought, or for FC the crystals bought.
     */
    private JsonElement marketAction(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject rates = object(seed, "market");
        String target = req.param("targetType");
        String currency = req.param("currencyType");
        long amount = req.intParam("amount", 0);
        JsonObject o = new JsonObject();
        if (amount <= 0) {
            return BackendServer.fail(o, "输入不能为空");
        }
        synchronized (store) {
            Wallet w = wallet(user);
            if ("JK".equals(target) && "FC".equals(currency)) {
                double cost = amount * num(rates, "JK_FC");
                if (cost > Double.parseDouble(user.diamond)) {
                    return BackendServer.fail(o, "可用火晶不足");
                }
                diamonds(user, -cost, "兑换晶矿");
                user.ore += amount;
            } else if ("FC".equals(target) && "JKB".equals(currency)) {
                double cost = Math.ceil(amount / num(rates, "FC_JKB"));
                if (cost > user.boundOre) {
                    return BackendServer.fail(o, "可用绑定晶矿不足");
                }
                user.boundOre -= cost;
                diamonds(user, amount, "晶矿兑换火晶");
            } else if ("REMENKA".equals(target) && ("FC".equals(currency) || "JKB".equals(currency))) {
                boolean crystals = "FC".equals(currency);
                double cost = amount * num(rates, crystals ? "REMENKA_FC" : "REMENKA_JKB");
                if (cost > (crystals ? Double.parseDouble(user.diamond) : user.boundOre)) {
                    return BackendServer.fail(o, crystals ? "可用火晶不足" : "可用绑定晶矿不足");
                }
                if (crystals) {
                    diamonds(user, -cost, "兑换热门卡");
                } else {
                    user.boundOre -= cost;
                }
                w.hotCards += amount;
            } else {
                return BackendServer.fail(o, "不支持的兑换");
            }
        }
        return marketContent(user);
    }

    // ------------------------------------------------------------------ pattern lock

    /** ResultInfoContent: the first lock pattern of the caller (passwd, the app's hash). */
    private JsonElement setPasswd(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        if (req.param("passwd").isEmpty()) {
            return BackendServer.fail(o, "请绘制解锁图案");
        }
        synchronized (store) {
            Wallet w = wallet(user);
            if (w.lockPasswd != null) {
                return BackendServer.fail(o, "已设置安全密码");
            }
            w.lockPasswd = req.param("passwd");
            w.lockTries = LOCK_TRIES;
        }
        o.addProperty("success", true);
        return o;
    }

    /** ResultInfoContent: whether passwd is the caller's pattern; a wrong one uses up a try (remainTimes). */
    private JsonElement checkPasswd(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        synchronized (store) {
            Wallet w = wallet(user);
            if (w.lockPasswd == null) {
                return BackendServer.fail(o, "未设置安全密码");
            }
            if (w.lockTries <= 0) {
                o.addProperty("remainTimes", 0);
                return BackendServer.fail(o, "错误次数过多,请通过手机验证重设");
            }
            if (!w.lockPasswd.equals(req.param("passwd"))) {
                w.lockTries--;
                o.addProperty("remainTimes", w.lockTries);
                return BackendServer.fail(o, "密码错误");
            }
            w.lockTries = LOCK_TRIES;
        }
        o.addProperty("success", true);
        return o;
    }

    /** ResultInfoContent: a new pattern, with the code last sent to the caller's phone (scene passwd). */
    private JsonElement updatePasswd(BackendServer.Request req) throws BackendServer.Forbidden {
        Store.User user = server.currentUser(req, true);
        JsonObject o = new JsonObject();
        if (req.param("passwd").isEmpty()) {
            return BackendServer.fail(o, "请绘制解锁图案");
        }
        if (user.phone == null || !store.takeCode(user.phone, req.param("code"))) {
            return BackendServer.fail(o, "验证码错误");
        }
        synchronized (store) {
            Wallet w = wallet(user);
            w.lockPasswd = req.param("passwd");
            w.lockTries = LOCK_TRIES;
        }
        o.addProperty("success", true);
        return o;
    }

    // ------------------------------------------------------------------ helpers

    Wallet wallet(Store.User user) {
        synchronized (store) {
            return wallets.computeIfAbsent(user.uid, k -> new Wallet());
        }
    }

    private Record record(String uid, String currency, double amount, String remark) {
        synchronized (store) {
            Record r = new Record();
            r.txid = "tx" + (nextTx++);
            r.uid = uid;
            r.currency = currency;
            r.amount = amount;
            r.remark = remark;
            r.time = System.currentTimeMillis();
            records.add(r);
            return r;
        }
    }

    /**
     * Adds amount (below 0: takes it) to the user's diamonds, the one FB balance, with its record in
     * the FB wallet's list.
     */
    void diamonds(Store.User user, double amount, String remark) {
        synchronized (store) {
            user.diamond = new BigDecimal(user.diamond).add(BigDecimal.valueOf(amount)).stripTrailingZeros().toPlainString();
            record(user.uid, "FB", amount, remark);
        }
    }

    /**
     * Adds amount (below 0: takes it) to the user's fire tickets, the FT balance, with its record in the wallet's
     * lists (a spending: the expense tab and the recharge screen's consume tab), toUid the one it went to (or null).
     */
    void tickets(Store.User user, long amount, String remark, String toUid) {
        synchronized (store) {
            user.ticketCount += amount;
            record(user.uid, "FT", amount, remark).toUid = toUid;
        }
    }

    /** The user's records of the currency (all when empty), in or out, newest first (of one time, the last made first). */
    private List<Record> select(String uid, String currency, boolean income, boolean rechargeOnly) {
        List<Record> list = new ArrayList<>();
        synchronized (store) {
            for (int i = records.size() - 1; i >= 0; i--) {
                Record r = records.get(i);
                if (r.uid.equals(uid) && (currency.isEmpty() || currency.equals(r.currency)) && (r.amount >= 0) == income
                        && (!rechargeOnly || r.remark.startsWith("充值"))) {
                    list.add(r);
                }
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    /** Cards of records (ct income or expand), size at a time from start. */
    private JsonObject page(BackendServer.Request req, List<Record> list, String ct) {
        int start = Math.max(0, req.intParam("start", 0));
        int size = req.intParam("size", 20) <= 0 ? 20 : req.intParam("size", 20);
        JsonArray cards = new JsonArray();
        for (int i = start; i < Math.min(list.size(), start + size); i++) {
            Record r = list.get(i);
            JsonObject t = new JsonObject();
            t.addProperty("txid", r.txid);
            t.addProperty("createTime", r.time);
            t.addProperty("amount", r.amount);
            t.addProperty("type", r.currency);
            t.addProperty("remark", r.remark);
            Double paid;
            synchronized (store) {
                paid = rechargeOf.get(r.txid);
            }
            t.addProperty("amountToRMB", paid != null ? paid : toRmb(r.currency, r.amount));
            Store.User to = r.toUid == null ? null : store.users.get(r.toUid);
            if (to != null) {
                t.add("toUser", server.publicView(req, to, null));
            }
            JsonObject card = new JsonObject();
            card.addProperty("ct", ct);
            card.add("transaction", t);
            cards.add(card);
        }
        JsonObject o = BackendServer.ok();
        o.add("cards", cards);
        o.addProperty("lastPos", start + size >= list.size() ? -1 : start + size);
        return o;
    }

    private double balance(Store.User user, String currency) {
        synchronized (store) {
            switch (currency) {
                case "FTI":
                    return user.incomeTicket;
                case "FT":
                    return user.ticketCount;
                case "FB":
                    return Double.parseDouble(user.diamond);
                default:
                    return user.cash;
            }
        }
    }

    private double toRmb(String currency, double amount) {
        if ("FTI".equals(currency)) {
            return round(amount * rate("FTI_RMB"));
        }
        if ("FT".equals(currency)) {
            return round(amount / rate("CNY"));
        }
        return amount;
    }

    /** Tickets per unit of CNY or FTI; FTI_RMB the RMB of one income ticket. */
    private double rate(String key) {
        return num(object(seed, "rates"), key);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }
}
