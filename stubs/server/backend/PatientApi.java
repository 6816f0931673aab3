// Stand-in backend (see BackendServer): the doctor's patients, groups, forms and waiting room.
// The doctor is named by the account id the app sends (doctors.user_Id, e.g. "du1"). A doctor's
// patients are the follows rows whose item_Id is the doctor's id; groups, sign-up applications,
// inquiry forms, referrals and platform notices are this area's own tables (seed-patient.json).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PatientApi {
    static final String DEFAULT_GROUP = "默认分组";

    private final Store store;

    PatientApi(final BackendServer server) {
        store = server.store;
        store.load("/backend/seed-patient.json");
        // Doctors' log-in names: the referral screens name the receiving doctor by it.
        for (JsonObject login : store.all("doctorLogins")) {
            JsonObject doctor = store.find("doctors", "user_Id", Store.str(login, "user_Id"));
            if (doctor != null && !doctor.has("loginName")) {
                doctor.addProperty("loginName", Store.str(login, "loginName"));
            }
        }

        // The doctor's patients (PatientFragment, AllPatientAddPatientActivity)
        server.on("/api/doc/follow/patients/me/{userId}.json", call -> userFollows(doctor(call.param("userId")), ""));
        server.on("/api/doc/follow/patients/search.json", call ->
                userFollows(doctor(Store.str(call.req(), "docId")), Store.str(call.req(), "match").trim()));
        server.on("/api/doc/follow/patients/del.json", call -> {
            JsonObject follow = store.find("follows", "id", Store.str(call.req(), "id"));
            if (follow == null) {
                throw new BackendServer.ApiException("该患者已不在列表中");
            }
            store.delete("follows", Store.str(follow, "id"));
            JsonObject doctor = store.find("doctors", "id", Store.str(follow, "item_Id"));
            for (JsonObject group : doctor == null ? new ArrayList<JsonObject>() : groups(doctor)) {
                group.getAsJsonArray("members").remove(new JsonPrimitive(Store.str(follow, "user_Id")));
            }
            return null;
        });

        // Groups
        server.on("/api/doc/{userId}/group/pats.json", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject group : groups(doctor(call.param("userId")))) {
                JsonObject answer = groupRow(group);
                JsonArray users = new JsonArray();
                for (JsonElement member : group.getAsJsonArray("members")) {
                    users.add(follower(member.getAsString(), remarkOf(call.param("userId"), member.getAsString())));
                }
                answer.add("users", users);
                list.add(answer);
            }
            return listOf("list", list);
        });
        server.on("/api/doc/{userId}/groupIdx.json", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject group : groups(doctor(call.param("userId")))) {
                list.add(groupRow(group));
            }
            return listOf("list", list);
        });
        server.on("/api/doc/{userId}/group/post.json", call -> {
            JsonObject doctor = doctor(call.param("userId"));
            String name = checkName(doctor, Store.str(call.req(), "groupName"), null);
            JsonObject group = new JsonObject();
            String id = store.newId();
            group.addProperty("id", id);
            group.addProperty("group_Id", id);
            group.addProperty("group_Name", name);
            group.addProperty("group_Type", 1);
            group.addProperty("status", 1);
            group.addProperty("create_Id", Store.str(doctor, "user_Id"));
            group.add("members", members(doctor, call.req()));
            store.insert("groups", group);
            return null;
        });
        server.on("/api/doc/{userId}/group/update.json", call -> {
            JsonObject doctor = doctor(call.param("userId"));
            JsonObject group = group(doctor, Store.str(call.req(), "groupId"));
            if (isDefault(group)) {
                throw new BackendServer.ApiException("默认分组不能编辑");
            }
            JsonArray members = members(doctor, call.req());
            if (members.size() == 0) {
                throw new BackendServer.ApiException("分组不能为空");
            }
            group.addProperty("group_Name", checkName(doctor, Store.str(call.req(), "groupName"), group));
            group.add("members", members);
            return null;
        });
        server.on("/api/doc/{userId}/group/delete.json", call -> {
            JsonObject group = group(doctor(call.param("userId")), Store.str(call.req(), "groupId"));
            if (isDefault(group)) {
                throw new BackendServer.ApiException("不能删除默认分组");
            }
            store.all("groups").remove(group);
            return null;
        });

        // Sign-up applications (CheckIn*)
        server.on("/api/doc/follow/patients/application/list.json", call -> {
            JsonObject doctor = doctor(Store.str(call.req(), "id"));
            JsonArray list = new JsonArray();
            for (JsonObject application : store.where("applications", "doctor_Id", Store.str(doctor, "user_Id"))) {
                if (Store.str(application, "status").equals("0")) {
                    list.add(patientRow(application));
                }
            }
            return listOf("doclist", list);
        });
        server.on("/api/doc/follow/application/accept.json", call -> {
            JsonObject req = call.req();
            JsonObject doctor = doctor(Store.str(req, "docId"));
            JsonObject application = application(doctor, Store.str(req, "patId"));
            List<JsonObject> chosen = new ArrayList<>();
            JsonArray groupIds = req.has("groupIds") ? req.getAsJsonArray("groupIds") : new JsonArray();
            for (JsonElement groupId : groupIds) {
                chosen.add(group(doctor, groupId.getAsString()));
            }
            if (chosen.isEmpty()) {
                throw new BackendServer.ApiException("请选择分组");
            }
            String patId = Store.str(application, "user_Id");
            application.addProperty("status", 1);
            JsonObject follow = findFollow(doctor, patId);
            if (follow == null) {
                follow = new JsonObject();
                follow.addProperty("user_Id", patId);
                follow.addProperty("item_Id", Store.str(doctor, "id"));
                follow.addProperty("type", 3);
                follow.addProperty("status", 0);
                follow.addProperty("create_Time", System.currentTimeMillis());
                store.insert("follows", follow);
            }
            follow.addProperty("remark", Store.str(req, "remark"));
            for (JsonObject group : chosen) {
                addMember(group, patId);
            }
            return null;
        });
        server.on("/api/doc/follow/application/deny.json", call -> {
            JsonObject req = call.req();
            application(doctor(Store.str(req, "docId")), Store.str(req, "patId")).addProperty("status", 2);
            return null;
        });

        // Waiting room: the doctor's consultations by state; the app reads the list at the top level.
        server.on("/api/clinic/list/doc/{userId}/type/{type}/status/{state}.json", call -> {
            JsonObject doctor = doctor(call.param("userId"));
            List<String> states = STATES.get(call.param("state"));
            if (states == null) {
                throw new BackendServer.ApiException("无效的问诊状态");
            }
            JsonArray list = new JsonArray();
            for (JsonObject clinic : store.where("clinics", "doctor_Id", Store.str(doctor, "user_Id"))) {
                if (Store.str(clinic, "clinic_Type").equals(call.param("type"))
                        && states.contains(Store.str(clinic, "status"))) {
                    JsonObject row = patientRow(clinic);
                    row.addProperty("clinic_Id", Store.str(clinic, clinic.has("clinic_Id") ? "clinic_Id" : "id"));
                    list.add(row);
                }
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("status", 200);
            envelope.addProperty("msg", "成功");
            envelope.add("list", list);
            return new BackendServer.Raw("application/json; charset=utf-8",
                    BackendServer.GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        });

        // Inquiry forms: a doctor's own (req.userId) or, without one, the organ's shared forms.
        server.on("/api/temp/sheet/list.json", call -> {
            String owner = Store.str(call.req(), "userId");
            if (!owner.isEmpty()) {
                doctor(owner);
            }
            JsonArray sheets = new JsonArray();
            for (JsonObject sheet : store.where("sheets", "doc_Id", owner)) {
                sheets.add(sheet);
            }
            return listOf("sheets", sheets);
        });
        server.on("/api/doc/sheet/copy/me.json", call -> {
            JsonObject doctor = doctor(Store.str(call.req(), "docId"));
            JsonObject sheet = store.find("sheets", "id", Store.str(call.req(), "sheetId"));
            if (sheet == null) {
                throw new BackendServer.ApiException("问诊单不存在");
            }
            JsonObject copy = sheet.deepCopy();
            copy.remove("id");
            copy.addProperty("doc_Id", Store.str(doctor, "user_Id"));
            copy.addProperty("create_Time", now());
            store.insert("sheets", copy);
            return null;
        });

        // Ratings the doctor received (bo.Rate rows, item_Id = the doctor's id)
        server.on("/api/rate/list/receiver/{userId}.json", call ->
                listOf("rates", rowsOf(store.where("rates", "item_Id", Store.str(doctor(call.param("userId")), "id")))));

        // Notices
        server.on("/api/notice/platform/list.json", call -> {
            doctor(Store.str(call.req(), "docId"));
            return listOf("userinfoList", rowsOf(store.all("platformNotices")));
        });
        server.on("/api/notice/post/patients/group.json", call -> {
            JsonObject req = call.req();
            JsonObject article = req.has("userarticle") ? req.getAsJsonObject("userarticle") : new JsonObject();
            JsonObject doctor = doctor(Store.str(article, "create_Id"));
            String text = Store.str(article, "content_Txt").trim();
            if (text.isEmpty()) {
                throw new BackendServer.ApiException("通知内容不能为空");
            }
            JsonArray userIds = req.has("userIds") ? req.getAsJsonArray("userIds") : new JsonArray();
            if (userIds.size() == 0) {
                throw new BackendServer.ApiException("请选择通知的患者");
            }
            for (JsonElement userId : userIds) {
                if (findFollow(doctor, userId.getAsString()) == null) {
                    throw new BackendServer.ApiException("患者不在您的患者列表中");
                }
            }
            for (JsonElement userId : userIds) {
                // A doctor's notice: the patient's messages tab 1 (医生通知)
                JsonObject notice = new JsonObject();
                notice.addProperty("user_Id", userId.getAsString());
                notice.addProperty("type", 1);
                notice.addProperty("title_Txt", Store.str(doctor, "name") + "医生的通知");
                notice.addProperty("content_Txt", text);
                notice.addProperty("create_Id", Store.str(doctor, "user_Id"));
                notice.addProperty("create_Time", now());
                store.insert("notices", notice);
            }
            return null;
        });

        // Referrals to the doctor (TransferConsultationMessage*): accept and deny name the
        // receiving doctor by log-in name and settle the oldest referral still open.
        server.on("/api/notice/clinic/transfer.json", call -> {
            JsonObject doctor = doctor(Store.str(call.req(), "id"));
            JsonArray list = new JsonArray();
            for (JsonObject transfer : openTransfers(doctor)) {
                JsonObject message = new JsonObject();
                message.addProperty("doctorName", Store.str(transfer, "doctorName"));
                message.addProperty("patientName", Store.str(transfer, "patientName"));
                list.add(message);
            }
            return listOf("list", list);
        });
        server.on("/api/notice/clinic/transfer/accept.json", call -> settleTransfer(call, 1));
        server.on("/api/notice/clinic/transfer/deny.json", call -> settleTransfer(call, 2));
    }

    private static final Map<String, List<String>> STATES = new HashMap<>();

    static {
        STATES.put("waitingStart", Arrays.asList("17"));
        STATES.put("clinic", Arrays.asList("20", "45"));
        STATES.put("end", Arrays.asList("46", "47"));
    }

    /** The doctor whose account id is given, or a refusal. */
    private JsonObject doctor(String userId) throws BackendServer.ApiException {
        JsonObject doctor = store.find("doctors", "user_Id", userId);
        if (doctor == null) {
            throw new BackendServer.ApiException("医生不存在");
        }
        return doctor;
    }

    private JsonObject findFollow(JsonObject doctor, String patId) {
        for (JsonObject follow : store.where("follows", "item_Id", Store.str(doctor, "id"))) {
            if (Store.str(follow, "user_Id").equals(patId)) {
                return follow;
            }
        }
        return null;
    }

    private String remarkOf(String docUserId, String patId) {
        JsonObject doctor = store.find("doctors", "user_Id", docUserId);
        JsonObject follow = doctor == null ? null : findFollow(doctor, patId);
        return follow == null ? "" : Store.str(follow, "remark");
    }

    /** The doctor's patients as bo.UserFollow rows, those whose name contains match. */
    private JsonObject userFollows(JsonObject doctor, String match) {
        JsonArray list = new JsonArray();
        for (JsonObject follow : store.where("follows", "item_Id", Store.str(doctor, "id"))) {
            JsonObject info = follower(Store.str(follow, "user_Id"), Store.str(follow, "remark"));
            if (Store.str(info, "name").contains(match)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", Store.str(follow, "id"));
                row.addProperty("type", 3);
                row.addProperty("status", 0);
                row.add("create_Time", follow.has("create_Time") ? follow.get("create_Time") : null);
                row.add("userinfo", info);
                list.add(row);
            }
        }
        return listOf("userfollows", list);
    }

    /** A patient account as bo.Follower: its id is the account id the chat and groups use. */
    private JsonObject follower(String userId, String remark) {
        JsonObject user = store.find("users", "id", userId);
        JsonObject self = self(userId);
        JsonObject info = new JsonObject();
        info.addProperty("id", userId);
        info.addProperty("name", user != null ? Store.str(user, "name") : self != null ? Store.str(self, "name") : "");
        info.addProperty("birth", self != null && self.has("birthday") ? self.get("birthday").getAsLong() : 0);
        info.addProperty("img_Url", user != null ? Store.str(user, "img_Url") : "");
        info.addProperty("remark", remark);
        return info;
    }

    /** The account's own family-member record (relation 本人). */
    private JsonObject self(String userId) {
        for (JsonObject patient : store.where("patients", "user_Id", userId)) {
            if ("本人".equals(Store.str(patient, "relation"))) {
                return patient;
            }
        }
        return null;
    }

    /** An application or consultation row as bo.Patient. */
    private JsonObject patientRow(JsonObject row) {
        String userId = Store.str(row, "user_Id");
        JsonObject user = store.find("users", "id", userId);
        JsonObject self = self(userId);
        JsonObject patient = new JsonObject();
        patient.addProperty("user_Id", userId);
        String name = Store.str(row, "user_Name");
        patient.addProperty("user_Name", !name.isEmpty() ? name : user != null ? Store.str(user, "name") : "");
        patient.addProperty("user_Age", self != null && self.has("age") ? self.get("age").getAsInt() : 0);
        patient.addProperty("user_Gender", user != null && user.has("gender") ? user.get("gender").getAsInt() : 0);
        patient.addProperty("clinic_Date", Store.str(row, "clinic_Date"));
        patient.addProperty("is_Further", row.has("is_Further") ? row.get("is_Further").getAsInt() : 0);
        patient.addProperty("doctor_Id", Store.str(row, "doctor_Id"));
        patient.addProperty("status", row.has("status") ? row.get("status").getAsInt() : 0);
        return patient;
    }

    /** The doctor's groups, the default group first (made when the doctor has none). */
    private List<JsonObject> groups(JsonObject doctor) {
        String owner = Store.str(doctor, "user_Id");
        List<JsonObject> groups = store.where("groups", "create_Id", owner);
        for (JsonObject group : groups) {
            if (isDefault(group)) {
                groups.remove(group);
                groups.add(0, group);
                return groups;
            }
        }
        JsonObject group = new JsonObject();
        String id = store.newId();
        group.addProperty("id", id);
        group.addProperty("group_Id", id);
        group.addProperty("group_Name", DEFAULT_GROUP);
        group.addProperty("group_Type", 0);
        group.addProperty("status", 1);
        group.addProperty("create_Id", owner);
        group.add("members", new JsonArray());
        store.insert("groups", group);
        groups.add(0, group);
        return groups;
    }

    private JsonObject group(JsonObject doctor, String groupId) throws BackendServer.ApiException {
        for (JsonObject group : groups(doctor)) {
            if (Store.str(group, "group_Id").equals(groupId)) {
                return group;
            }
        }
        throw new BackendServer.ApiException("分组不存在");
    }

    private static boolean isDefault(JsonObject group) {
        return Store.str(group, "group_Type").equals("0");
    }

    /** A group as bo.Group, without its members. */
    private static JsonObject groupRow(JsonObject group) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"group_Id", "group_Type", "group_Name", "status", "create_Id"}) {
            row.add(field, group.get(field));
        }
        return row;
    }

    private String checkName(JsonObject doctor, String name, JsonObject self) throws BackendServer.ApiException {
        name = name.trim();
        if (name.isEmpty()) {
            throw new BackendServer.ApiException("分组名不能为空");
        }
        if (name.equals(DEFAULT_GROUP)) {
            throw new BackendServer.ApiException("分组名不符合规范");
        }
        for (JsonObject group : groups(doctor)) {
            if (group != self && Store.str(group, "group_Name").equals(name)) {
                throw new BackendServer.ApiException("分组名已存在");
            }
        }
        return name;
    }

    /** req.memberIds as the group's members: each once, each one of the doctor's patients. */
    private JsonArray members(JsonObject doctor, JsonObject req) throws BackendServer.ApiException {
        JsonArray members = new JsonArray();
        JsonArray ids = req.has("memberIds") ? req.getAsJsonArray("memberIds") : new JsonArray();
        for (JsonElement id : ids) {
            if (findFollow(doctor, id.getAsString()) == null) {
                throw new BackendServer.ApiException("患者不在您的患者列表中");
            }
            if (!members.contains(id)) {
                members.add(id);
            }
        }
        return members;
    }

    private static void addMember(JsonObject group, String patId) {
        JsonArray members = group.getAsJsonArray("members");
        for (JsonElement member : members) {
            if (member.getAsString().equals(patId)) {
                return;
            }
        }
        members.add(patId);
    }

    private JsonObject application(JsonObject doctor, String patId) throws BackendServer.ApiException {
        for (JsonObject application : store.where("applications", "doctor_Id", Store.str(doctor, "user_Id"))) {
            if (Store.str(application, "user_Id").equals(patId) && Store.str(application, "status").equals("0")) {
                return application;
            }
        }
        throw new BackendServer.ApiException("该申请不存在或已处理");
    }

    private List<JsonObject> openTransfers(JsonObject doctor) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject transfer : store.where("transfers", "to_Doc_Id", Store.str(doctor, "user_Id"))) {
            if (Store.str(transfer, "status").equals("0")) {
                open.add(transfer);
            }
        }
        return open;
    }

    private Object settleTransfer(BackendServer.Call call, int status) throws BackendServer.ApiException {
        JsonObject doctor = store.find("doctors", "loginName", Store.str(call.req(), "loginName"));
        if (doctor == null) {
            throw new BackendServer.ApiException("医生不存在");
        }
        List<JsonObject> open = openTransfers(doctor);
        if (open.isEmpty()) {
            throw new BackendServer.ApiException("没有待处理的转诊");
        }
        open.get(0).addProperty("status", status);
        return null;
    }

    private static JsonArray rowsOf(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }

    private static JsonObject listOf(String key, JsonArray list) {
        JsonObject answer = new JsonObject();
        answer.add(key, list);
        return answer;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
