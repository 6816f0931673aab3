// Stand-in backend (see BackendServer): accounts, verification codes and log-in.
// The SMS gateway is outside, so an issued code is printed and kept in the "codes" table.
package backend;

import com.google.gson.JsonObject;

import java.util.Random;

class AccountApi {
    private final Random random = new Random();

    AccountApi(final BackendServer server) {
        final Store store = server.store;
        server.on("/api/pat/account/validate.json", call -> {
            String tel = Store.str(call.req(), "phoneNumber");
            issueCode(store, tel);
            return null;
        });
        server.on("/api/pat/account/update/validate.json", call -> {
            String tel = Store.str(call.req(), "phoneNumber");
            if (store.find("users", "loginName", tel) == null) {
                throw new BackendServer.ApiException("该手机号未注册");
            }
            issueCode(store, tel);
            return null;
        });
        server.on("/api/pat/account/register.json", call -> {
            JsonObject req = call.req();
            String tel = Store.str(call.body, "tel");
            checkCode(store, tel, Store.str(call.body, "security"));
            if (store.find("users", "loginName", Store.str(req, "loginName")) != null) {
                throw new BackendServer.ApiException("该手机号已注册");
            }
            JsonObject user = new JsonObject();
            user.addProperty("loginName", Store.str(req, "loginName"));
            user.addProperty("password", Store.str(req, "password"));
            user.addProperty("name", Store.str(req, "name"));
            user.addProperty("gender", req.has("gender") ? req.get("gender").getAsInt() : 0);
            user.addProperty("birthday", Store.str(req, "birthday"));
            user.addProperty("tel", tel);
            user.addProperty("img_Url", "");
            store.insert("users", user);
            JsonObject self = store.insert("patients", self(user, req));
            self.addProperty("pid", Store.str(self, "id"));
            return null;
        });
        server.on("/api/pat/account/update.json", call -> {
            String tel = Store.str(call.body, "tel");
            checkCode(store, tel, Store.str(call.body, "security"));
            JsonObject user = store.find("users", "loginName", tel);
            if (user == null) {
                throw new BackendServer.ApiException("该手机号未注册");
            }
            user.addProperty("password", Store.str(call.req(), "password"));
            return null;
        });
        server.on("/api/pat/account/login.json", call -> {
            JsonObject req = call.req();
            JsonObject user = store.find("users", "loginName", Store.str(req, "loginName"));
            if (user == null || !Store.str(user, "password").equalsIgnoreCase(Store.str(req, "password"))) {
                throw new BackendServer.ApiException("用户名或密码错误");
            }
            JsonObject answer = new JsonObject();
            answer.add("userInfo", userInfo(user));
            return answer;
        });
    }

    /** A new account's first family member (bo.PatientInfo): the user. */
    private static JsonObject self(JsonObject user, JsonObject req) {
        JsonObject patient = new JsonObject();
        patient.addProperty("user_Id", Store.str(user, "id"));
        patient.addProperty("name", Store.str(req, "name"));
        patient.addProperty("gender", user.get("gender").getAsInt());
        patient.addProperty("birthday", req.has("birthday") ? req.get("birthday").getAsLong() : 0);
        patient.addProperty("relation", "本人");
        patient.addProperty("tel", Store.str(user, "tel"));
        return patient;
    }

    /** The user as the app's bo.LoginUser reads it: the account without its password. */
    static JsonObject userInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        return info;
    }

    private void issueCode(Store store, String tel) throws BackendServer.ApiException {
        if (!tel.matches("1\\d{10}")) {
            throw new BackendServer.ApiException("无效手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        JsonObject row = store.find("codes", "tel", tel);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("tel", tel);
            store.insert("codes", row);
        }
        row.addProperty("code", code);
        System.out.println("[backend] verification code for " + tel + ": " + code);
    }

    private static void checkCode(Store store, String tel, String code) throws BackendServer.ApiException {
        JsonObject row = store.find("codes", "tel", tel);
        if (row == null || !Store.str(row, "code").equals(code)) {
            throw new BackendServer.ApiException("验证码错误");
        }
        store.all("codes").remove(row);
    }
}
