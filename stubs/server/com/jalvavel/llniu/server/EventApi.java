// Stand-in for the app's backend, which is not to be had: news (资讯) and events (活动): lists, pages, sign-up, tickets, shares, my events.
package com.jalvavel.llniu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Tables:
 * <ul>
 * <li>"news": news_id, news_title, news_image (relative path), news_url (the full URL of its page,
 * served by newsPage), news_type ("1" 新闻, else 活动), news_time (epoch seconds), is_top ("1": in the
 * carousel), news_content (the page's text).</li>
 * <li>"events": activity_key, activity_name, activity_city, activity_address, activity_content,
 * activity_image, need_ticket ("1": students sign up with a ticket; "0": no sign-up),
 * sign_end_time, begin_time, end_time (epoch seconds; the state 1 报名中, 2 报名已截止,
 * 3 进行中, 4 已结束 follows from them and the clock), share_title, share_content, share_image,
 * shared_count (counted by shareCount). Its page is actPage.</li>
 * <li>"tickets": ticket_key, activity_key, ticket_name, ticket_count (places), ticket_price (yuan;
 * "0" = free). Sold = the paid sign-ups of that ticket.</li>
 * <li>"event_orders": order_key, u_id, activity_key, ticket_key, order_money, order_state ("0"
 * unpaid, "1" paid: free tickets are paid at once, the others by Pay/paySuccess in the orders
 * area), order_time, prepay_id (once WeChat pay was asked for).</li>
 * <li>"event_signups": signup_id, u_id, activity_key, ticket_key, order_key, ticket_code (in the
 * ticket's QR URL, checkTicket), ticket_used ("0"/"1"), signup_time. A sign-up holds a place
 * once its order is paid.</li>
 * </ul>
 */
public final class EventApi {
    private static final String URL = "http://app.example/UserAPP33/";
    private static final String[] STATES = {"", "报名中", "报名已截止", "活动进行中", "活动已结束"};

    private EventApi() {
    }

    public static void register(Routes r) {
        r.add("Index/worldnews", EventApi::worldnews);
        r.page("Index/newsPage", EventApi::newsPage);
        r.add("Index/actIndex", EventApi::actIndex);
        r.add("index/actInfo", EventApi::actInfo);
        r.page("Index/actPage", EventApi::actPage);
        r.user("Activity/signUp", EventApi::signUp);
        r.user("Activity/judgeAndOrder", EventApi::judgeAndOrder);
        r.add("Pay/weiXinActSign", EventApi::weiXinActSign);
        r.user("Activity/myActivity", EventApi::myActivity);
        r.add("Activity/shareCount", EventApi::shareCount);
        r.page("Activity/checkTicket", EventApi::checkTicket);
    }

    // ---- 资讯 ----

    /** -> {"news_list":[every item, newest first; news_time as date text], "top_list":[the carousel items, newest first]} */
    static String worldnews(Request req) {
        List<JsonObject> news = new ArrayList<>(req.data.table("news"));
        news.sort(Comparator.comparingLong((JsonObject n) -> Data.n(n, "news_time")).reversed());
        JsonArray list = new JsonArray();
        JsonArray top = new JsonArray();
        for (JsonObject n : news) {
            JsonObject item = Data.pick(n, "news_id", "news_title", "news_image", "news_url", "news_type");
            item.addProperty("news_time", Reply.date(Data.n(n, "news_time")));
            list.add(item);
            if ("1".equals(Data.s(n, "is_top"))) {
                top.add(item);
            }
        }
        JsonObject o = new JsonObject();
        o.add("news_list", list);
        o.add("top_list", top);
        return o.toString();
    }

    /** news_id (path segment) -> the item's page */
    static Reply newsPage(Request req) {
        JsonObject n = req.data.find("news", "news_id", req.p("news_id"));
        return Reply.html(page(Data.s(n, "news_title"),
                "<p>" + Reply.date(Data.n(n, "news_time")) + "</p>"
                        + "<img src=\"/" + esc(Data.s(n, "news_image")) + "\"/>"
                        + "<p>" + esc(Data.s(n, "news_content")) + "</p>"));
    }

    // ---- 活动 ----

    /** p (1-based), city ("全国" or a city name) -> [EventInfo], a page of them: open ones first, soonest first */
    static String actIndex(Request req) {
        String city = req.p("city");
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject e : req.data.table("events")) {
            if ("全国".equals(city) || city.equals(Data.s(e, "activity_city"))) {
                events.add(e);
            }
        }
        events.sort(Comparator.comparingInt(EventApi::state).thenComparingLong(e -> Data.n(e, "begin_time")));
        JsonArray out = new JsonArray();
        for (JsonObject e : Data.page(events, req.p("p"))) {
            JsonObject o = Data.pick(e, "activity_key", "activity_name", "activity_content", "activity_image",
                    "activity_city", "activity_address", "begin_time", "need_ticket");
            o.addProperty("activity_url", eventUrl(e));
            o.addProperty("state", state(e));
            out.add(o);
        }
        return out.toString();
    }

    /** activity_key -> EventDetailsInfo {need_ticket, state, listTic:[tickets], shareInfo:[{...}]} */
    static String actInfo(Request req) {
        JsonObject e = req.data.find("events", "activity_key", req.p("activity_key"));
        JsonObject o = new JsonObject();
        o.addProperty("need_ticket", Data.s(e, "need_ticket"));
        o.addProperty("state", state(e));
        o.add("listTic", tickets(req.data, e));
        JsonObject share = Data.pick(e, "activity_key", "share_title", "share_content", "share_image", "shared_count");
        share.addProperty("share_url", eventUrl(e));
        JsonArray shares = new JsonArray();
        shares.add(share);
        o.add("shareInfo", shares);
        return o.toString();
    }

    /** activity_key (path segment) -> the event's page (the details screen's WebView) */
    static Reply actPage(Request req) {
        JsonObject e = req.data.find("events", "activity_key", req.p("activity_key"));
        StringBuilder body = new StringBuilder();
        body.append("<img src=\"/").append(esc(Data.s(e, "activity_image"))).append("\"/>");
        body.append("<p>").append(STATES[state(e)]).append("</p>");
        body.append("<p>时间：").append(Reply.date(Data.n(e, "begin_time"))).append(" 至 ")
                .append(Reply.date(Data.n(e, "end_time"))).append("</p>");
        body.append("<p>报名截止：").append(Reply.date(Data.n(e, "sign_end_time"))).append("</p>");
        body.append("<p>地点：").append(esc(Data.s(e, "activity_city") + Data.s(e, "activity_address"))).append("</p>");
        body.append("<p>").append(esc(Data.s(e, "activity_content"))).append("</p>");
        for (JsonObject t : req.data.where("tickets", "activity_key", Data.s(e, "activity_key"))) {
            body.append("<p>").append(esc(Data.s(t, "ticket_name"))).append("：")
                    .append(isFree(t) ? "免费" : "¥" + esc(Data.s(t, "ticket_price")))
                    .append("，剩余 ").append(left(req.data, t)).append(" 张</p>");
        }
        return Reply.html(page(Data.s(e, "activity_name"), body.toString()));
    }

    /** token, activity_key -> TicketInfo {result ok, msg{activityName, notify urls, ticket:[...]}}, or a refusal */
    static String signUp(Request req, JsonObject user) {
        JsonObject e = req.data.find("events", "activity_key", req.p("activity_key"));
        String refusal = refusal(req.data, e, user);
        if (refusal != null) {
            return refusal;
        }
        long left = 0;
        for (JsonObject t : req.data.where("tickets", "activity_key", Data.s(e, "activity_key"))) {
            left += left(req.data, t);
        }
        if (left <= 0) {
            return Reply.error("名额已满");
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("activityName", Data.s(e, "activity_name"));
        // 支付服务按订单号（order_key）通知已支付：orders 区的 Pay/paySuccess
        msg.addProperty("alipayNotifyurl", URL + "Pay/paySuccess");
        msg.addProperty("weixinNotifyurl", URL + "Pay/paySuccess");
        msg.add("ticket", tickets(req.data, e));
        return Reply.ok(msg);
    }

    /** token, ticket_key -> SurePayInfo {result ok, msg{u_id, order_key, ticket_key, order_time, order_state}}, or a refusal */
    static String judgeAndOrder(Request req, JsonObject user) {
        JsonObject t = req.data.find("tickets", "ticket_key", req.p("ticket_key"));
        JsonObject e = req.data.find("events", "activity_key", Data.s(t, "activity_key"));
        String refusal = refusal(req.data, e, user);
        if (refusal != null) {
            return refusal;
        }
        if (left(req.data, t) <= 0) {
            return Reply.error("该票已售完");
        }
        long now = Data.now();
        String uid = Data.s(user, "u_id");
        String signupId = req.data.nextId("event_signups", "signup_id");
        JsonObject order = new JsonObject();
        order.addProperty("order_key", "EA" + now + signupId);
        order.addProperty("u_id", uid);
        order.addProperty("activity_key", Data.s(t, "activity_key"));
        order.addProperty("ticket_key", Data.s(t, "ticket_key"));
        order.addProperty("order_money", Data.s(t, "ticket_price"));
        order.addProperty("order_state", isFree(t) ? "1" : "0");
        order.addProperty("order_time", String.valueOf(now));
        req.data.insert("event_orders", order);
        JsonObject signup = Data.pick(order, "u_id", "activity_key", "ticket_key", "order_key");
        signup.addProperty("signup_id", signupId);
        signup.addProperty("ticket_code", Data.newToken().substring(0, 16));
        signup.addProperty("ticket_used", "0");
        signup.addProperty("signup_time", String.valueOf(now));
        req.data.insert("event_signups", signup);

        JsonObject msg = Data.pick(order, "u_id", "order_key", "ticket_key");
        msg.addProperty("order_time", now);
        msg.addProperty("order_state", Integer.parseInt(Data.s(order, "order_state")));
        return Reply.ok(msg);
    }

    /** order_key -> WXPayInfo for the unpaid event order; its prepay id is kept as prepay_id. */
    static String weiXinActSign(Request req) throws Exception {
        String prepayId = "wx" + Data.newToken();
        req.data.find("event_orders", "order_key", req.p("order_key")).addProperty("prepay_id", prepayId);
        return Reply.wxPay(prepayId);
    }

    /** token -> [MyEventInfo]: the student's paid sign-ups, newest first */
    static String myActivity(Request req, JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject s : req.data.where("event_signups", "u_id", Data.s(user, "u_id"))) {
            if (paid(req.data, s)) {
                mine.add(s);
            }
        }
        mine.sort(Comparator.comparingLong((JsonObject s) -> Data.n(s, "signup_time")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject s : mine) {
            JsonObject e = req.data.find("events", "activity_key", Data.s(s, "activity_key"));
            JsonObject t = req.data.find("tickets", "ticket_key", Data.s(s, "ticket_key"));
            JsonObject o = Data.pick(e, "activity_key", "activity_name", "activity_city", "activity_address", "begin_time");
            o.addProperty("activity_url", eventUrl(e));
            o.addProperty("state", state(e));
            o.addProperty("ticket_name", Data.s(t, "ticket_name"));
            o.addProperty("ticket_used", Data.s(s, "ticket_used"));
            o.addProperty("testTicketUrl", URL + "Activity/checkTicket/ticket_code/" + Data.s(s, "ticket_code"));
            out.add(o);
        }
        return out.toString();
    }

    /** activity_key, token -> counts one share of the event */
    static String shareCount(Request req) {
        JsonObject e = req.data.find("events", "activity_key", req.p("activity_key"));
        if (e == null) {
            return Reply.error("没有这个活动");
        }
        e.addProperty("shared_count", String.valueOf(Data.n(e, "shared_count") + 1));
        JsonObject o = Reply.result("ok", "分享成功");
        o.addProperty("shared_count", Data.s(e, "shared_count"));
        return o.toString();
    }

    /** ticket_code (path segment) -> the ticket's page (what its QR code opens) */
    static Reply checkTicket(Request req) {
        JsonObject s = req.data.find("event_signups", "ticket_code", req.p("ticket_code"));
        JsonObject e = req.data.find("events", "activity_key", Data.s(s, "activity_key"));
        JsonObject t = req.data.find("tickets", "ticket_key", Data.s(s, "ticket_key"));
        JsonObject user = req.data.find("users", "u_id", Data.s(s, "u_id"));
        return Reply.html(page(Data.s(e, "activity_name"),
                "<p>" + esc(Data.s(t, "ticket_name")) + "</p>"
                        + "<p>" + esc(Data.s(user, "user_name")) + "</p>"
                        + "<p>" + ("1".equals(Data.s(s, "ticket_used")) ? "已使用" : "有效") + "</p>"));
    }

    // ---- rules ----

    /** 1 报名中, 2 报名已截止, 3 进行中, 4 已结束, from the dates */
    private static int state(JsonObject e) {
        long now = Data.now();
        if (now >= Data.n(e, "end_time")) {
            return 4;
        }
        if (now >= Data.n(e, "begin_time")) {
            return 3;
        }
        if (now >= Data.n(e, "sign_end_time")) {
            return 2;
        }
        return 1;
    }

    /** Why this student may not sign up for the event now, or null. */
    private static String refusal(Data data, JsonObject e, JsonObject user) {
        int state = state(e);
        if (state != 1) {
            return Reply.error(STATES[state]);
        }
        for (JsonObject s : data.where("event_signups", "u_id", Data.s(user, "u_id"))) {
            if (Data.s(s, "activity_key").equals(Data.s(e, "activity_key")) && paid(data, s)) {
                return Reply.error("您已报名该活动");
            }
        }
        return null;
    }

    /** The event's tickets with selled_count. */
    private static JsonArray tickets(Data data, JsonObject e) {
        JsonArray out = new JsonArray();
        for (JsonObject t : data.where("tickets", "activity_key", Data.s(e, "activity_key"))) {
            JsonObject o = Data.pick(t, "ticket_key", "activity_key", "ticket_name", "ticket_count", "ticket_price");
            o.addProperty("selled_count", String.valueOf(sold(data, t)));
            out.add(o);
        }
        return out;
    }

    private static int sold(Data data, JsonObject t) {
        int n = 0;
        for (JsonObject s : data.where("event_signups", "ticket_key", Data.s(t, "ticket_key"))) {
            if (paid(data, s)) {
                n++;
            }
        }
        return n;
    }

    private static long left(Data data, JsonObject t) {
        return Data.n(t, "ticket_count") - sold(data, t);
    }

    private static boolean paid(Data data, JsonObject signup) {
        return "1".equals(Data.s(data.find("event_orders", "order_key", Data.s(signup, "order_key")), "order_state"));
    }

    private static boolean isFree(JsonObject t) {
        return Double.parseDouble(Data.s(t, "ticket_price")) == 0;
    }

    // ---- helpers ----

    private static String eventUrl(JsonObject e) {
        return URL + "Index/actPage/activity_key/" + Data.s(e, "activity_key");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>"
                + "<body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
