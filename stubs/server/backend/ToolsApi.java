// Stand-in backend (see BackendServer): the doctor's consultation tools. The diagnosis dictionary and a
// consultation's diagnoses, the answers of its medical record, extra appointments (门诊加号) for the patient,
// inquiry forms to send, prescriptions written on the recipe page, team consultations and referrals.
// Made-up data in seed-tools.json; a doctor is named by its account (doctors.user_Id).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

class ToolsApi {
    private final Store store;

    ToolsApi(final BackendServer server) {
        store = server.store;
        store.load("/backend/seed-tools.json");

        // diagnoses: the dictionary (classify 0 TCM, 10 Western, -1 both) and a consultation's own
        server.on("/api/dic/diagnosis.json", call -> {
            String match = Store.str(call.req(), "match").trim().toLowerCase();
            String classify = Store.str(call.req(), "classify");
            JsonArray list = new JsonArray();
            for (JsonObject row : store.all("diagnosisDic")) {
                boolean kind = "-1".equals(classify) || Store.str(row, "classify").equals(classify);
                if (kind && !match.isEmpty() && (Store.str(row, "name").contains(match)
                        || Store.str(row, "icd").toLowerCase().startsWith(match))) {
                    list.add(row);
                }
            }
            return named("list", list);
        });
        server.on("/api/clinic/{clinicId}/diagnosis/get.json",
                call -> named("diagnoses", array(store.where("diagnoses", "clinic_Id", call.param("clinicId")))));
        server.on("/api/clinic/{clinicId}/diagnosis/post.json", call -> {
            JsonObject req = call.req();
            String clinicId = call.param("clinicId");
            emrOf(clinicId);
            for (JsonObject row : store.where("diagnoses", "clinic_Id", clinicId)) {
                if (Store.str(row, "diagnosis_Code").equals(Store.str(req, "diagnosis_Code"))) {
                    throw new BackendServer.ApiException("该诊断已添加");
                }
            }
            JsonObject diagnose = req.deepCopy();
            diagnose.remove("id");
            diagnose.addProperty("clinic_Id", clinicId);
            return store.insert("diagnoses", diagnose);
        });
        server.on("/api/clinic/{clinicId}/diagnosis/del.json", call -> {
            JsonObject diagnose = store.find("diagnoses", "id", Store.str(call.req(), "id"));
            if (diagnose == null || !Store.str(diagnose, "clinic_Id").equals(call.param("clinicId"))) {
                throw new BackendServer.ApiException("诊断不存在");
            }
            store.all("diagnoses").remove(diagnose);
            return null;
        });

        // an answer of the medical record (bo.Answer), kept in its record's answers by question_Id
        server.on("/api/clinic/{clinicId}/emr/answer/update.json", call -> {
            JsonObject answer = call.req();
            JsonObject emr = emrOf(call.param("clinicId"));
            if (!Store.str(emr, "id").equals(Store.str(answer, "sheet_Id"))) {
                throw new BackendServer.ApiException("病历不存在");
            }
            if (!emr.has("answers")) {
                emr.add("answers", new JsonArray());
            }
            JsonArray answers = emr.getAsJsonArray("answers");
            for (int i = 0; i < answers.size(); i++) {
                if (Store.str(answers.get(i).getAsJsonObject(), "question_Id").equals(Store.str(answer, "question_Id"))) {
                    answers.remove(i);
                    break;
                }
            }
            answers.add(answer.deepCopy());
            return answer;
        });

        // an extra appointment (bo.CutInForSubmit in, bo.CutIn row out, with the patient's account in user_Id)
        server.on("/api/clinic/clinicRegister/post.json", call -> {
            JsonObject req = call.req();
            JsonObject doctor = doctor(Store.str(req, "doc_Id"));
            String account = accountOfPatient(Store.str(req, "pat_Id"));
            if (account == null) {
                throw new BackendServer.ApiException("患者不存在");
            }
            long date = req.get("clinic_Date").getAsLong();
            if (date < today()) {
                throw new BackendServer.ApiException("就诊日期已过");
            }
            JsonObject cutIn = new JsonObject();
            cutIn.addProperty("pat_Id", Store.str(req, "pat_Id"));
            cutIn.addProperty("user_Id", account);
            cutIn.addProperty("doc_Id", Store.str(doctor, "user_Id"));
            cutIn.addProperty("clinic_Id", Store.str(req, "clinic_Id"));
            cutIn.addProperty("ampm", Store.str(req, "ampm"));
            cutIn.addProperty("clinic_Date", format("yyyy-MM-dd", date));
            cutIn.addProperty("clinic_Start_Time", format("HH:mm", req.get("clinic_Start_Time").getAsLong()));
            cutIn.addProperty("clinic_End_Time", format("HH:mm", req.get("clinic_End_Time").getAsLong()));
            return store.insert("cutins", cutIn);
        });


        // a team consultation: the inviter asks members of one of the inviter's teams
        server.on("/api/clinic/consultation/apply.json", call -> {
            JsonObject req = call.req();
            JsonObject consultation = req.getAsJsonObject("consultation");
            String inviter = Store.str(consultation, "cic_Inviter_Id");
            JsonObject team = store.find("teams", "team_Id", Store.str(consultation, "cic_Team_Id"));
            if (team == null) {
                throw new BackendServer.ApiException("团队不存在");
            }
            if (!isMember(team, inviter)) {
                throw new BackendServer.ApiException("您不是该团队成员");
            }
            JsonObject row = consultation.deepCopy();
            row.add("attenders", req.getAsJsonArray("attenders"));
            row.addProperty("status", 0);
            row.addProperty("create_Time", format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
            return store.insert("consultations", row);
        });

        // a referral to another doctor: the other doctor finds it in the consultation messages (transfers)
        server.on("/api/clinic/transfer/apply.json", call -> {
            JsonObject req = call.req();
            JsonObject from = doctor(Store.str(req, "cit_Inviter_Id"));
            JsonObject to = doctor(Store.str(req, "cit_Attender_Id"));
            if (Store.str(from, "user_Id").equals(Store.str(to, "user_Id"))) {
                throw new BackendServer.ApiException("不能转诊给自己");
            }
            JsonObject emr = store.find("emrs", "clinic_Id", Store.str(req, "cit_Clinic_Id"));
            JsonObject transfer = new JsonObject();
            transfer.addProperty("clinic_Id", Store.str(req, "cit_Clinic_Id"));
            transfer.addProperty("to_Doc_Id", Store.str(to, "user_Id"));
            transfer.addProperty("from_Doc_Id", Store.str(from, "user_Id"));
            transfer.addProperty("doctorName", Store.str(from, "name"));
            transfer.addProperty("patientName", emr == null ? "" : Store.str(emr, "patient_Name"));
            transfer.addProperty("status", 0);
            return store.insert("transfers", transfer);
        });

        // the recipe page's form (recipe_home.html): a prescription for the consultation, priced from the
        // drug list; it becomes one of the patient's unpaid prescriptions (register_Id: the patient's account)
        server.on("/page/recipe/post/{clinicId}", call -> {
            Map<String, String> form = BackendServer.formFields(new String(call.raw, StandardCharsets.UTF_8));
            try {
                return page("处方已开具", recipe(call.param("clinicId"), form));
            } catch (BackendServer.ApiException e) {
                return page("处方未开具", e.getMessage());
            }
        });
    }

    private String recipe(String clinicId, Map<String, String> form) throws BackendServer.ApiException {
        JsonObject emr = emrOf(clinicId);
        JsonObject doctor = doctor(form.getOrDefault("doctorId", ""));
        String summary = form.getOrDefault("summary", "").trim();
        if (summary.isEmpty()) {
            throw new BackendServer.ApiException("请填写处方名称");
        }
        int packets;
        try {
            packets = Integer.parseInt(form.getOrDefault("packets", "").trim());
        } catch (NumberFormatException e) {
            packets = 0;
        }
        if (packets < 1) {
            throw new BackendServer.ApiException("剂数应为正整数");
        }
        JsonObject recipe = new JsonObject();
        String id = store.newId();
        JsonArray details = new JsonArray();
        BigDecimal fee = BigDecimal.ZERO;
        for (String line : form.getOrDefault("drugs", "").split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            JsonObject drug = store.find("drugs", "drug_Name", parts[0]);
            if (drug == null) {
                throw new BackendServer.ApiException("药品不存在：" + parts[0]);
            }
            int num;
            try {
                num = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            } catch (NumberFormatException e) {
                num = 0;
            }
            if (num < 1) {
                throw new BackendServer.ApiException("请填写" + parts[0] + "的数量");
            }
            JsonObject detail = drug.deepCopy();
            detail.addProperty("recipe_Id", id);
            detail.addProperty("send_Num", String.valueOf(num));
            details.add(detail);
            fee = fee.add(drug.get("drug_Unitprice").getAsBigDecimal().multiply(BigDecimal.valueOf(num)));
        }
        if (details.size() == 0) {
            throw new BackendServer.ApiException("请填写药品");
        }
        fee = fee.multiply(BigDecimal.valueOf(packets));
        recipe.addProperty("id", id);
        recipe.addProperty("recipe_Id", id);
        recipe.addProperty("clinic_Id", clinicId);
        recipe.addProperty("doc_Id", Store.str(doctor, "user_Id"));
        recipe.addProperty("doc_Name", Store.str(doctor, "name"));
        recipe.addProperty("patient_Id", Store.str(emr, "patient_Id"));
        recipe.addProperty("register_Id", accountOfPatient(Store.str(emr, "patient_Id")));
        recipe.addProperty("summary", summary);
        recipe.addProperty("method", form.getOrDefault("method", "").trim());
        recipe.addProperty("packets_Num", packets);
        recipe.addProperty("total", details.size());
        recipe.addProperty("fee", fee);
        recipe.addProperty("status", 0);
        recipe.addProperty("pay_Status", 0);
        recipe.addProperty("create_Time", format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        recipe.add("recipeDetailList", details);
        store.insert("recipes", recipe);
        return summary + "，共" + packets + "剂，费用" + fee + "元";
    }

    /** The medical record (emrs row) of a consultation. */
    private JsonObject emrOf(String clinicId) throws BackendServer.ApiException {
        JsonObject emr = store.find("emrs", "clinic_Id", clinicId);
        if (emr == null) {
            throw new BackendServer.ApiException("病历不存在");
        }
        return emr;
    }

    /** A doctor by account (user_Id) or by id. */
    private JsonObject doctor(String id) throws BackendServer.ApiException {
        JsonObject doctor = store.find("doctors", "user_Id", id);
        if (doctor == null) {
            doctor = store.find("doctors", "id", id);
        }
        if (doctor == null) {
            throw new BackendServer.ApiException("医生不存在");
        }
        return doctor;
    }

    /** The account of a patient named by a family member's pid or by the account itself; null when none. */
    private String accountOfPatient(String patId) {
        JsonObject patient = store.find("patients", "pid", patId);
        if (patient != null) {
            return Store.str(patient, "user_Id");
        }
        return store.find("users", "id", patId) == null ? null : patId;
    }

    private boolean isMember(JsonObject team, String doctorId) {
        JsonObject doctor = store.find("doctors", "id", doctorId);
        String account = doctor == null ? doctorId : Store.str(doctor, "user_Id");
        for (JsonElement member : team.getAsJsonArray("userteams")) {
            if (Store.str(member.getAsJsonObject(), "member_Id").equals(account)) {
                return true;
            }
        }
        return false;
    }

    private static long today() {
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            return day.parse(day.format(new Date())).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private static JsonObject named(String name, JsonArray list) {
        JsonObject answer = new JsonObject();
        answer.add(name, list);
        return answer;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }

    /** The fields of a posted form (application/x-www-form-urlencoded). */
    private static BackendServer.Raw page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
        return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
