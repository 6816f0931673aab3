// Stand-in backend (see BackendServer): finding doctors, a doctor's home page and follows.
// Its made-up articles and ratings are in seed-doctor.json ("articles": bo.Article, the author's
// account in create_Id; "rates": bo.Rate + the doctor's id in item_Id); a follow is a "follows" row (user_Id,
// item_Id = the doctor's id, and the application's comment, isFurther, channel).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class DoctorApi {
    /** The sort orders the doctor lists offer: key sent back as "order", value shown. */
    private static final String[][] ORDERS = {
            {"", "默认排序"}, {"fans", "关注最多"}, {"rate", "好评最多"}, {"speed", "回复最快"}};
    private static final String ANY = "不限";

    private final Store store;

    DoctorApi(final BackendServer server) {
        store = server.store;
        store.load("/backend/seed-doctor.json");

        server.on("/api/app/dic/init.json", call -> dictionaries());
        server.on("/api/v2/app/doc/list.json", call -> doctorInfos(new JsonObject()));
        server.on("/api/v2/app/doc/filter.json", call -> doctorInfos(call.req()));
        server.on("/api/v2/app/doc/search.json", call -> doctorInfos(call.req()));
        server.on("/api/app/doc/info/index.json", call -> {
            JsonObject req = call.req();
            JsonObject doctor = doctor(Store.str(req, "docId"));
            JsonObject follow = follow(Store.str(req, "patId"), Store.str(doctor, "id"));
            JsonObject answer = new JsonObject();
            answer.addProperty("followId", follow == null ? "" : Store.str(follow, "id"));
            answer.add("docInfo", searchDoctor(doctor));
            answer.add("announcements", array(doctor, "announcements"));
            answer.add("srvs", array(doctor, "srvs"));
            answer.add("rates", rows(store.where("rates", "item_Id", Store.str(doctor, "id"))));
            answer.addProperty("inService", doctor.get("inService").getAsInt());
            return answer;
        });
        server.on("/api/article/mine.json", call -> {
            List<JsonObject> articles = store.where("articles", "create_Id", Store.str(call.req(), "id"));
            articles.sort(Comparator.comparing((JsonObject a) -> Store.str(a, "create_Time")).reversed());
            JsonObject answer = new JsonObject();
            answer.add("articles", rows(articles));
            return answer;
        });
        server.on("/page/article/detail/{id}", call -> {
            JsonObject article = store.find("articles", "id", call.param("id"));
            if (article == null) {
                throw new BackendServer.ApiException("文章不存在");
            }
            String html = "<html><head><meta charset=\"utf-8\"><title>" + Store.str(article, "title_Txt")
                    + "</title></head><body><h1>" + Store.str(article, "title_Txt") + "</h1><p>"
                    + Store.str(article, "create_Time") + "</p><p>" + Store.str(article, "content_Txt")
                    + "</p></body></html>";
            return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });

        server.on("/api/v2/pat/follow/doctor/apply.json", call -> {
            JsonObject req = call.req();
            String userId = Store.str(req, "user_Id");
            if (store.find("users", "id", userId) == null) {
                throw new BackendServer.ApiException("请先登录");
            }
            JsonObject doctor = doctor(Store.str(req, "item_Id"));
            if (follow(userId, Store.str(doctor, "id")) != null) {
                throw new BackendServer.ApiException("已关注该医生");
            }
            JsonObject application = req.has("application") && req.get("application").isJsonObject()
                    ? req.getAsJsonObject("application") : new JsonObject();
            JsonObject follow = new JsonObject();
            follow.addProperty("user_Id", userId);
            follow.addProperty("item_Id", Store.str(doctor, "id"));
            follow.addProperty("comment", Store.str(application, "comment"));
            follow.addProperty("isFurther", application.has("isFurther") ? application.get("isFurther").getAsInt() : 0);
            follow.addProperty("channel", Store.str(application, "channel"));
            follow.addProperty("create_Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            store.insert("follows", follow);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", Store.str(follow, "id"));
            return answer;
        });
        server.on("/api/pat/follow/doctor/cancel.json", call -> {
            if (!store.delete("follows", Store.str(call.req(), "id"))) {
                throw new BackendServer.ApiException("未关注该医生");
            }
            return null;
        });
        server.on("/api/pat/follow/doctor/me/{id}.json", call -> {
            JsonArray userfollows = new JsonArray();
            for (JsonObject follow : store.where("follows", "user_Id", call.param("id"))) {
                JsonObject doctor = store.find("doctors", "id", Store.str(follow, "item_Id"));
                if (doctor == null) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", Store.str(follow, "id"));
                row.addProperty("item_Id", Store.str(follow, "item_Id"));
                row.add("doctorinfo", searchDoctor(doctor));
                userfollows.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("userfollows", userfollows);
            return answer;
        });
    }

    /**
     * The dropdown menus: each list starts with its "no choice" entry (the app reads position 0 as
     * none); hospitals with their departments, the sort orders, and the doctors' job titles.
     */
    private JsonObject dictionaries() {
        JsonArray organs = new JsonArray();
        JsonObject anyOrgan = new JsonObject();
        anyOrgan.addProperty("organName", ANY);
        anyOrgan.add("depts", new JsonArray());
        organs.add(anyOrgan);
        for (JsonObject organ : store.all("organs")) {
            JsonArray depts = new JsonArray();
            depts.add(dictEntry("deptId", "", "deptName", ANY));
            depts.addAll(organ.getAsJsonArray("depts"));
            JsonObject row = new JsonObject();
            row.addProperty("organId", Store.str(organ, "id"));
            row.addProperty("organName", Store.str(organ, "organName"));
            row.add("depts", depts);
            organs.add(row);
        }
        JsonArray orders = new JsonArray();
        for (String[] order : ORDERS) {
            orders.add(dictEntry("key", order[0], "value", order[1]));
        }
        Set<String> titles = new LinkedHashSet<>();
        for (JsonObject doctor : store.all("doctors")) {
            titles.add(Store.str(doctor, "job_Title"));
        }
        JsonArray jobTitles = new JsonArray();
        jobTitles.add(dictEntry("key", "", "value", ANY));
        for (String title : titles) {
            jobTitles.add(dictEntry("key", title, "value", title));
        }
        JsonObject answer = new JsonObject();
        answer.add("organDeptDic", organs);
        answer.add("docOrderDic", orders);
        answer.add("jobTitleFilterDic", jobTitles);
        return answer;
    }

    /**
     * The doctors that match what was sent (match: a word in the name, hospital, department or
     * speciality; organ/dept by id or name; filter: a job title), in the order asked for.
     */
    private JsonObject doctorInfos(JsonObject req) {
        String match = Store.str(req, "match").trim();
        String organId = Store.str(req, "organId");
        String organName = Store.str(req, "organName");
        String deptId = Store.str(req, "deptId");
        String deptName = Store.str(req, "deptName");
        String filter = Store.str(req, "filter");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject doctor : store.all("doctors")) {
            if ((organId.isEmpty() || organId.equals(Store.str(doctor, "organId")))
                    && (organName.isEmpty() || organName.equals(Store.str(doctor, "hosp_Info")))
                    && (deptId.isEmpty() || deptId.equals(Store.str(doctor, "deptId")))
                    && (deptName.isEmpty() || deptName.equals(Store.str(doctor, "dept_Info")))
                    && (filter.isEmpty() || filter.equals(Store.str(doctor, "job_Title")))
                    && (match.isEmpty() || matches(doctor, match))) {
                found.add(searchDoctor(doctor));
            }
        }
        switch (Store.str(req, "order")) {
            case "fans":
                found.sort(Comparator.comparingInt((JsonObject d) -> d.get("fansNumber").getAsInt()).reversed());
                break;
            case "rate":
                found.sort(Comparator.comparingDouble((JsonObject d) -> d.get("rateNumber").getAsDouble()).reversed());
                break;
            case "speed":
                found.sort(Comparator.comparingInt((JsonObject d) -> d.get("returnSpeed").getAsInt()));
                break;
            default:
                break;
        }
        JsonObject answer = new JsonObject();
        answer.add("doctorinfos", rows(found));
        return answer;
    }

    private static boolean matches(JsonObject doctor, String match) {
        for (String field : new String[]{"name", "hosp_Info", "dept_Info", "good_At", "job_Title"}) {
            if (Store.str(doctor, field).contains(match)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A doctor as bo.SearchDoctor / bo.DocInfo read it: the row without its services and
     * announcements, its free-clinic places, and the seeded fans plus the users who follow.
     */
    private JsonObject searchDoctor(JsonObject doctor) {
        JsonObject info = doctor.deepCopy();
        info.remove("srvs");
        info.remove("announcements");
        info.remove("tab");
        for (JsonElement srv : array(doctor, "srvs")) {
            JsonObject service = srv.getAsJsonObject();
            if ("volunteer".equals(Store.str(service, "type"))) {
                info.addProperty("volunteerTotal", service.get("limit").getAsInt());
                info.addProperty("volunteerRemain", service.get("remain").getAsInt());
            }
        }
        int fans = doctor.has("fansNumber") ? doctor.get("fansNumber").getAsInt() : 0;
        info.addProperty("fansNumber", fans + store.where("follows", "item_Id", Store.str(doctor, "id")).size());
        return info;
    }

    private JsonObject doctor(String id) throws BackendServer.ApiException {
        JsonObject doctor = store.find("doctors", "id", id);
        if (doctor == null) {
            throw new BackendServer.ApiException("医生不存在");
        }
        return doctor;
    }

    private JsonObject follow(String userId, String doctorId) {
        for (JsonObject follow : store.where("follows", "user_Id", userId)) {
            if (doctorId.equals(Store.str(follow, "item_Id"))) {
                return follow;
            }
        }
        return null;
    }

    private static JsonArray array(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonArray rows(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }

    private static JsonObject dictEntry(String keyName, String key, String valueName, String value) {
        JsonObject entry = new JsonObject();
        entry.addProperty(keyName, key);
        entry.addProperty(valueName, value);
        return entry;
    }
}
