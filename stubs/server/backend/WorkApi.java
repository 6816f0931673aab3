// Stand-in backend (see BackendServer): the doctor's workbench. Follow-up plans, quick replies, teams and
// applications to join them, fee and consultation settings, prescription sets, articles, announcements and the
// doctor-side pages. Made-up data in seed-work.json; a doctor is named by its account (doctors.user_Id).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WorkApi {
    /** Fee item types of the app (ChargeSettingActivity) and the doctors' services they price. */
    private static final String[][] CHARGES = {{"100", "clinic"}, {"101", "clinic_further"}, {"102", "volunteer"}};

    WorkApi(final BackendServer server) {
        final Store store = server.store;
        store.load("/backend/seed-work.json");

        // follow-up plans: one post is one group of rows (one per action), listed as one plan
        server.on("/api/doc/plan/followup/list.json", call -> {
            Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
            for (JsonObject row : store.where("plans", "user_Id", Store.str(call.req(), "id"))) {
                groups.computeIfAbsent(Store.str(row, "group_No"), k -> new ArrayList<>()).add(row);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> group : groups.entrySet()) {
                JsonObject first = group.getValue().get(0);
                StringBuilder summary = new StringBuilder();
                for (JsonObject row : group.getValue()) {
                    summary.append(summary.length() > 0 ? "；" : "").append(actionName(Store.str(row, "plan_Action")))
                            .append(Store.str(row, "content"));
                }
                JsonObject plan = new JsonObject();
                plan.addProperty("groupNo", group.getKey());
                plan.addProperty("title", Store.str(first, "title"));
                plan.addProperty("summary", summary.toString());
                plan.addProperty("timeDesc", Store.str(first, "day_Type") + Store.str(first, "day_Before_After")
                        + Store.str(first, "days") + "天");
                list.add(plan);
            }
            return named("list", list);
        });
        server.on("/api/doc/plan/followup/post.json", call -> {
            JsonElement list = call.req().get("list");
            if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
                throw new BackendServer.ApiException("请选择发送内容");
            }
            String groupNo = store.newId();
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject plan = e.getAsJsonObject().deepCopy();
                if (Store.str(plan, "title").isEmpty() || Store.str(plan, "day_Type").isEmpty()) {
                    throw new BackendServer.ApiException("请填写标题和发送时间");
                }
                plan.addProperty("group_No", groupNo);
                store.insert("plans", plan);
            }
            return null;
        });
        server.on("/api/doc/plan/followup/del.json", call -> {
            JsonObject req = call.req();
            if (!removeAll(store.all("plans"), "group_No", Store.str(req, "groupId"), "user_Id", Store.str(req, "docId"))) {
                throw new BackendServer.ApiException("计划不存在");
            }
            return null;
        });

        // quick replies
        server.on("/api/dic/sheet/prepare/list.json", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject row : store.where("replies", "docId", Store.str(call.req(), "docId"))) {
                if (Store.str(row, "questionId").equals(Store.str(call.req(), "questionId"))) {
                    list.add(row);
                }
            }
            return named("list", list);
        });
        server.on("/api/dic/sheet/prepare/post.json", call -> {
            JsonObject req = call.req();
            if (Store.str(req, "content").trim().isEmpty()) {
                throw new BackendServer.ApiException("回复内容不能为空");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("docId", Store.str(req, "docId"));
            reply.addProperty("questionId", Store.str(req, "questionId"));
            reply.addProperty("content", Store.str(req, "content"));
            store.insert("replies", reply);
            return null;
        });
        server.on("/api/dic/sheet/prepare/del.json", call -> {
            if (!store.delete("replies", Store.str(call.req(), "prepareId"))) {
                throw new BackendServer.ApiException("回复不存在");
            }
            return null;
        });

        // teams: a doctor's teams (userId given: by account or doctor id) or all of them
        server.on("/api/doc/team/list.json", call -> {
            String userId = Store.str(call.req(), "userId");
            JsonArray teams = new JsonArray();
            for (JsonObject team : store.all("teams")) {
                if (userId.isEmpty() || isMember(team, accountOf(store, userId))) {
                    teams.add(team);
                }
            }
            return named("userteams", teams);
        });
        server.on("/api/doc/team/apply/join.json", call -> {
            JsonObject req = call.req();
            String docId = Store.str(req, "docId");
            JsonObject apply = new JsonObject();
            apply.addProperty("docId", docId);
            if (req.has("teamId")) {
                JsonObject team = store.find("teams", "team_Id", Store.str(req, "teamId"));
                if (team == null) {
                    throw new BackendServer.ApiException("团队不存在");
                }
                if (isMember(team, docId)) {
                    throw new BackendServer.ApiException("您已是该团队成员");
                }
                apply.addProperty("teamId", Store.str(team, "team_Id"));
            } else {
                JsonObject target = doctor(store, Store.str(req, "targetDocId"));
                if (target == null) {
                    throw new BackendServer.ApiException("医生不存在");
                }
                if (Store.str(target, "user_Id").equals(docId)) {
                    throw new BackendServer.ApiException("不能向自己申请");
                }
                apply.addProperty("targetDocId", Store.str(target, "user_Id"));
            }
            for (JsonObject row : store.where("teamApplications", "docId", docId)) {
                if (Store.str(row, "teamId").equals(Store.str(apply, "teamId"))
                        && Store.str(row, "targetDocId").equals(Store.str(apply, "targetDocId"))) {
                    throw new BackendServer.ApiException("已申请，请等待审核");
                }
            }
            apply.addProperty("status", "待审核");
            store.insert("teamApplications", apply);
            return null;
        });
        server.on("/api/app/doc/list.json", call -> named("doctorinfos", array(store.all("doctors"))));

        // fee settings (the prices of the doctor's services) and the other settings
        server.on("/api/setting/get/doc/{id}.json", call -> {
            JsonObject doctor = doctor(store, call.param("id"));
            if (doctor == null) {
                throw new BackendServer.ApiException("医生不存在");
            }
            JsonObject charging = new JsonObject();
            for (String[] charge : CHARGES) {
                JsonObject srv = service(doctor, charge[1]);
                JsonObject item = new JsonObject();
                item.addProperty("key", Store.str(doctor, "id") + "/" + charge[1]);
                item.addProperty("value", srv == null ? 0 : srv.get("price").getAsDouble());
                charging.add(charge[0], item);
            }
            JsonObject setting = new JsonObject();
            setting.add("40", setting(store, Store.str(doctor, "user_Id"), 40));
            setting.add("30", setting(store, Store.str(doctor, "user_Id"), 30));
            JsonObject answer = new JsonObject();
            answer.add("charging", charging);
            answer.add("setting", setting);
            answer.add("firstChargingPrepares", array(store.where("chargingPrepares", "kind", "first")));
            answer.add("furtherChargingPrepares", array(store.where("chargingPrepares", "kind", "further")));
            answer.add("volunteerChargingPrepares", array(store.where("chargingPrepares", "kind", "volunteer")));
            answer.add("volunteerTimesSettingPrepares", array(store.where("settingPrepares", "kind", "volunteerTimes")));
            answer.add("followupTimesSettingPrepares", array(store.where("settingPrepares", "kind", "followupTimes")));
            return answer;
        });
        server.on("/api/setting/update/charging.json", call -> {
            JsonObject req = call.req();
            String[] key = Store.str(req, "chargingId").split("/");
            JsonObject doctor = key.length == 2 ? store.find("doctors", "id", key[0]) : null;
            JsonObject srv = doctor == null ? null : service(doctor, key[1]);
            if (srv == null) {
                throw new BackendServer.ApiException("未开通该服务");
            }
            if (req.get("val").getAsDouble() < 0) {
                throw new BackendServer.ApiException("价格不能为负数");
            }
            srv.addProperty("price", req.get("val").getAsDouble());
            return null;
        });
        server.on("/api/setting/update/setting.json", call -> {
            JsonObject req = call.req();
            JsonObject row = store.find("settings", "id", Store.str(req, "settingId"));
            if (row == null) {
                throw new BackendServer.ApiException("设置不存在");
            }
            long start = req.has("startTime") ? req.get("startTime").getAsLong() : number(row, "valid_Time_Start");
            long end = req.has("endTime") ? req.get("endTime").getAsLong() : number(row, "valid_Time_End");
            if (start != 0 && end != 0 && start > end) {
                throw new BackendServer.ApiException("开始日期不能晚于结束日期");
            }
            row.addProperty("range_Equal", req.get("val").getAsInt());
            row.addProperty("valid_Time_Start", start);
            row.addProperty("valid_Time_End", end);
            return null;
        });
        server.on("/api/setting/update/PushToggleSetting.json", call -> {
            JsonObject req = call.req();
            JsonObject row = store.find("settings", "id", Store.str(req, "openClinicSettingId"));
            if (row == null) {
                throw new BackendServer.ApiException("设置不存在");
            }
            JsonObject post = req.getAsJsonObject("validtime");
            SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
            String start = hhmm.format(new Date(post.get("start_Time").getAsLong()));
            String end = hhmm.format(new Date(post.get("end_Time").getAsLong()));
            if (start.compareTo(end) > 0) {
                throw new BackendServer.ApiException("开始时间不可晚于结束时间");
            }
            JsonObject validTime = post.deepCopy();
            validTime.addProperty("start_Time", start);
            validTime.addProperty("end_Time", end);
            row.addProperty("range_Equal", req.get("openClinicSettingValue").getAsInt());
            row.add("validtime", validTime);
            return null;
        });

        // prescription sets: the doctor's own, a team's (itemId: the doctor, whose teams count), a dept's, an organ's
        server.on("/api/drug/combo/get.json", call -> {
            JsonObject req = call.req();
            String type = Store.str(req, "itemType");
            String itemId = Store.str(req, "itemId");
            String spell = Store.str(req, "spell");
            JsonArray list = new JsonArray();
            for (JsonObject combo : store.all("combos")) {
                boolean mine = itemId.isEmpty() || (type.equals("team")
                        ? isMember(store.find("teams", "team_Id", Store.str(combo, "itemId")), itemId)
                        : Store.str(combo, "itemId").equals(itemId));
                if ((type.isEmpty() || Store.str(combo, "itemType").equals(type)) && mine
                        && Store.str(combo, "combo_Name").contains(spell)) {
                    list.add(combo);
                }
            }
            return named("comboList", list);
        });

        // articles for patients' education
        server.on("/api/article/post.json", call -> {
            JsonObject req = call.req();
            JsonObject article = req.getAsJsonObject("article").deepCopy();
            if (Store.str(article, "title_Txt").trim().isEmpty()) {
                throw new BackendServer.ApiException("请填写文章标题");
            }
            if (Store.str(article, "content_Txt").trim().isEmpty()) {
                throw new BackendServer.ApiException("请填写文章内容");
            }
            article.addProperty("create_Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            article.add("usershares", req.get("usershares"));
            article.add("sharePlatform", req.get("sharePlatform"));
            store.insert("articles", article);
            return null;
        });

        // announcements: the doctor's reviewed ones (doctors.announcements, what patients see) and those awaiting review
        server.on("/api/doc/announce/list.json", call -> {
            String userId = Store.str(call.req(), "id");
            JsonObject doctor = store.find("doctors", "user_Id", userId);
            JsonArray list = doctor == null ? new JsonArray() : doctor.getAsJsonArray("announcements").deepCopy();
            for (JsonObject row : store.where("announcements", "user_Id", userId)) {
                list.add(row);
            }
            return named("announcements", list);
        });
        server.on("/api/doc/announce/publish.json", call -> {
            JsonObject req = call.req();
            if (Store.str(req, "content").trim().isEmpty()) {
                throw new BackendServer.ApiException("公告内容不能为空");
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_Id", Store.str(req, "user_Id"));
            row.addProperty("content", Store.str(req, "content"));
            row.addProperty("status", "待审核");
            store.insert("announcements", row);
            return null;
        });
        server.on("/api/doc/announce/del.json", call -> {
            String id = Store.str(call.req(), "id");
            if (store.delete("announcements", id)) {
                return null;
            }
            for (JsonObject doctor : store.all("doctors")) {
                for (Iterator<JsonElement> it = doctor.getAsJsonArray("announcements").iterator(); it.hasNext(); ) {
                    if (id.equals(Store.str(it.next().getAsJsonObject(), "id"))) {
                        it.remove();
                        return null;
                    }
                }
            }
            throw new BackendServer.ApiException("公告不存在");
        });

        // pages: the doctor assistant's help, and the doctors of a home-page tab
        server.on("/page/doc/assists", call -> page("医生助手",
                "<p>工作台：团队、处方集、问诊单、收费设置、病历模板、随访计划、患教文章、快捷回复。</p>"
                        + "<p>在收费设置里修改首诊、复诊和志愿服务的价格，患者端立即按新价格下单。</p>"));
        server.on("/page/doc/tab/{tab}", call -> {
            StringBuilder body = new StringBuilder("<ul>");
            for (JsonObject doctor : store.where("doctors", "tab", call.param("tab"))) {
                body.append("<li>").append(Store.str(doctor, "name")).append(" ").append(Store.str(doctor, "job_Title"))
                        .append(" · ").append(Store.str(doctor, "hosp_Info")).append(" ").append(Store.str(doctor, "dept_Info"))
                        .append("<br>擅长：").append(Store.str(doctor, "good_At")).append("</li>");
            }
            return page("医生推荐", body.append("</ul>").toString());
        });
    }

    private static String actionName(String action) {
        switch (action) {
            case "SEND_SHEET":
                return "问诊单：";
            case "SEND_ARTICLE":
                return "文章：";
            default:
                return "";
        }
    }

    /** A doctor by account (user_Id) or by doctor id. */
    private static JsonObject doctor(Store store, String id) {
        JsonObject doctor = store.find("doctors", "user_Id", id);
        return doctor != null ? doctor : store.find("doctors", "id", id);
    }

    private static String accountOf(Store store, String id) {
        JsonObject doctor = doctor(store, id);
        return doctor == null ? id : Store.str(doctor, "user_Id");
    }

    private static boolean isMember(JsonObject team, String account) {
        if (team == null) {
            return false;
        }
        for (JsonElement member : team.getAsJsonArray("userteams")) {
            if (account.equals(Store.str(member.getAsJsonObject(), "member_Id"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject service(JsonObject doctor, String type) {
        for (JsonElement srv : doctor.getAsJsonArray("srvs")) {
            if (type.equals(Store.str(srv.getAsJsonObject(), "type"))) {
                return srv.getAsJsonObject();
            }
        }
        return null;
    }

    /** The doctor's setting of a type (bo.Setting), made with nothing set the first time it is asked for. */
    private static JsonObject setting(Store store, String account, int type) {
        for (JsonObject row : store.where("settings", "user_Id", account)) {
            if (Store.str(row, "type").equals(String.valueOf(type))) {
                return row;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("user_Id", account);
        row.addProperty("type", type);
        row.addProperty("range_Equal", 0);
        row.addProperty("valid_Time_Start", 0);
        row.addProperty("valid_Time_End", 0);
        return store.insert("settings", row);
    }

    private static long number(JsonObject row, String field) {
        return Store.str(row, field).isEmpty() ? 0 : row.get(field).getAsLong();
    }

    private static boolean removeAll(List<JsonObject> rows, String field, String value, String field2, String value2) {
        boolean removed = false;
        for (Iterator<JsonObject> it = rows.iterator(); it.hasNext(); ) {
            JsonObject row = it.next();
            if (Store.str(row, field).equals(value) && Store.str(row, field2).equals(value2)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }

    private static JsonObject named(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private static BackendServer.Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
        return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
