// Stand-in for the app's backend, which is not to be had: course orders, payment and my orders.
package com.jalvavel.llniu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Table "levels": lev_id, lev_name, need_point: the teacher levels, in the order WriteOrderInfo's levellist
 * carries them; a level's price per class hour is the course's own (courses.levels [{lev_name, lev_price}]).
 * Table "orders": the MyIndentInfo fields (order_id, u_id, course_name, course_image, course_form, order_num,
 * order_time "yyyy-MM-dd HH:mm", teacher_lev_name, hour_length, hour_count, surplus_hours, hour_price,
 * teacher_lev_price, price_discount, order_money, discount_remark, order_state, wx_pay_order_num (the WeChat
 * prepay id), pay_click_count, back_money, back_reason, back_hours, back_time, back_state, back_phone,
 * off_line_pay_code, pay_way ("1" WeChat, "2" Alipay), want_times "d,HH:MM,h-d,HH:MM,h") plus c_id.
 * order_state: "0" unpaid, "1" paid, "2" refund asked, "3" refunded; statetitle is made from it in replies.
 * An order is paid only by Pay/paySuccess: the payment service calls it through the notify URL the order
 * carries (weixin_notifyurl / alipay_notifyurl); the app calls it for event tickets ("event_orders":
 * order_key, order_state "0"/"1").
 */
public final class OrderApi {
    private static final String[] STATE_TITLES = {"待支付", "已支付", "退款中", "已退款"};
    private static final String NO_ORDER = "没有这个订单";
    private static final String NOTIFY = "http://app.example/UserAPP33/Pay/paySuccess/order_key/";

    private OrderApi() {
    }

    public static void register(Routes r) {
        r.add("Orders/index", OrderApi::index);
        r.user("Orders/doOrder", OrderApi::doOrder);
        r.user("Orders/orderInfo", OrderApi::orderInfo);
        r.add("Pay/weiXinSign", OrderApi::weiXinSign);
        r.add("Pay/paySuccess", OrderApi::paySuccess);
        r.user("MyOrders/index", OrderApi::myOrders);
        r.user("MyOrders/delOrder", OrderApi::delOrder);
        r.user("MyOrders/backMoney", OrderApi::backMoney);
        r.user("MyOrders/doBackMoney", OrderApi::doBackMoney);
        r.user("MyOrders/doCancelBack", OrderApi::doCancelBack);
    }

    /** cid -> WriteOrderInfo: the course (cinfo) and its levels with price per hour and total (levellist). */
    static String index(Request req) {
        JsonObject course = req.data.find("courses", "c_id", req.p("cid"));
        JsonObject cinfo = new JsonObject();
        for (Map.Entry<String, JsonElement> e : course.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                cinfo.add(e.getKey(), e.getValue());
            }
        }
        JsonArray levellist = new JsonArray();
        for (JsonObject lev : req.data.table("levels")) {
            double price = Double.parseDouble(Data.levelPrice(course, Data.s(lev, "lev_name")));
            JsonObject l = lev.deepCopy();
            l.addProperty("lev_price", price);
            l.addProperty("totalprice", price * Data.n(course, "hour_count"));
            levellist.add(l);
        }
        JsonObject out = new JsonObject();
        out.add("cinfo", cinfo);
        out.add("levellist", levellist);
        return out.toString();
    }

    /** token, course_name, lev_name, classtime -> a new unpaid order {result, order_id}; refused when the course is bought. */
    static String doOrder(Request req, JsonObject user) {
        String uid = Data.s(user, "u_id");
        for (JsonObject o : req.data.where("orders", "u_id", uid)) {
            String state = Data.s(o, "order_state");
            if (Data.s(o, "course_name").equals(req.p("course_name")) && (state.equals("1") || state.equals("2"))) {
                return Reply.error("你已购买该课程");
            }
        }
        JsonObject course = req.data.find("courses", "course_name", req.p("course_name"));
        JsonObject out = Reply.result("ok", "下单成功");
        out.addProperty("order_id", req.data.newOrder(uid, course, req.p("lev_name"), Data.s(course, "hour_count"),
                req.p("classtime")));
        return out.toString();
    }

    /** token, order_id -> PayOrderInfo: the student's order with its state title and notify URLs (cdata), its weekly times (classlist). */
    static String orderInfo(Request req, JsonObject user) {
        JsonObject o = order(req, user);
        if (o == null) {
            return Reply.error(NO_ORDER);
        }
        JsonObject cdata = withTitle(o);
        cdata.addProperty("weixin_notifyurl", NOTIFY + Data.s(o, "order_num") + "/pay_way/1");
        cdata.addProperty("alipay_notifyurl", NOTIFY + Data.s(o, "order_num") + "/pay_way/2");
        JsonArray classlist = new JsonArray();
        for (String t : Data.s(o, "want_times").split("-")) {
            String[] f = t.split(",");
            JsonObject c = new JsonObject();
            c.addProperty("day_index", f[0]);
            c.addProperty("begin_time", f[1]);
            c.addProperty("user_hours", f[2]);
            classlist.add(c);
        }
        JsonObject out = new JsonObject();
        out.add("cdata", cdata);
        out.add("classlist", classlist);
        return out.toString();
    }

    /** order_id -> WXPayInfo for the unpaid order; its prepay id is kept as wx_pay_order_num. */
    static String weiXinSign(Request req) throws Exception {
        String prepayId = "wx" + Data.newToken();
        req.data.find("orders", "order_id", req.p("order_id")).addProperty("wx_pay_order_num", prepayId);
        return Reply.wxPay(prepayId);
    }

    /** order_key (a course order's order_num, or an event ticket order's order_key), pay_way -> the order is paid. */
    static String paySuccess(Request req) {
        JsonObject o = req.data.find("orders", "order_num", req.p("order_key"));
        if (o != null) {
            o.addProperty("pay_way", req.p("pay_way"));
        } else {
            o = req.data.find("event_orders", "order_key", req.p("order_key"));
        }
        o.addProperty("order_state", "1");
        return Reply.ok("支付成功");
    }

    /** token -> [MyIndentInfo]: the student's orders, newest first. */
    static String myOrders(Request req, JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : req.data.where("orders", "u_id", Data.s(user, "u_id"))) {
            mine.add(withTitle(o));
        }
        mine.sort(Comparator.comparing((JsonObject o) -> Data.s(o, "order_time"))
                .thenComparing(o -> Data.n(o, "order_id")).reversed());
        return Data.array(mine).toString();
    }

    /** token, order_id -> the student gives up (deletes) an unpaid order. */
    static String delOrder(Request req, JsonObject user) {
        if (!req.data.table("orders").remove(order(req, user))) {
            return Reply.error(NO_ORDER);
        }
        return Reply.ok("订单已放弃");
    }

    /** token, order_id -> ApplyBack {msg {surplus_hours, surplus_money}} of the student's paid order. */
    static String backMoney(Request req, JsonObject user) {
        JsonObject o = order(req, user);
        if (o == null) {
            return Reply.error(NO_ORDER);
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("surplus_hours", Data.s(o, "surplus_hours"));
        msg.addProperty("surplus_money", surplusMoney(o));
        return Reply.ok(msg);
    }

    /** token, order_id, back_reason -> a paid order is asked to be refunded (its unused hours). */
    static String doBackMoney(Request req, JsonObject user) {
        JsonObject o = order(req, user);
        if (o == null) {
            return Reply.error(NO_ORDER);
        }
        o.addProperty("order_state", "2");
        o.addProperty("back_reason", req.p("back_reason"));
        o.addProperty("back_hours", Data.s(o, "surplus_hours"));
        o.addProperty("back_money", surplusMoney(o));
        o.addProperty("back_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        o.addProperty("back_state", "0");
        o.addProperty("back_phone", Data.s(user, "user_phone"));
        return Reply.ok("退款申请已提交");
    }

    /** token, order_id -> the refund asked for is withdrawn: the order is paid again. */
    static String doCancelBack(Request req, JsonObject user) {
        JsonObject o = order(req, user);
        if (o == null) {
            return Reply.error(NO_ORDER);
        }
        o.addProperty("order_state", "1");
        for (String k : new String[]{"back_reason", "back_hours", "back_money", "back_time", "back_state", "back_phone"}) {
            o.addProperty(k, "");
        }
        return Reply.ok("已取消退款");
    }

    // ---- helpers ----

    /** The student's order named by order_id, or null. */
    private static JsonObject order(Request req, JsonObject user) {
        return req.data.own("orders", "order_id", req.p("order_id"), user);
    }

    /** A copy of the order with its statetitle. */
    private static JsonObject withTitle(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.addProperty("statetitle", STATE_TITLES[Integer.parseInt(Data.s(o, "order_state"))]);
        return c;
    }

    private static String surplusMoney(JsonObject o) {
        return Data.money(Double.parseDouble(Data.s(o, "surplus_hours")) * Double.parseDouble(Data.s(o, "hour_price")));
    }
}
