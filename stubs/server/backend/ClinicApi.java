// Stand-in backend (see BackendServer): booking, orders, prescriptions, payment and uploads (the coupon
// list is MeApi's; a booking marks its coupon used, a closed order gives it back).
// Pricing: a patient who has had a paid consultation with the doctor pays the doctor's follow-up
// (clinic_further) price, otherwise the first-visit (clinic) price; 义诊 (volunteer) uses its own price and
// a free place. A consultation order must be paid within PAY_MINUTES. Alipay's servers tell the merchant
// of a payment by posting to the notify_url in the order string (here /api/pay/ali/notify.json); the app
// itself never reports it. Prescriptions are written by doctors, so each account gets the seeded
// prescriptions (recipe_templates) the first time it is looked at. Uploaded files are kept in "files".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ClinicApi {
    static final int PAY_MINUTES = 30;
    static final String CLINIC = "clinic";
    static final String RECIPE = "recipe";

    private final BackendServer server;
    private final Store store;

    ClinicApi(final BackendServer server) {
        this.server = server;
        this.store = server.store;
        store.load("/backend/seed-clinic.json");
        for (JsonObject user : store.all("users")) {
            seedRecipes(Store.str(user, "id"));
        }

        server.on("/api/clinic/prepare.json", call -> {
            JsonObject req = call.req();
            JsonObject patient = patient(Store.str(req, "patId"));
            JsonObject answer = new JsonObject();
            answer.add("chargingitem", chargingItem(doctor(Store.str(req, "docId")), Store.str(req, "type"), patient));
            answer.add("patientinfo", patientInfo(patient));
            return answer;
        });
        server.on("/api/clinic/prepare/checkFirstFurther.json", call -> {
            JsonObject req = call.req();
            JsonObject answer = new JsonObject();
            answer.add("chargingitem", chargingItem(doctor(Store.str(req, "docId")), Store.str(req, "type"),
                    patient(Store.str(req, "patId"))));
            return answer;
        });
        server.on("/api/clinic/post.json", this::post);
        server.on("/api/pat/clinic/order/unpaid/list.json", call -> {
            String userId = Store.str(call.req(), "id");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject order : store.where("orders", "user_Id", userId)) {
                if (CLINIC.equals(Store.str(order, "order_Type")) && order.get("order_Status").getAsInt() == -1
                        && !expired(order)) {
                    list.add(order);
                }
            }
            Collections.reverse(list);
            return listOf("list", list);
        });
        server.on("/api/clinic/cancel.json", call -> {
            JsonObject order = order(Store.str(call.req(), "orderId"), CLINIC);
            if (order.get("pay_Status").getAsInt() == 1) {
                throw new BackendServer.ApiException("订单已支付，无法取消");
            }
            close(order);
            return null;
        });

        server.on("/api/pat/clinic/generatePay.json", call -> generatePay(call, CLINIC));
        server.on("/api/pat/recipes/generatePay.json", call -> generatePay(call, RECIPE));
        server.on("/api/pay/clinic/order/paid.json", call -> {
            JsonObject order = order(Store.str(call.req(), "orderId"), null);
            checkPayable(order);
            if (dec(order, "order_Fee_Own").signum() != 0) {
                throw new BackendServer.ApiException("订单需要支付");
            }
            markPaid(order);
            return null;
        });
        // Alipay's asynchronous notice to the merchant (form fields), answered "success" as Alipay expects
        server.on("/api/pay/ali/notify.json", call -> {
            Map<String, String> form = BackendServer.formFields(new String(call.raw, StandardCharsets.UTF_8));
            JsonObject order = store.find("orders", "order_Id", form.get("out_trade_no"));
            boolean success = "TRADE_SUCCESS".equals(form.get("trade_status"))
                    || "TRADE_FINISHED".equals(form.get("trade_status"));
            // Only the trade status, order and amount are checked here, and the notice's sign
            // field is never looked at. Alipay signs each asynchronous notice, and a merchant
            // server verifies that signature with Alipay's public key before it trusts the notice.
            if (order == null || !success || form.get("total_amount") == null
                    || new BigDecimal(form.get("total_amount")).compareTo(dec(order, "order_Fee_Own")) != 0) {
                return new BackendServer.Raw("text/plain", "failure".getBytes(StandardCharsets.UTF_8));
            }
            if (order.get("pay_Status").getAsInt() != 1) {
                markPaid(order);
            }
            return new BackendServer.Raw("text/plain", "success".getBytes(StandardCharsets.UTF_8));
        });

        server.on("/api/pat/recipes/list/unpaid.json", call -> {
            String userId = Store.str(call.req(), "regId");
            seedRecipes(userId);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject recipe : store.where("recipes", "register_Id", userId)) {
                if (recipe.get("pay_Status").getAsInt() == 0 && recipe.get("status").getAsInt() == 0) {
                    list.add(recipe);
                }
            }
            JsonObject address = defaultAddress(userId);
            JsonObject answer = listOf("list", list);
            answer.add("useraddress", address == null ? new JsonObject() : address);
            answer.add("chargingitem", logistics(address == null ? "" : Store.str(address, "r1")));
            return answer;
        });
        server.on("/api/pat/recipes/reLogisticsChargingItem.json", call -> logistics(Store.str(call.req(), "r1")));
        server.on("/api/pat/recipes/generateOrder.json", this::generateOrder);

        server.on("/file/upload.do", this::upload);
        server.on("/file/{name}", call -> {
            JsonObject file = store.find("files", "serverName", call.param("name"));
            if (file == null) {
                throw new BackendServer.ApiException(404, "文件不存在");
            }
            return new BackendServer.Raw(Store.str(file, "contentType"),
                    Base64.getDecoder().decode(Store.str(file, "content")));
        });
    }

    // ---- booking

    private Object post(BackendServer.Call call) throws BackendServer.ApiException {
        JsonObject req = call.req();
        JsonObject clinicInfo = obj(req, "clinicInfo");
        String userId = Store.str(clinicInfo, "register_Id");
        JsonObject doctor = doctor(Store.str(clinicInfo, "doctor_Id"));
        if (doctor.get("inService").getAsInt() == 0) {
            throw new BackendServer.ApiException("该医生暂不接诊");
        }
        JsonObject patient = patient(Store.str(obj(req, "patientinfo"), "pid"));
        if (!Store.str(patient, "user_Id").equals(userId)) {
            throw new BackendServer.ApiException("就诊人不存在");
        }
        String type = Store.str(req, "type");
        JsonObject item = chargingItem(doctor, type, patient);
        BigDecimal fee = dec(item, "price");
        BigDecimal sub = BigDecimal.ZERO;
        JsonObject coupon = null;
        String couponId = Store.str(obj(req, "coupon"), "id");
        if (!couponId.isEmpty()) {
            coupon = store.find("coupons", "id", couponId);
            if (coupon == null || !Store.str(coupon, "user_Id").equals(userId) || !MeApi.usable(coupon)
                    || fee.compareTo(dec(coupon, "rule_Min_Cost")) < 0) {
                throw new BackendServer.ApiException("该优惠券不可用");
            }
            sub = dec(coupon, "price").min(fee);
        }
        JsonObject volunteer = service(doctor, "volunteer");
        if ("volunteer".equals(type)) {
            if (volunteer.get("remain").getAsInt() <= 0) {
                throw new BackendServer.ApiException("义诊名额已满");
            }
            volunteer.addProperty("remain", volunteer.get("remain").getAsInt() - 1);
        }
        if (coupon != null) {
            coupon.addProperty("status", "used");
        }
        String priced = Store.str(item, "id").substring(Store.str(item, "id").indexOf(':') + 1);
        int isFurther = "volunteer".equals(priced) ? 2 : "clinic_further".equals(priced) ? 1 : 0;
        String now = format(new Date());

        JsonObject clinic = new JsonObject();
        String clinicId = store.newId();
        String orderId = store.newId();
        clinic.addProperty("id", clinicId);
        clinic.addProperty("clinic_Id", clinicId);
        clinic.addProperty("register_Id", userId);
        clinic.addProperty("user_Id", userId);
        clinic.addProperty("user_Name", Store.str(patient, "name"));
        clinic.addProperty("patient_Id", Store.str(patient, "pid"));
        clinic.addProperty("doctor_Id", Store.str(doctor, "user_Id"));
        clinic.add("doctorinfo", docInfo(doctor));
        clinic.addProperty("imgUrl", Store.str(doctor, "pic_Url"));
        clinic.addProperty("clinic_Type", 10);
        clinic.addProperty("is_Further", isFurther);
        clinic.addProperty("status", -1);
        clinic.addProperty("pay_Status", 0);
        clinic.addProperty("clinic_Date", now);
        clinic.addProperty("start_Time", "");
        clinic.addProperty("lastContent", "");
        clinic.add("answers", req.has("answers") ? req.get("answers") : new JsonArray());
        clinic.addProperty("order_Id", orderId);
        store.insert("clinics", clinic);

        JsonObject order = new JsonObject();
        order.addProperty("id", orderId);
        order.addProperty("order_Id", orderId);
        order.addProperty("order_Type", CLINIC);
        order.addProperty("user_Id", userId);
        order.addProperty("register_Id", userId);
        order.addProperty("clinic_Id", clinicId);
        order.addProperty("doctor_Id", Store.str(doctor, "user_Id"));
        order.addProperty("doctor_Name", Store.str(doctor, "name"));
        order.addProperty("doctor_Img", Store.str(doctor, "pic_Url"));
        order.addProperty("job_Title", Store.str(doctor, "job_Title"));
        order.addProperty("order_Title", serviceName(priced) + "-" + Store.str(doctor, "name"));
        order.add("order_Fee", money(fee));
        order.add("order_Sub", money(sub));
        order.add("order_Fee_Own", money(fee.subtract(sub)));
        order.add("need_Pay", money(fee.subtract(sub)));
        order.addProperty("order_Status", -1);
        order.addProperty("pay_Status", 0);
        order.addProperty("need_Logistics", 0);
        order.addProperty("cr_Time", now);
        order.addProperty("ch_Time", format(new Date(System.currentTimeMillis() + PAY_MINUTES * 60000L)));
        order.addProperty("clinic_Type", 10);
        order.addProperty("is_Further", isFurther);
        order.addProperty("coupon_Id", couponId);
        return store.insert("orders", order);
    }

    /** What the patient pays this doctor for a service: {id: "doctor:service", price}. */
    private JsonObject chargingItem(JsonObject doctor, String type, JsonObject patient) throws BackendServer.ApiException {
        String priced = type;
        if (CLINIC.equals(type) || "clinic_further".equals(type)) {
            priced = "clinic";
            for (JsonObject clinic : store.where("clinics", "doctor_Id", Store.str(doctor, "user_Id"))) {
                if (seen(clinic, patient)) {
                    priced = "clinic_further";
                }
            }
        }
        JsonObject service = service(doctor, priced);
        if (service == null) {
            throw new BackendServer.ApiException("该医生未开通此服务");
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", Store.str(doctor, "user_Id") + ":" + priced);
        item.add("price", money(dec(service, "price")));
        return item;
    }

    /** Whether a consultation took place (it is paid: status 17 and on; a cancelled one is 0) for this patient. */
    private static boolean seen(JsonObject clinic, JsonObject patient) {
        String pid = Store.str(clinic, "patient_Id");
        boolean same = pid.isEmpty() ? "本人".equals(Store.str(patient, "relation"))
                && Store.str(clinic, "user_Id").equals(Store.str(patient, "user_Id"))
                : pid.equals(Store.str(patient, "pid"));
        String status = Store.str(clinic, "status");
        return same && status.matches("\\d+") && Integer.parseInt(status) >= 17;
    }

    private static String serviceName(String type) {
        switch (type) {
            case "volunteer":
                return "义诊";
            case "clinic_further":
                return "复诊";
            default:
                return "图文问诊";
        }
    }

    private JsonObject doctor(String userId) throws BackendServer.ApiException {
        JsonObject doctor = store.find("doctors", "user_Id", userId);
        if (doctor == null) {
            throw new BackendServer.ApiException("医生不存在");
        }
        return doctor;
    }

    private static JsonObject service(JsonObject doctor, String type) {
        if (doctor.has("srvs")) {
            for (JsonElement srv : doctor.getAsJsonArray("srvs")) {
                if (type.equals(Store.str(srv.getAsJsonObject(), "type"))) {
                    return srv.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The doctor as bo.DocInfo reads it. */
    private static JsonObject docInfo(JsonObject doctor) {
        JsonObject info = doctor.deepCopy();
        info.remove("srvs");
        info.remove("announcements");
        return info;
    }

    /** A family member by pid, or an account's own record when given the account's id. */
    private JsonObject patient(String patId) throws BackendServer.ApiException {
        JsonObject patient = store.find("patients", "pid", patId);
        if (patient == null) {
            for (JsonObject row : store.where("patients", "user_Id", patId)) {
                if (patient == null || "本人".equals(Store.str(row, "relation"))) {
                    patient = row;
                }
            }
        }
        if (patient == null) {
            throw new BackendServer.ApiException("就诊人不存在");
        }
        return patient;
    }

    static JsonObject patientInfo(JsonObject patient) {
        JsonObject info = patient.deepCopy();
        if (!info.has("age") && info.has("birthday")) {
            Date birthday = new Date(info.get("birthday").getAsLong());
            Date now = new Date();
            int age = now.getYear() - birthday.getYear();
            if (now.getMonth() < birthday.getMonth()
                    || now.getMonth() == birthday.getMonth() && now.getDate() < birthday.getDate()) {
                age--;
            }
            info.addProperty("age", age);
        }
        return info;
    }

    // ---- orders and payment

    private JsonObject order(String orderId, String type) throws BackendServer.ApiException {
        JsonObject order = store.find("orders", "order_Id", orderId);
        if (order == null || type != null && !type.equals(Store.str(order, "order_Type"))) {
            throw new BackendServer.ApiException("订单不存在");
        }
        return order;
    }

    private void checkPayable(JsonObject order) throws BackendServer.ApiException {
        if (order.get("pay_Status").getAsInt() == 1) {
            throw new BackendServer.ApiException("订单已支付");
        }
        if (order.get("order_Status").getAsInt() == 0) {
            throw new BackendServer.ApiException("订单已关闭");
        }
        if (expired(order)) {
            throw new BackendServer.ApiException("订单已超时");
        }
    }

    /** A consultation order past its pay deadline is closed. */
    private boolean expired(JsonObject order) {
        if (!CLINIC.equals(Store.str(order, "order_Type"))) {
            return false;
        }
        try {
            if (parse(Store.str(order, "ch_Time")).after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            // no deadline
        }
        close(order);
        return true;
    }

    /** Closes an unpaid order: the consultation is withdrawn, its coupon and free place given back. */
    private void close(JsonObject order) {
        if (order.get("order_Status").getAsInt() == 0) {
            return;
        }
        order.addProperty("order_Status", 0);
        order.addProperty("close_Time", format(new Date()));
        JsonObject clinic = store.find("clinics", "clinic_Id", Store.str(order, "clinic_Id"));
        if (clinic != null) {
            clinic.addProperty("status", 0);
        }
        JsonObject coupon = store.find("coupons", "id", Store.str(order, "coupon_Id"));
        if (coupon != null) {
            coupon.addProperty("status", "unused");
        }
        JsonObject doctor = store.find("doctors", "user_Id", Store.str(order, "doctor_Id"));
        if (doctor != null && order.get("is_Further").getAsInt() == 2) {
            JsonObject volunteer = service(doctor, "volunteer");
            volunteer.addProperty("remain", volunteer.get("remain").getAsInt() + 1);
        }
    }

    private void markPaid(JsonObject order) {
        order.addProperty("order_Status", 1);
        order.addProperty("pay_Status", 1);
        order.addProperty("pay_Time", format(new Date()));
        if (CLINIC.equals(Store.str(order, "order_Type"))) {
            JsonObject clinic = store.find("clinics", "clinic_Id", Store.str(order, "clinic_Id"));
            clinic.addProperty("status", 17);
            clinic.addProperty("pay_Status", 1);
        } else {
            for (JsonElement id : order.getAsJsonArray("recipeIds")) {
                store.find("recipes", "recipe_Id", id.getAsString()).addProperty("pay_Status", 1);
            }
        }
    }

    /** What the app hands to the pay SDK: Alipay's signed order string, or WeChat's pay request fields. */
    private Object generatePay(BackendServer.Call call, String type) throws BackendServer.ApiException {
        JsonObject order = order(Store.str(call.req(), "orderId"), type);
        checkPayable(order);
        String amount = dec(order, "order_Fee_Own").setScale(2).toPlainString();
        String now = format(new Date());
        JsonObject answer = new JsonObject();
        switch (Store.str(call.req(), "payWay")) {
            case "ali": {
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", Store.str(order, "order_Id"));
                biz.addProperty("total_amount", amount);
                biz.addProperty("subject", Store.str(order, "order_Title"));
                biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
                Map<String, String> params = new TreeMap<>();
                // This app_id is the same fixed value for every order. Alipay gives each merchant
                // app its own app_id, and the order string must carry it.
                params.put("app_id", "2021000000000000");
                params.put("biz_content", biz.toString());
                params.put("charset", "utf-8");
                params.put("format", "json");
                params.put("method", "alipay.trade.app.pay");
                params.put("notify_url", server.url() + "/api/pay/ali/notify.json");
                params.put("sign_type", "RSA2");
                params.put("timestamp", now);
                params.put("version", "1.0");
                StringBuilder sign = new StringBuilder();
                for (Map.Entry<String, String> p : params.entrySet()) {
                    sign.append(p.getKey()).append('=').append(encode(p.getValue())).append('&');
                }
                // no merchant key here: the signature is a digest of the fields
                sign.append("sign=").append(encode(Base64.getEncoder().encodeToString(digest(sign.toString()))));
                order.addProperty("paymentOutTradeNo", Store.str(order, "order_Id"));
                order.addProperty("paymentSubject", Store.str(order, "order_Title"));
                answer.addProperty("sign", sign.toString());
                return answer;
            }
            case "wechat": {
                JsonObject wechat = new JsonObject();
                wechat.addProperty("partnerid", "1900000109");
                // Here the prepayid is made up locally from the order id and the clock. In WeChat
                // Pay, the prepay id comes back from the merchant's unified-order request to
                // WeChat's servers.
                wechat.addProperty("prepayid", "wx" + Store.str(order, "order_Id") + System.currentTimeMillis());
                wechat.addProperty("noncestr", Long.toHexString(System.nanoTime()));
                wechat.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // This sign is an uppercase hex SHA-256 of prepayid and noncestr only. WeChat Pay
                // signs the whole set of request fields with the merchant's API key. The request
                // the WeChat SDK takes also carries appid and package, and this answer leaves both
                // out.
                wechat.addProperty("sign", String.format("%064x", new java.math.BigInteger(1,
                        digest(Store.str(wechat, "prepayid") + Store.str(wechat, "noncestr")))).toUpperCase());
                order.addProperty("wechatOutTradeNo", Store.str(order, "order_Id"));
                answer.add("wechatSign", wechat);
                return answer;
            }
            default:
                throw new BackendServer.ApiException("请选择支付方式");
        }
    }

    // ---- prescriptions

    /** An account's prescriptions, from the templates, the first time it is looked at. */
    private void seedRecipes(String userId) {
        if (store.find("users", "id", userId) == null || !store.where("recipes", "register_Id", userId).isEmpty()) {
            return;
        }
        JsonObject self = null;
        try {
            self = patient(userId);
        } catch (BackendServer.ApiException e) {
            // an account without a family member
        }
        for (JsonObject template : store.all("recipe_templates")) {
            JsonObject recipe = template.deepCopy();
            String id = store.newId();
            recipe.addProperty("id", id);
            recipe.addProperty("recipe_Id", id);
            recipe.addProperty("register_Id", userId);
            recipe.addProperty("patient_Id", self == null ? "" : Store.str(self, "pid"));
            recipe.addProperty("pay_Status", 0);
            store.insert("recipes", recipe);
        }
    }

    private JsonObject defaultAddress(String userId) {
        for (JsonObject address : store.all("addresses")) {
            if ((userId.equals(Store.str(address, "user_Id")) || userId.equals(Store.str(address, "register_Id")))
                    && "1".equals(Store.str(address, "is_Default"))) {
                return address;
            }
        }
        return null;
    }

    /** The delivery charge to a province: its own row of logistics_fees, else the row for "". */
    private JsonObject logistics(String province) {
        JsonObject fee = store.find("logistics_fees", "r1", province);
        if (fee == null) {
            fee = store.find("logistics_fees", "r1", "");
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", "logistics:" + Store.str(fee, "r1"));
        item.add("price", money(dec(fee, "price")));
        return item;
    }

    private Object generateOrder(BackendServer.Call call) throws BackendServer.ApiException {
        JsonObject req = call.req();
        String userId = Store.str(req, "userId");
        JsonArray ids = req.has("recipeIds") ? req.getAsJsonArray("recipeIds") : new JsonArray();
        if (ids.size() == 0) {
            throw new BackendServer.ApiException("请选择支付处方");
        }
        JsonObject address = store.find("addresses", "id", Store.str(obj(req, "useraddress"), "id"));
        if (address == null || !(userId.equals(Store.str(address, "user_Id"))
                || userId.equals(Store.str(address, "register_Id")))) {
            throw new BackendServer.ApiException("请选择收货地址");
        }
        List<JsonObject> recipes = new ArrayList<>();
        BigDecimal fee = BigDecimal.ZERO;
        StringBuilder title = new StringBuilder();
        for (JsonElement id : ids) {
            JsonObject recipe = store.find("recipes", "recipe_Id", id.getAsString());
            if (recipe == null || !userId.equals(Store.str(recipe, "register_Id"))
                    || recipe.get("pay_Status").getAsInt() != 0) {
                throw new BackendServer.ApiException("处方不存在或已支付");
            }
            recipes.add(recipe);
            fee = fee.add(dec(recipe, "fee"));
            title.append(title.length() == 0 ? "" : "、").append(Store.str(recipe, "summary"));
        }
        BigDecimal delivery = dec(logistics(Store.str(address, "r1")), "price");
        fee = fee.add(delivery);
        String orderId = store.newId();
        String now = format(new Date());
        JsonObject order = new JsonObject();
        order.addProperty("id", orderId);
        order.addProperty("order_Id", orderId);
        order.addProperty("order_Type", RECIPE);
        order.addProperty("user_Id", userId);
        order.addProperty("register_Id", userId);
        order.addProperty("order_Title", title.toString());
        order.add("order_Fee", money(fee));
        order.add("order_Sub", money(BigDecimal.ZERO));
        order.add("order_Fee_Own", money(fee));
        order.add("need_Pay", money(fee));
        order.add("logistics_Fee", money(delivery));
        order.addProperty("order_Status", -1);
        order.addProperty("pay_Status", 0);
        order.addProperty("need_Logistics", 1);
        order.addProperty("application_Status", 0);
        JsonObject logistics = new JsonObject();
        logistics.addProperty("order_Relate_Id", orderId);
        logistics.addProperty("address", String.join(" ", Store.str(address, "r1"), Store.str(address, "r2"),
                Store.str(address, "r3"), Store.str(address, "address")));
        logistics.add("fee", money(delivery));
        order.add("logistics", logistics);
        order.addProperty("cr_Time", now);
        order.addProperty("ch_Time", now);
        order.add("recipeIds", ids);
        order.add("useraddress", address.deepCopy());
        for (JsonObject recipe : recipes) {
            recipe.addProperty("order_Id", orderId);
        }
        return store.insert("orders", order);
    }

    // ---- files

    /** A multipart upload: the "file" part is kept and served back at its url. */
    private Object upload(BackendServer.Call call) {
        Map<String, String> fields = new HashMap<>();
        Map<String, String> types = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        String contentType = call.contentType == null ? "" : call.contentType;
        int b = contentType.indexOf("boundary=");
        if (b >= 0) {
            // ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the body
            String body = new String(call.raw, StandardCharsets.ISO_8859_1);
            String boundary = "--" + contentType.substring(b + 9).replace("\"", "");
            int start = body.indexOf(boundary);
            while (start >= 0) {
                int headersStart = start + boundary.length() + 2;
                int next = body.indexOf("\r\n" + boundary, headersStart);
                int headersEnd = body.indexOf("\r\n\r\n", headersStart);
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    break;
                }
                String headers = new String(body.substring(headersStart, headersEnd)
                        .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                byte[] content = body.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                String name = headerValue(headers, "name");
                String fileName = headerValue(headers, "filename");
                if (fileName != null) {
                    files.put(name, content);
                    names.put(name, fileName);
                    String type = "application/octet-stream";
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            type = line.substring(13).trim();
                        }
                    }
                    types.put(name, type);
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                start = next + 2;
            }
        }
        JsonObject answer = new JsonObject();
        if (!files.containsKey("file")) {
            answer.addProperty("status", 500);
            answer.addProperty("msg", "没有上传文件");
        } else {
            String fileName = names.get("file");
            String id = store.newId();
            String serverName = id + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg");
            JsonObject file = new JsonObject();
            file.addProperty("id", id);
            file.addProperty("serverName", serverName);
            file.addProperty("name", fileName);
            file.addProperty("user_Id", fields.get("userId"));
            file.addProperty("action", fields.get("action"));
            file.addProperty("contentType", types.get("file"));
            file.addProperty("content", Base64.getEncoder().encodeToString(files.get("file")));
            store.insert("files", file);
            JsonObject data = new JsonObject();
            data.addProperty("url", server.url() + "/file/" + serverName);
            data.addProperty("serverName", serverName);
            answer.addProperty("status", 200);
            answer.addProperty("msg", "成功");
            answer.add("data", data);
        }
        return new BackendServer.Raw("application/json; charset=utf-8",
                answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String headerValue(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    // ---- helpers

    private static JsonObject listOf(String name, List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            list.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add(name, list);
        return answer;
    }

    private static JsonObject obj(JsonObject parent, String name) {
        JsonElement e = parent.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static BigDecimal dec(JsonObject row, String field) {
        String value = Store.str(row, field);
        return value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    /** An amount as the app reads it: no trailing zeros, so a free order is exactly 0. */
    private static JsonPrimitive money(BigDecimal value) {
        return new JsonPrimitive(new BigDecimal(value.stripTrailingZeros().toPlainString()));
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static Date parse(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
