// Stand-in backend (see BackendServer): consultations, chat logs and consultation history.
// A consultation is a "clinics" row (bo.Clinic fields; doctor_Id is the doctor's account, user_Id the
// patient's account, patient_Id the pid of the patient seen: a family member or the account's own record).
// Its chat log is the "chatlogs" rows of its clinic_Id (bo.ChatLog fields), copied there by the app after
// each message it sends, and the doctor's messages as the IM service reports them; its message quota is
// msg_Total (QUOTA when unset) against the patient's text and picture messages, as the app counts them.
// Medical records are "emrs" rows (bo.EmrSheet/HistoryRecord fields + answers + allow, the patient's consent
// to show it to other doctors), inquiry forms "inquiryforms" rows (bo.InquiryForm fields + questions),
// diagnoses "diagnoses" rows, and prescriptions the shared "recipes" rows with a clinic_Id. Pages the app
// shows in a WebView are HTML built from the same rows (an extra appointment's page is MeApi's).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ChatApi {
    /** messages a consultation allows when its row names no msg_Total */
    static final int QUOTA = 20;
    /** consultation statuses that are still open: waiting (17), in consultation (20), follow-up (45) */
    private static final List<Integer> OPEN = java.util.Arrays.asList(17, 20, 45);
    /** the chat log's msg_Type of each IM message type */
    private static final Map<String, Integer> MSG_TYPES = Map.of("TXT", 1, "VOICE", 2, "IMAGE", 4, "RICH_TEXT", 8);

    private final BackendServer server;
    private final Store store;

    ChatApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
        store.load("/backend/seed-chat.json");
        startSeededClinics();

        server.on("/api/pat/clinic/list/reg.json", call -> {
            String patId = Store.str(call.req(), "patId");
            List<JsonObject> open = new ArrayList<>();
            for (JsonObject clinic : store.where("clinics", "user_Id", patId)) {
                if (OPEN.contains((int) num(clinic, "status"))) {
                    open.add(withDoctor(clinic));
                }
            }
            open.sort((a, b) -> Store.str(b, "clinic_Date").compareTo(Store.str(a, "clinic_Date")));
            return map("clinicInfos", open);
        });
        server.on("/api/clinic/chat/pat/init.json", call -> {
            JsonObject clinic = clinic(call.req());
            JsonObject counter = new JsonObject();
            counter.addProperty("now", used(clinic));
            counter.addProperty("total", total(clinic));
            return map("counter", counter);
        });
        server.on("/api/clinic/get/chatSession.json", call -> {
            JsonObject req = call.req();
            JsonObject doctor = doctor(Store.str(req, "docId"));
            JsonObject latest = null;
            for (JsonObject clinic : store.where("clinics", "user_Id", Store.str(req, "userId"))) {
                if (doctor != null && isDoctor(doctor, Store.str(clinic, "doctor_Id"))
                        && (latest == null || Store.str(clinic, "clinic_Date").compareTo(Store.str(latest, "clinic_Date")) > 0)) {
                    latest = clinic;
                }
            }
            if (latest == null) {
                throw new BackendServer.ApiException("暂无与该医生的问诊");
            }
            return map("clinic_info", withDoctor(latest));
        });
        server.on("/api/pat/doctor/history.json", call -> {
            Map<String, JsonObject> doctors = new LinkedHashMap<>();
            for (JsonObject clinic : store.where("clinics", "user_Id", Store.str(call.req(), "id"))) {
                JsonObject doctor = doctor(Store.str(clinic, "doctor_Id"));
                if (doctor != null) {
                    doctors.put(Store.str(doctor, "id"), doctor);
                }
            }
            return map("doctorinfos", new ArrayList<>(doctors.values()));
        });

        server.on("/api/IM/history/page/{page}/{len}.json", call -> {
            JsonObject clinic = clinic(call.req());
            int page = Integer.parseInt(call.param("page"));
            int len = Integer.parseInt(call.param("len"));
            List<JsonObject> log = store.where("chatlogs", "clinic_Id", Store.str(clinic, "clinic_Id"));
            List<JsonObject> chatLogs = new ArrayList<>();
            for (int i = (page - 1) * len; i >= 0 && i < log.size() && i < page * len; i++) {
                JsonObject message = log.get(i).deepCopy();
                message.addProperty("msg_File_Url", fileUrl(Store.str(message, "msg_File_Url")));
                chatLogs.add(message);
            }
            String patient = Store.str(clinic, "user_Id");
            String doctorAccount = Store.str(clinic, "doctor_Id");
            JsonObject user = store.find("users", "id", patient);
            JsonObject doctor = doctor(doctorAccount);
            JsonObject userInfoMap = new JsonObject();
            userInfoMap.add(patient, userInfo(user == null ? "" : Store.str(user, "name"), user == null ? "" : Store.str(user, "img_Url")));
            userInfoMap.add(doctorAccount, userInfo(doctor == null ? "" : Store.str(doctor, "name"), doctor == null ? "" : fileUrl(Store.str(doctor, "pic_Url"))));
            JsonArray ids = new JsonArray();
            ids.add(patient);
            ids.add(doctorAccount);
            Map<String, Object> answer = map("chatLogs", chatLogs);
            answer.put("ids", ids);
            answer.put("userInfoMap", userInfoMap);
            answer.put("now", used(clinic));
            answer.put("total", total(clinic));
            answer.put("startTime", millis(Store.str(clinic, "start_Time")));
            return answer;
        });
        server.on("/api/IM/copy/pat.json", call -> {
            JsonObject req = call.req();
            JsonObject clinic = clinic(req);
            JsonObject chat = req.has("chat") && req.get("chat").isJsonObject() ? req.getAsJsonObject("chat") : new JsonObject();
            if (!Store.str(chat, "sender_Id").equals(Store.str(clinic, "user_Id"))) {
                throw new BackendServer.ApiException("无权在该问诊中发送消息");
            }
            int type = chat.has("msg_Type") ? (int) num(chat, "msg_Type") : 0;
            if (counts(type) && used(clinic) >= total(clinic)) {
                throw new BackendServer.ApiException("本次问诊的消息次数已用完");
            }
            JsonObject row = new JsonObject();
            for (String field : new String[]{"sender_Id", "receiver_Id", "msg_Content", "msg_File_Url", "msg_File_Name", "ext_Opts"}) {
                row.addProperty(field, Store.str(chat, field));
            }
            row.addProperty("msg_Type", type);
            row.addProperty("clinic_Id", Store.str(clinic, "clinic_Id"));
            row.addProperty("create_Time", now());
            clinic.addProperty("lastContent", lastContent(row));
            store.insert("chatlogs", row);
            return null;
        });
        // The IM service's report of each message sent (ECCloud): a doctor's message to the patient of an open
        // consultation goes into its chat log, the latest one's (the app copies the patient's own messages).
        server.on("/api/IM/report.json", call -> {
            JsonObject report = call.body;
            JsonObject clinic = null;
            for (JsonObject row : store.where("clinics", "doctor_Id", Store.str(report, "from"))) {
                if (Store.str(row, "user_Id").equals(Store.str(report, "to")) && OPEN.contains((int) num(row, "status"))
                        && (clinic == null || Store.str(row, "clinic_Date").compareTo(Store.str(clinic, "clinic_Date")) > 0)) {
                    clinic = row;
                }
            }
            if (clinic == null) {
                return null;
            }
            JsonObject row = new JsonObject();
            row.addProperty("sender_Id", Store.str(report, "from"));
            row.addProperty("receiver_Id", Store.str(report, "to"));
            row.addProperty("msg_Type", MSG_TYPES.getOrDefault(Store.str(report, "type"), 0));
            row.addProperty("msg_Content", Store.str(report, "text"));
            row.addProperty("msg_File_Url", Store.str(report, "remoteUrl"));
            row.addProperty("msg_File_Name", Store.str(report, "fileName"));
            JsonObject card = new JsonObject();
            if (report.has("url")) {
                card.addProperty("url", Store.str(report, "url"));
                card.addProperty("title", Store.str(report, "title"));
                card.addProperty("desc", Store.str(report, "desc"));
                card.addProperty("filled", false);
            }
            row.addProperty("ext_Opts", card.size() == 0 ? "" : card.toString());
            row.addProperty("clinic_Id", Store.str(clinic, "clinic_Id"));
            row.addProperty("create_Time", now());
            clinic.addProperty("lastContent", lastContent(row));
            store.insert("chatlogs", row);
            return null;
        });

        server.on("/api/clinic/emr/get.json", call -> {
            JsonObject req = call.req();
            JsonObject clinic = clinic(req);
            String clinicId = Store.str(clinic, "clinic_Id");
            JsonObject sheet = store.find("emrs", "clinic_Id", clinicId);
            JsonObject emr = new JsonObject();
            if (sheet == null) {
                emr.add("emrsheet", new JsonObject());
                emr.add("answers", new JsonArray());
            } else {
                emr.add("emrsheet", sheet);
                emr.add("answers", sheet.has("answers") ? sheet.get("answers") : new JsonArray());
            }
            Map<String, Object> answer = map("emr", emr);
            if ("1".equals(Store.str(req, "needPatientInfo"))) {
                answer.put("patientinfo", patient(clinic));
            }
            List<JsonObject> forms = new ArrayList<>();
            for (JsonObject form : store.where("inquiryforms", "clinic_Id", clinicId)) {
                JsonObject copy = form.deepCopy();
                copy.remove("questions");
                forms.add(copy);
            }
            answer.put("emrsheets", forms);
            answer.put("diagnoses", store.where("diagnoses", "clinic_Id", clinicId));
            answer.put("clinicRecipes", store.where("recipes", "clinic_Id", clinicId));
            return answer;
        });
        server.on("/api/clinic/emr/list/patientAllow.json", call -> {
            JsonObject req = call.req();
            String doctorAccount = Store.str(req, "docId");
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject sheet : store.all("emrs")) {
                if (ofPatient(Store.str(sheet, "patient_Id"), Store.str(req, "patId"))
                        && (sheet.has("allow") && sheet.get("allow").getAsBoolean() || Store.str(sheet, "doc_Id").equals(doctorAccount))) {
                    JsonObject record = new JsonObject();
                    for (String field : new String[]{"id", "patient_Id", "doc_Id", "summary"}) {
                        record.addProperty(field, Store.str(sheet, field));
                    }
                    record.addProperty("create_Time", format(num(sheet, "create_Time")));
                    records.add(record);
                }
            }
            records.sort((a, b) -> Store.str(b, "create_Time").compareTo(Store.str(a, "create_Time")));
            return map("emrsheets", records);
        });
        server.on("/api/clinic/history/list/patientAllow.json", call -> {
            List<JsonObject> clinics = new ArrayList<>();
            for (JsonObject clinic : store.where("clinics", "user_Id", Store.str(call.req(), "patId"))) {
                if ((int) num(clinic, "status") != 0) {
                    clinics.add(withDoctor(clinic));
                }
            }
            clinics.sort((a, b) -> Store.str(b, "clinic_Date").compareTo(Store.str(a, "clinic_Date")));
            return map("clinicInfos", clinics);
        });

        server.on("/page/emr/{sheetId}", call -> emrPage(call.param("sheetId")));
        server.on("/page/clinicChat/{clinicId}", call -> chatPage(call.param("clinicId")));
        server.on("/page/clinicChat/application/{clinicId}/{userId}", call -> chatPage(call.param("clinicId")));
        server.on("/page/recipe/clinic/{clinicId}", call -> recipePage(call.param("clinicId"), null));
        server.on("/page/recipe/clinic/{clinicId}/{recipeId}", call -> recipePage(call.param("clinicId"), call.param("recipeId")));
        server.on("/page/recommendation/{id}", call -> rowPage("recommendations", call.param("id"), "严选推荐"));
        server.on("/page/sheet/{sheetId}.js", call -> {
            JsonObject form = inquiryForm(call.param("sheetId"));
            return new BackendServer.Raw("application/javascript; charset=utf-8",
                    ("showSheet(" + BackendServer.GSON.toJson(form) + ");").getBytes(StandardCharsets.UTF_8));
        });
        server.on("/page/sheet/{sheetId}/answer", call -> {
            JsonObject form = inquiryForm(call.param("sheetId"));
            Map<String, String> fields = BackendServer.formFields(new String(call.raw, StandardCharsets.UTF_8));
            for (JsonElement question : form.getAsJsonArray("questions")) {
                String id = Store.str(question.getAsJsonObject(), "question_Id");
                if (fields.containsKey(id)) {
                    question.getAsJsonObject().addProperty("answer_Content", fields.get(id));
                }
            }
            form.addProperty("status", 1);
            return html(Store.str(form, "title"), "<p>问诊单已提交</p>"
                    + "<script>if (window.android) { android.doSubmit(); }</script>");
        });
        server.on("/file/chat/{name}", call -> {
            JsonObject file = store.find("chatfiles", "name", call.param("name"));
            if (file == null) {
                throw new BackendServer.ApiException(404, "文件不存在");
            }
            return new BackendServer.Raw(Store.str(file, "type"), Base64.getDecoder().decode(Store.str(file, "base64")));
        });
    }

    /** Seeded consultations say how long ago they started (startedMinutesAgo): their times count from now. */
    private void startSeededClinics() {
        for (JsonObject clinic : store.all("clinics")) {
            if (clinic.has("startedMinutesAgo")) {
                String start = format(System.currentTimeMillis() - clinic.remove("startedMinutesAgo").getAsLong() * 60000);
                clinic.addProperty("start_Time", start);
                clinic.addProperty("clinic_Date", start);
            }
        }
    }

    /** The consultation a request names (clinicId), or a refusal. */
    private JsonObject clinic(JsonObject req) throws BackendServer.ApiException {
        JsonObject clinic = store.find("clinics", "clinic_Id", Store.str(req, "clinicId"));
        if (clinic == null) {
            throw new BackendServer.ApiException("问诊不存在");
        }
        return clinic;
    }

    /** A doctor by account (user_Id, as consultations name it) or by id. */
    private JsonObject doctor(String idOrAccount) {
        JsonObject doctor = store.find("doctors", "user_Id", idOrAccount);
        return doctor != null ? doctor : store.find("doctors", "id", idOrAccount);
    }

    private static boolean isDoctor(JsonObject doctor, String idOrAccount) {
        return Store.str(doctor, "user_Id").equals(idOrAccount) || Store.str(doctor, "id").equals(idOrAccount);
    }

    /** The consultation as bo.Clinic reads it, with its doctor (doctorinfo) and the doctor's picture. */
    private JsonObject withDoctor(JsonObject clinic) {
        JsonObject copy = clinic.deepCopy();
        JsonObject doctor = doctor(Store.str(clinic, "doctor_Id"));
        if (doctor != null) {
            copy.add("doctorinfo", doctor);
            copy.addProperty("imgUrl", fileUrl(Store.str(doctor, "pic_Url")));
        }
        if (!copy.has("lastContent")) {
            copy.addProperty("lastContent", "");
        }
        return copy;
    }

    /** The consultation's patient: the family member it names (patient_Id), else the account's own record. */
    private JsonObject patient(JsonObject clinic) {
        JsonObject patient = store.find("patients", "pid", Store.str(clinic, "patient_Id"));
        if (patient == null) {
            for (JsonObject own : store.where("patients", "user_Id", Store.str(clinic, "user_Id"))) {
                if (patient == null || "本人".equals(Store.str(own, "relation"))) {
                    patient = own;
                }
            }
        }
        return patient == null ? new JsonObject() : ClinicApi.patientInfo(patient);
    }

    /** Whether a record's patient is patId, or a family member of account patId. */
    private boolean ofPatient(String patientId, String patId) {
        if (patientId.equals(patId)) {
            return true;
        }
        JsonObject patient = store.find("patients", "pid", patientId);
        return patient != null && Store.str(patient, "user_Id").equals(patId);
    }

    /** A number field, 0 when it is missing. */
    private static long num(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() || Store.str(row, field).isEmpty() ? 0 : e.getAsLong();
    }

    private static boolean counts(int msgType) {
        return msgType == 1 || msgType == 4;
    }

    private int used(JsonObject clinic) {
        int used = 0;
        for (JsonObject message : store.where("chatlogs", "clinic_Id", Store.str(clinic, "clinic_Id"))) {
            if (Store.str(message, "sender_Id").equals(Store.str(clinic, "user_Id")) && counts((int) num(message, "msg_Type"))) {
                used++;
            }
        }
        return used;
    }

    private static int total(JsonObject clinic) {
        return clinic.has("msg_Total") ? (int) num(clinic, "msg_Total") : QUOTA;
    }

    /** The list's last message: the text, or a tag with what it holds, e.g. [图片]{url}. */
    private static String lastContent(JsonObject message) {
        switch ((int) num(message, "msg_Type")) {
            case 2:
                return "[语音]{" + Store.str(message, "msg_File_Url") + "}";
            case 4:
                return "[图片]{" + Store.str(message, "msg_File_Url") + "}";
            case 8:
                String ext = Store.str(message, "ext_Opts");
                JsonElement card = ext.isEmpty() ? null : new JsonParser().parse(ext);
                String url = card != null && card.isJsonObject() ? Store.str(card.getAsJsonObject(), "url") : "";
                String tag = url.startsWith("sheet://") ? "[问诊表]" : url.startsWith("prescription://") ? "[处方]"
                        : url.startsWith("article://") ? "[患教文章]" : url.startsWith("cutting://") ? "[门诊加号]"
                        : url.startsWith("recommendation://") ? "[严选推荐]" : "[申请]";
                return tag + "{" + url + "}";
            default:
                return Store.str(message, "msg_Content");
        }
    }

    private String fileUrl(String url) {
        return url.startsWith("/file/") ? server.url() + url : url;
    }

    private static JsonObject userInfo(String name, String img) {
        JsonObject info = new JsonObject();
        info.addProperty("name", name);
        info.addProperty("img", img);
        return info;
    }

    private JsonObject inquiryForm(String sheetId) throws BackendServer.ApiException {
        JsonObject form = store.find("inquiryforms", "id", sheetId);
        if (form == null) {
            throw new BackendServer.ApiException(404, "问诊单不存在");
        }
        return form;
    }

    private BackendServer.Raw emrPage(String sheetId) throws BackendServer.ApiException {
        JsonObject sheet = store.find("emrs", "id", sheetId);
        if (sheet == null) {
            throw new BackendServer.ApiException(404, "病历不存在");
        }
        StringBuilder body = new StringBuilder();
        body.append("<p>").append(esc(Store.str(sheet, "patient_Name"))).append(" · ")
                .append(esc(Store.str(sheet, "doc_User_Name"))).append(" · ")
                .append(format(num(sheet, "create_Time"))).append("</p>");
        body.append("<h3>").append(esc(Store.str(sheet, "summary"))).append("</h3><dl>");
        for (JsonElement answer : sheet.getAsJsonArray("answers")) {
            body.append("<dt>").append(esc(Store.str(answer.getAsJsonObject(), "question_Title"))).append("</dt><dd>")
                    .append(esc(Store.str(answer.getAsJsonObject(), "answer_Content"))).append("</dd>");
        }
        body.append("</dl><h3>诊断</h3><ul>");
        for (JsonObject diagnose : store.where("diagnoses", "clinic_Id", Store.str(sheet, "clinic_Id"))) {
            body.append("<li>").append((int) num(diagnose, "classify") == 10 ? "西 " : "中 ")
                    .append(esc(Store.str(diagnose, "diagnosis_Name"))).append("</li>");
        }
        return html("病历", body.append("</ul>").toString());
    }

    private BackendServer.Raw chatPage(String clinicId) throws BackendServer.ApiException {
        JsonObject clinic = store.find("clinics", "clinic_Id", clinicId);
        if (clinic == null) {
            throw new BackendServer.ApiException(404, "问诊不存在");
        }
        JsonObject doctor = doctor(Store.str(clinic, "doctor_Id"));
        StringBuilder body = new StringBuilder("<p>").append(esc(doctor == null ? "" : Store.str(doctor, "name")))
                .append(" · ").append(esc(Store.str(clinic, "user_Name"))).append(" · ")
                .append(esc(Store.str(clinic, "clinic_Date"))).append("</p>");
        for (JsonObject message : store.where("chatlogs", "clinic_Id", clinicId)) {
            boolean fromDoctor = Store.str(message, "sender_Id").equals(Store.str(clinic, "doctor_Id"));
            body.append("<p style=\"text-align:").append(fromDoctor ? "left" : "right").append("\">")
                    .append(esc(lastContent(message))).append("</p>");
        }
        return html("历史问诊", body.toString());
    }

    private BackendServer.Raw recipePage(String clinicId, String recipeId) throws BackendServer.ApiException {
        StringBuilder body = new StringBuilder();
        for (JsonObject recipe : store.where("recipes", "clinic_Id", clinicId)) {
            if (recipeId == null || recipeId.equals(Store.str(recipe, "recipe_Id"))) {
                body.append("<h3>").append(esc(Store.str(recipe, "summary"))).append("</h3><p>")
                        .append(esc(Store.str(recipe, "method"))).append(" ").append(esc(Store.str(recipe, "doc_Name"))).append("</p>");
            }
        }
        if (body.length() == 0) {
            throw new BackendServer.ApiException(404, "处方不存在");
        }
        return html("处方", body.toString());
    }

    private BackendServer.Raw rowPage(String table, String id, String title) throws BackendServer.ApiException {
        JsonObject row = store.find(table, "id", id);
        if (row == null) {
            throw new BackendServer.ApiException(404, title + "不存在");
        }
        return html(title, "<h3>" + esc(Store.str(row, "title")) + "</h3><p>" + esc(Store.str(row, "content")) + "</p>");
    }

    private static BackendServer.Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
        return new BackendServer.Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static String now() {
        return format(System.currentTimeMillis());
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
