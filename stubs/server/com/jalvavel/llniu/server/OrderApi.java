// Stand-in for the app's backend, which is not to be had: course orders, payment and my orders.
package com.jalvavel.llniu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
    private static final String P = "/UserAPP33/";
    private static final String RELOGIN = "请重新登陆";
    private static final String[] STATE_TITLES = {"待支付", "已支付", "退款中", "已退款"};
    /** the merchant's WeChat settings, as the app's pay request names them */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_PARTNER_ID = "YOUR_WX_PARTNER_ID";
    private static final String WX_API_KEY = "YOUR_WECHAT_API_KEY";
    private static final String NOTIFY = "http://app.example" + P + "Pay/paySuccess/order_key/";

    private OrderApi() {
    }

    public static void register(Routes r) {
        r.add(P + "Orders/index", OrderApi::index);
        r.add(P + "Orders/doOrder", OrderApi::doOrder);
        r.add(P + "Orders/orderInfo", OrderApi::orderInfo);
        r.add(P + "Pay/weiXinSign", OrderApi::weiXinSign);
        r.add(P + "Pay/paySuccess", OrderApi::paySuccess);
        r.add(P + "MyOrders/index", OrderApi::myOrders);
        r.add(P + "MyOrders/delOrder", OrderApi::delOrder);
        r.add(P + "MyOrders/backMoney", OrderApi::backMoney);
        r.add(P + "MyOrders/doBackMoney", OrderApi::doBackMoney);
        r.add(P + "MyOrders/doCancelBack", OrderApi::doCancelBack);
    }

    /** cid -> WriteOrderInfo: the course (cinfo) and its levels with price per hour and total (levellist). */
    static String index(Request req) {
        JsonObject course = req.data.find("courses", "c_id", req.p("cid"));
        if (course == null) {
            return Reply.error("课程不存在");
        }
        JsonObject cinfo = new JsonObject();
        for (Map.Entry<String, JsonElement> e : course.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                cinfo.add(e.getKey(), e.getValue());
            }
        }
        JsonArray levellist = new JsonArray();
        for (JsonObject lev : req.data.table("levels")) {
            String price = levelPrice(course, Data.s(lev, "lev_name"));
            if (price != null) {
                JsonObject l = lev.deepCopy();
                l.addProperty("lev_price", Double.parseDouble(price));
                l.addProperty("totalprice", Double.parseDouble(price) * Double.parseDouble(Data.s(course, "hour_count")));
                levellist.add(l);
            }
        }
        JsonObject out = new JsonObject();
        out.add("cinfo", cinfo);
        out.add("levellist", levellist);
        return out.toString();
    }

    /** token, course_name, lev_name, classtime -> a new unpaid order {result, order_id}; refused when the course is bought. */
    static String doOrder(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        JsonObject course = req.data.find("courses", "course_name", req.p("course_name"));
        String price = course == null ? null : levelPrice(course, req.p("lev_name"));
        if (price == null) {
            return Reply.error("课程或教师级别不存在");
        }
        for (JsonObject o : req.data.where("orders", "u_id", Data.s(user, "u_id"))) {
            String state = Data.s(o, "order_state");
            if (Data.s(o, "course_name").equals(req.p("course_name")) && (state.equals("1") || state.equals("2"))) {
                return Reply.error("你已购买该课程");
            }
        }
        String id = req.data.nextId("orders", "order_id");
        Date now = new Date();
        double hourPrice = Double.parseDouble(price);
        String hours = Data.s(course, "hour_count");
        JsonObject o = new JsonObject();
        o.addProperty("order_id", id);
        o.addProperty("u_id", Data.s(user, "u_id"));
        o.addProperty("c_id", Data.s(course, "c_id"));
        for (String k : new String[]{"course_name", "course_image", "course_form", "hour_length", "hour_count",
                "discount_remark"}) {
            o.addProperty(k, Data.s(course, k));
        }
        o.addProperty("order_num", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", Long.parseLong(id)));
        o.addProperty("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
        o.addProperty("teacher_lev_name", req.p("lev_name"));
        o.addProperty("surplus_hours", hours);
        o.addProperty("hour_price", money(hourPrice));
        o.addProperty("teacher_lev_price", money(hourPrice));
        o.addProperty("price_discount", "0.00");
        o.addProperty("order_money", money(hourPrice * Double.parseDouble(hours)));
        o.addProperty("order_state", "0");
        for (String k : new String[]{"wx_pay_order_num", "back_money", "back_reason", "back_hours", "back_time",
                "back_state", "back_phone", "off_line_pay_code", "pay_way"}) {
            o.addProperty(k, "");
        }
        o.addProperty("pay_click_count", "0");
        o.addProperty("want_times", req.p("classtime"));
        req.data.insert("orders", o);
        JsonObject out = Reply.result("ok", "下单成功");
        out.addProperty("order_id", id);
        return out.toString();
    }

    /** order_id, token -> PayOrderInfo: the order with its state title and notify URLs (cdata), its weekly times (classlist). */
    static String orderInfo(Request req) {
        JsonObject o = ownOrder(req);
        if (o == null) {
            return Reply.error("订单不存在");
        }
        JsonObject cdata = withTitle(o);
        cdata.addProperty("weixin_notifyurl", NOTIFY + Data.s(o, "order_num") + "/pay_way/1");
        cdata.addProperty("alipay_notifyurl", NOTIFY + Data.s(o, "order_num") + "/pay_way/2");
        JsonArray classlist = new JsonArray();
        if (!Data.s(o, "want_times").isEmpty()) {
            for (String t : Data.s(o, "want_times").split("-")) {
                String[] f = t.split(",");
                JsonObject c = new JsonObject();
                c.addProperty("day_index", f[0]);
                c.addProperty("begin_time", f[1]);
                c.addProperty("user_hours", f[2]);
                classlist.add(c);
            }
        }
        JsonObject out = new JsonObject();
        out.add("cdata", cdata);
        out.add("classlist", classlist);
        return out.toString();
    }

    /** order_id -> WXPayInfo {result, msg {prepay_id, nonce_str, timestamp, sign}} for an unpaid order; the sign as the app makes it. */
    static String weiXinSign(Request req) {
        JsonObject o = req.data.find("orders", "order_id", req.p("order_id"));
        if (o == null || !Data.s(o, "order_state").equals("0")) {
            return Reply.error("订单不存在或已支付");
        }
        String prepayId = "wx" + Data.newToken();
        String nonce = Data.newToken();
        String timestamp = String.valueOf(Data.now());
        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("appid", WX_APP_ID);
        fields.put("partnerid", WX_PARTNER_ID);
        fields.put("prepayid", prepayId);
        fields.put("package", "Sign=WXPay");
        fields.put("noncestr", nonce);
        fields.put("timestamp", timestamp);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(WX_API_KEY);
        o.addProperty("wx_pay_order_num", prepayId);
        JsonObject msg = new JsonObject();
        msg.addProperty("prepay_id", prepayId);
        msg.addProperty("nonce_str", nonce);
        msg.addProperty("timestamp", timestamp);
        msg.addProperty("sign", md5(sb.toString()).toUpperCase());
        JsonObject out = new JsonObject();
        out.addProperty("result", "ok");
        out.add("msg", msg);
        return out.toString();
    }

    /** order_key (a course order's order_num, or an event ticket order's order_key), pay_way -> the unpaid order is paid. */
    static String paySuccess(Request req) {
        String key = req.p("order_key");
        JsonObject o = req.data.find("orders", "order_num", key);
        if (o != null && Data.s(o, "order_state").equals("0")) {
            o.addProperty("order_state", "1");
            o.addProperty("pay_way", req.p("pay_way"));
            return Reply.ok("支付成功");
        }
        JsonObject ticket = req.data.find("event_orders", "order_key", key);
        if (ticket != null && Data.s(ticket, "order_state").equals("0")) {
            ticket.addProperty("order_state", "1");
            return Reply.ok("支付成功");
        }
        return Reply.error("没有待支付的订单");
    }

    /** token -> [MyIndentInfo]: the student's orders, newest first. */
    static String myOrders(Request req) {
        JsonObject user = req.user();
        if (user == null) {
            return Reply.error(RELOGIN);
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : req.data.where("orders", "u_id", Data.s(user, "u_id"))) {
            mine.add(withTitle(o));
        }
        mine.sort(Comparator.comparing((JsonObject o) -> Data.s(o, "order_time"))
                .thenComparing(o -> Long.parseLong(Data.s(o, "order_id"))).reversed());
        return Data.array(mine).toString();
    }

    /** token, order_id -> gives up (deletes) an unpaid order. */
    static String delOrder(Request req) {
        JsonObject o = ownOrder(req);
        if (o == null || !Data.s(o, "order_state").equals("0")) {
            return Reply.error("只能放弃待支付的订单");
        }
        req.data.table("orders").remove(o);
        return Reply.ok("订单已放弃");
    }

    /** token, order_id -> ApplyBack {msg {surplus_hours, surplus_money}} of a paid order. */
    static String backMoney(Request req) {
        JsonObject o = ownOrder(req);
        if (o == null || !Data.s(o, "order_state").equals("1")) {
            return Reply.error("该订单不能退款");
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("surplus_hours", Data.s(o, "surplus_hours"));
        msg.addProperty("surplus_money", surplusMoney(o));
        JsonObject out = new JsonObject();
        out.addProperty("result", "ok");
        out.add("msg", msg);
        return out.toString();
    }

    /** token, order_id, back_reason -> a paid order is asked to be refunded (its unused hours). */
    static String doBackMoney(Request req) {
        JsonObject user = req.user();
        JsonObject o = ownOrder(req);
        if (o == null || !Data.s(o, "order_state").equals("1")) {
            return Reply.error("该订单不能退款");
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
    static String doCancelBack(Request req) {
        JsonObject o = ownOrder(req);
        if (o == null || !Data.s(o, "order_state").equals("2")) {
            return Reply.error("该订单没有在退款");
        }
        o.addProperty("order_state", "1");
        for (String k : new String[]{"back_reason", "back_hours", "back_money", "back_time", "back_state", "back_phone"}) {
            o.addProperty(k, "");
        }
        return Reply.ok("已取消退款");
    }

    // ---- helpers ----

    /** The order named by order_id if it is the token's student's, else null. */
    private static JsonObject ownOrder(Request req) {
        JsonObject user = req.user();
        JsonObject o = req.data.find("orders", "order_id", req.p("order_id"));
        if (user == null || o == null || !Data.s(o, "u_id").equals(Data.s(user, "u_id"))) {
            return null;
        }
        return o;
    }

    /** A copy of the order with its statetitle. */
    private static JsonObject withTitle(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.addProperty("statetitle", STATE_TITLES[Integer.parseInt(Data.s(o, "order_state"))]);
        return c;
    }

    /** The course's price per hour at this level, or null when it has none. */
    private static String levelPrice(JsonObject course, String levName) {
        if (!course.has("levels")) {
            return null;
        }
        for (JsonElement e : course.getAsJsonArray("levels")) {
            if (Data.s(e.getAsJsonObject(), "lev_name").equals(levName)) {
                return Data.s(e.getAsJsonObject(), "lev_price");
            }
        }
        return null;
    }

    private static String surplusMoney(JsonObject o) {
        return money(Double.parseDouble(Data.s(o, "surplus_hours")) * Double.parseDouble(Data.s(o, "hour_price")));
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
