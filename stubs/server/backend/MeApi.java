// Stand-in backend (see BackendServer): the Me tab's paths: profile, family members and their health
// records, addresses, coupons, consultation and medical records, extra appointments, notices, ratings,
// orders awaiting delivery, real-name verification, and the pages the Me screens load.
// Its made-up data is seed-me.json beside it.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MeApi {
    static final String SELF = "本人";

    MeApi(BackendServer server) {
        final Store store = server.store;
        store.load("/backend/seed-me.json");

        // Profile: the name (also the self record's) and the avatar's URL.
        server.on("/api/pat/info/update.json", call -> {
            JsonObject req = call.req();
            JsonObject user = user(store, Store.str(req, "id"));
            String name = Store.str(req, "name").trim();
            if (name.isEmpty()) {
                throw new BackendServer.ApiException("姓名不能为空");
            }
            user.addProperty("name", name);
            if (req.has("img_Url")) {
                user.addProperty("img_Url", Store.str(req, "img_Url"));
            }
            JsonObject self = self(store, Store.str(user, "id"));
            if (self != null) {
                self.addProperty("name", name);
            }
            return one("userInfo", AccountApi.userInfo(user));
        });

        // Coupons: the user's usable ones, the nearest expiry first; the Me tab lists and counts them, and
        // MedicalRecordActivity chooses one of them for a booking (ClinicApi marks it used).
        server.on("/api/pat/coupon/list.json", call -> one("couponUsers", coupons(store, Store.str(call.req(), "id"))));
        server.on("/api/pat/coupon/count.json", call -> one("count", coupons(store, Store.str(call.req(), "id")).size()));

        // Family members (patients rows): the self record first; it can be edited but not doubled.
        server.on("/api/pat/relation/pat/list.json", call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject row : store.where("patients", "user_Id", Store.str(call.req(), "id"))) {
                list.add(patientInfo(row));
            }
            list.sort(Comparator.comparing(row -> !SELF.equals(Store.str(row, "relation"))));
            return one("list", list);
        });
        server.on("/api/pat/relation/pat/get.json", call -> {
            JsonObject member = member(store, Store.str(req(call), "id"));
            JsonObject answer = one("patientinfo", patientInfo(member));
            answer.add("list", BackendServer.GSON.toJsonTree(answers(store, Store.str(member, "pid"))));
            return answer;
        });
        server.on("/api/pat/relation/pat/post.json", call -> {
            JsonObject req = call.req();
            JsonObject row = new JsonObject();
            row.addProperty("user_Id", Store.str(user(store, Store.str(req, "register_Id")), "id"));
            fillMember(store, row, req);
            store.insert("patients", row).addProperty("pid", Store.str(row, "id"));
            return null;
        });
        server.on("/api/pat/relation/pat/update.json", call -> {
            JsonObject req = call.req();
            JsonObject row = store.find("patients", "pid", Store.str(req, "pid"));
            if (row == null || !Store.str(row, "user_Id").equals(Store.str(req, "register_Id"))) {
                throw new BackendServer.ApiException("就诊人不存在");
            }
            fillMember(store, row, req);
            return null;
        });
        // The extra health answers, sent by assets/inquiry/basic_info.html: each answer replaces the
        // member's one to that question; an empty answer removes it.
        server.on("/api/pat/relation/pat/extra/update.json", call -> {
            JsonObject req = req(call);
            String pid = Store.str(member(store, Store.str(req, "patientId")), "pid");
            for (JsonElement e : req.getAsJsonArray("answers")) {
                JsonObject answer = e.getAsJsonObject();
                String questionId = Store.str(answer, "question_Id");
                for (JsonObject old : answers(store, pid)) {
                    if (Store.str(old, "question_Id").equals(questionId)) {
                        store.all("health_answers").remove(old);
                    }
                }
                if (!Store.str(answer, "answer_Content").trim().isEmpty()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("patient_Id", pid);
                    row.addProperty("question_Id", questionId);
                    row.addProperty("question_Title", Store.str(answer, "question_Title"));
                    row.addProperty("answer_Content", Store.str(answer, "answer_Content").trim());
                    store.insert("health_answers", row);
                }
            }
            return null;
        });

        // Delivery addresses (bo.Address + user_Id): one default at most, the default listed first.
        server.on("/api/pat/address/list.json", call -> {
            List<JsonObject> list = store.where("addresses", "user_Id", Store.str(call.req(), "register_Id"));
            list.sort(Comparator.comparing(row -> !"1".equals(Store.str(row, "is_Default"))));
            return one("list", list);
        });
        server.on("/api/pat/address/post.json", call -> {
            JsonObject req = call.req();
            String owner = Store.str(user(store, Store.str(req, "register_Id")), "id");
            JsonObject row = new JsonObject();
            row.addProperty("user_Id", owner);
            row.addProperty("register_Id", owner);
            fillAddress(row, req);
            boolean first = store.where("addresses", "user_Id", owner).isEmpty();
            store.insert("addresses", row);
            if (first || "1".equals(Store.str(req, "is_Default"))) {
                setDefault(store, row);
            }
            return null;
        });
        server.on("/api/pat/address/update.json", call -> {
            JsonObject row = address(store, call.req());
            fillAddress(row, call.req());
            if ("1".equals(Store.str(call.req(), "is_Default"))) {
                setDefault(store, row);
            }
            return null;
        });
        server.on("/api/pat/address/disable.json", call -> {
            store.all("addresses").remove(address(store, call.req()));
            return null;
        });
        server.on("/api/pat/address/update/isDefault.json", call -> {
            setDefault(store, address(store, call.req()));
            return null;
        });

        // A member's consultations (clinics rows: the member's pid in patient_Id; a row without one is the
        // account holder's own) and medical records (emrs rows, as ChatApi keeps them), newest first, with
        // the member. ChatApi serves a record's page (/page/emr/{id}).
        server.on("/api/pat/clinic/list.json", call -> {
            JsonObject member = member(store, Store.str(call.req(), "patId"));
            boolean self = SELF.equals(Store.str(member, "relation"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject row : store.all("clinics")) {
                String pid = Store.str(row, "patient_Id");
                boolean mine = !pid.isEmpty() ? pid.equals(Store.str(member, "pid"))
                        : self && Store.str(row, "user_Id").equals(Store.str(member, "user_Id"));
                if (mine) {
                    JsonObject clinic = row.deepCopy();
                    JsonObject doctor = doctor(store, Store.str(row, "doctor_Id"));
                    if (!clinic.has("doctorinfo") && doctor != null) {
                        clinic.add("doctorinfo", doctor);
                    }
                    list.add(clinic);
                }
            }
            list.sort(Comparator.comparing((JsonObject row) -> Store.str(row, "clinic_Date")).reversed());
            JsonObject answer = one("clinicInfos", list);
            answer.add("patientinfo", patientInfo(member));
            return answer;
        });
        server.on("/api/pat/emr/list.json", call -> {
            JsonObject member = member(store, Store.str(call.req(), "id"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject sheet : store.where("emrs", "patient_Id", Store.str(member, "pid"))) {
                JsonObject record = new JsonObject();
                for (String field : new String[]{"id", "patient_Id", "doc_Id", "summary"}) {
                    record.addProperty(field, Store.str(sheet, field));
                }
                record.addProperty("create_Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(sheet.get("create_Time").getAsLong())));
                list.add(record);
            }
            list.sort(Comparator.comparing((JsonObject row) -> Store.str(row, "create_Time")).reversed());
            JsonObject answer = one("emrsheets", list);
            answer.add("patientinfo", patientInfo(member));
            return answer;
        });

        // Extra out-patient appointments (cutins rows) made for the user or a family member.
        server.on("/api/pat/clinic/registerE/list.json", call -> {
            String owner = Store.str(call.req(), "id");
            Set<String> ids = new HashSet<>();
            ids.add(owner);
            for (JsonObject member : store.where("patients", "user_Id", owner)) {
                ids.add(Store.str(member, "pid"));
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject row : store.all("cutins")) {
                if (ids.contains(Store.str(row, "pat_Id"))) {
                    list.add(row);
                }
            }
            list.sort(Comparator.comparing(row -> Store.str(row, "clinic_Date")));
            return one("list", list);
        });
        server.on("/page/cutting/{id}", call -> {
            JsonObject cutIn = store.find("cutins", "id", call.param("id"));
            if (cutIn == null) {
                return page("门诊加号单", "没有这张加号单");
            }
            JsonObject doctor = doctor(store, Store.str(cutIn, "doc_Id"));
            String ampm = "pm".equals(Store.str(cutIn, "ampm")) ? "下午" : "上午";
            return page("门诊加号单",
                    "医生：" + (doctor == null ? "" : Store.str(doctor, "name") + " " + Store.str(doctor, "hosp_Info")),
                    "就诊时间：" + Store.str(cutIn, "clinic_Date") + " " + ampm + " "
                            + Store.str(cutIn, "clinic_Start_Time") + " - " + Store.str(cutIn, "clinic_End_Time"),
                    "请凭此单于就诊时间到医院挂号处取号。");
        });

        // Notices to the user (user_Id) and to every user (no user_Id), newest first, a page at a time;
        // type 0 is all of them, 1-4 the tabs 医生通知, 平台公告, 订单消息, 其他.
        server.on("/api/notice/patients/mine/list.json", call -> {
            JsonObject req = call.req();
            String type = Store.str(req, "type");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject row : store.all("notices")) {
                String to = Store.str(row, "user_Id");
                if ((to.isEmpty() || to.equals(Store.str(req, "registerId")))
                        && ("0".equals(type) || Store.str(row, "type").equals(type))) {
                    list.add(row);
                }
            }
            list.sort(Comparator.comparing((JsonObject row) -> Store.str(row, "create_Time")).reversed());
            int pageLen = Math.max(1, req.get("pageLen").getAsInt());
            int from = Math.min(list.size(), (Math.max(1, req.get("current").getAsInt()) - 1) * pageLen);
            return one("notices", list.subList(from, Math.min(list.size(), from + pageLen)));
        });

        // The ratings the user gave, newest first.
        server.on("/api/pat/rate/list.json", call -> {
            List<JsonObject> list = store.where("rates", "user_Id", Store.str(call.req(), "id"));
            list.sort(Comparator.comparing((JsonObject row) -> Store.str(row, "create_Time")).reversed());
            return one("rates", list);
        });

        // Orders paid, to be delivered, and not yet received (application_Status 0), newest first.
        server.on("/api/pat/order/unchecked/list.json", call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject row : store.where("orders", "register_Id", Store.str(call.req(), "id"))) {
                if ("1".equals(Store.str(row, "pay_Status")) && "1".equals(Store.str(row, "need_Logistics"))
                        && "0".equals(Store.str(row, "application_Status"))) {
                    list.add(row);
                }
            }
            list.sort(Comparator.comparing((JsonObject row) -> Store.str(row, "cr_Time")).reversed());
            return one("list", list);
        });

        // Real-name verification: status 0 pending, 1 approved, 2 refused; no row is none.
        server.on("/api/pat/info/qualify/get.json", call ->
                one("qualify", store.find("qualifies", "user_Id", Store.str(call.req(), "id"))));
        server.on("/api/pat/info/qualify/post.json", call -> {
            JsonObject req = call.req();
            String owner = Store.str(user(store, Store.str(req, "user_Id")), "id");
            JsonObject row = store.find("qualifies", "user_Id", owner);
            if (row != null && "0".equals(Store.str(row, "status"))) {
                throw new BackendServer.ApiException("认证审核中，请勿重复提交");
            }
            if (row != null && "1".equals(Store.str(row, "status"))) {
                throw new BackendServer.ApiException("已通过认证");
            }
            if (Store.str(req, "name").trim().isEmpty() || !Store.str(req, "id_Card").matches("\\d{17}[\\dX]")) {
                throw new BackendServer.ApiException("姓名或身份证号不正确");
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("user_Id", owner);
                store.insert("qualifies", row);
            }
            row.addProperty("name", Store.str(req, "name").trim());
            row.addProperty("id_Card", Store.str(req, "id_Card"));
            row.addProperty("status", 0);
            return one("qualify", row);
        });

        // About us and the service instructions (pages rows).
        server.on("/page/pat/about", call -> page(store, "about"));
        server.on("/page/pat/serv", call -> page(store, "serv"));
    }

    private static JsonObject one(String key, Object value) {
        JsonObject object = new JsonObject();
        object.add(key, BackendServer.GSON.toJsonTree(value));
        return object;
    }

    /** The request's "req"; the app's page sends its JSON as text/plain (no CORS preflight). */
    private static JsonObject req(BackendServer.Call call) {
        if (call.body.size() == 0 && call.raw.length > 0) {
            JsonElement body = new JsonParser().parse(new String(call.raw, StandardCharsets.UTF_8));
            if (body.isJsonObject() && body.getAsJsonObject().has("req")) {
                return body.getAsJsonObject().getAsJsonObject("req");
            }
        }
        return call.req();
    }

    private static JsonObject user(Store store, String id) throws BackendServer.ApiException {
        JsonObject user = store.find("users", "id", id);
        if (user == null) {
            throw new BackendServer.ApiException("用户不存在");
        }
        return user;
    }

    private static JsonObject self(Store store, String userId) {
        for (JsonObject row : store.where("patients", "user_Id", userId)) {
            if (SELF.equals(Store.str(row, "relation"))) {
                return row;
            }
        }
        return null;
    }

    /** A family member by pid; an account's id stands for its self record (MeFragment sends it so). */
    private static JsonObject member(Store store, String id) throws BackendServer.ApiException {
        JsonObject member = store.find("patients", "pid", id);
        if (member == null) {
            member = self(store, id);
        }
        if (member == null) {
            throw new BackendServer.ApiException("就诊人不存在");
        }
        return member;
    }

    /** A patients row as bo.PatientInfo, its age counted from the birthday. */
    private static JsonObject patientInfo(JsonObject row) {
        JsonObject info = row.deepCopy();
        long birthday = row.has("birthday") && !row.get("birthday").isJsonNull() ? row.get("birthday").getAsLong() : 0;
        if (birthday != 0) {
            LocalDate born = Instant.ofEpochMilli(birthday).atZone(ZoneId.systemDefault()).toLocalDate();
            info.addProperty("age", Period.between(born, LocalDate.now()).getYears());
        }
        return info;
    }

    private static void fillMember(Store store, JsonObject row, JsonObject req) throws BackendServer.ApiException {
        if (Store.str(req, "name").trim().isEmpty()) {
            throw new BackendServer.ApiException("请填写姓名");
        }
        JsonObject self = self(store, Store.str(row, "user_Id"));
        String relation = self == row ? SELF : Store.str(req, "relation").isEmpty() ? "家属" : Store.str(req, "relation");
        if (SELF.equals(relation) && self != null && self != row) {
            throw new BackendServer.ApiException("已有本人的档案");
        }
        for (String field : new String[]{"name", "tel", "live_Addr"}) {
            row.addProperty(field, Store.str(req, field));
        }
        for (String field : new String[]{"gender", "height", "weight", "birthday"}) {
            row.add(field, req.get(field));
        }
        row.addProperty("relation", relation);
    }

    private static List<JsonObject> answers(Store store, String pid) {
        List<JsonObject> list = store.where("health_answers", "patient_Id", pid);
        list.sort(Comparator.comparing(row -> Store.str(row, "question_Id")));
        return list;
    }

    private static List<JsonObject> coupons(Store store, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : store.where("coupons", "user_Id", userId)) {
            if (usable(row)) {
                list.add(row);
            }
        }
        list.sort(Comparator.comparing(MeApi::validTime));
        return list;
    }

    /** A coupon not used (status "used") and not expired. */
    static boolean usable(JsonObject coupon) {
        return !"used".equals(Store.str(coupon, "status")) && validTime(coupon) > System.currentTimeMillis();
    }

    /** A coupon's expiry (ms); one without any does not expire. */
    private static long validTime(JsonObject coupon) {
        return Store.str(coupon, "rule_Valid_Time").isEmpty() ? Long.MAX_VALUE : coupon.get("rule_Valid_Time").getAsLong();
    }

    private static JsonObject address(Store store, JsonObject req) throws BackendServer.ApiException {
        JsonObject row = store.find("addresses", "id", Store.str(req, "id"));
        if (row == null || !Store.str(row, "user_Id").equals(Store.str(req, "register_Id"))) {
            throw new BackendServer.ApiException("地址不存在");
        }
        return row;
    }

    private static void fillAddress(JsonObject row, JsonObject req) throws BackendServer.ApiException {
        if (Store.str(req, "name").trim().isEmpty()) {
            throw new BackendServer.ApiException("请填写姓名");
        }
        if (!Store.str(req, "tel").matches("1\\d{10}")) {
            throw new BackendServer.ApiException("无效手机号");
        }
        if (Store.str(req, "r1").isEmpty() || Store.str(req, "r2").isEmpty() || Store.str(req, "r3").isEmpty()) {
            throw new BackendServer.ApiException("请选择地区");
        }
        if (Store.str(req, "address").trim().isEmpty()) {
            throw new BackendServer.ApiException("请填写详细地址");
        }
        for (String field : new String[]{"name", "tel", "r1", "r2", "r3", "address"}) {
            row.addProperty(field, Store.str(req, field).trim());
        }
        if (!row.has("is_Default")) {
            row.addProperty("is_Default", 0);
        }
    }

    private static void setDefault(Store store, JsonObject address) {
        for (JsonObject row : store.where("addresses", "user_Id", Store.str(address, "user_Id"))) {
            row.addProperty("is_Default", row == address ? 1 : 0);
        }
    }

    /** A doctor as bo.DocInfo, by the doctor's id or user id. */
    private static JsonObject doctor(Store store, String id) {
        JsonObject row = store.find("doctors", "id", id);
        if (row == null) {
            row = store.find("doctors", "user_Id", id);
        }
        if (row == null) {
            return null;
        }
        JsonObject info = new JsonObject();
        for (String field : new String[]{"id", "user_Id", "name", "job_Title", "hosp_Info", "dept_Info", "pic_Url"}) {
            info.addProperty(field, Store.str(row, field));
        }
        return info;
    }

    private static BackendServer.Raw page(Store store, String id) throws BackendServer.ApiException {
        JsonObject row = store.find("pages", "id", id);
        if (row == null) {
            throw new BackendServer.ApiException(404, "no such page");
        }
        List<String> lines = new ArrayList<>();
        for (JsonElement line : row.getAsJsonArray("paragraphs")) {
            lines.add(line.getAsString());
        }
        return page(Store.str(row, "title"), lines.toArray(new String[0]));
    }

    /** A plain HTML page for a WebView. */
    private static BackendServer.Raw page(String title, String... paragraphs) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>").append(escape(title))
                .append("</title></head><body><h3>").append(escape(title)).append("</h3>");
        for (String paragraph : paragraphs) {
            html.append("<p>").append(escape(paragraph)).append("</p>");
        }
        html.append("</body></html>");
        return new BackendServer.Raw("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
