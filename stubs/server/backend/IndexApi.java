// Stand-in backend (see BackendServer): the home page, app update, volunteer clinic and pages.
// The home page is put together from the doctors, organs, the articles (doctors' too) and seed-index.json
// (banners, articles, drugs, lessons, pages, releases); its pictures are drawn here and its links are pages
// of this server, as are the lists of all drugs and lessons.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

class IndexApi {
    /** The tables whose rows the home page links to as pages and shows as pictures. */
    private static final List<String> SHOWN = Arrays.asList("banners", "articles", "drugs", "lessons");

    private final BackendServer server;
    private final Store store;

    IndexApi(final BackendServer server) {
        this.server = server;
        this.store = server.store;
        store.load("/backend/seed-index.json");

        server.on("/api/v2/app/pat/index/1.json", call -> index());
        server.on("/api/v2/app/pat/version/get/android.json", call -> {
            JsonObject release = latestRelease("android");
            if (release == null) {
                throw new BackendServer.ApiException("暂无版本信息");
            }
            JsonObject version = new JsonObject();
            version.addProperty("version", Store.str(release, "version"));
            version.addProperty("download_Url", server.url() + "/file/index/" + Store.str(release, "file"));
            return version;
        });
        server.on("/api/v2/app/doc/volunteer/list.json", call -> {
            JsonObject answer = new JsonObject();
            answer.add("doctorinfos", volunteerDoctors());
            return answer;
        });
        server.on("/page/index/{table}/{id}.html", call -> {
            JsonObject row = shown(call.param("table"), call.param("id"));
            if (row == null) {
                throw new BackendServer.ApiException(404, "没有这个页面");
            }
            return page(title(row), text(row, "content"));
        });
        // the 更多 pages of the home page's drugs (type hosptialPreparation) and lessons (microClass)
        server.on("/web-base-support-tkt/webhis/appmanage/app_patientindex_more_list.do", call -> {
            String type = call.param("type");
            String table = "hosptialPreparation".equals(type) ? "drugs" : "microClass".equals(type) ? "lessons" : null;
            if (table == null) {
                throw new BackendServer.ApiException(404, "没有这个页面");
            }
            StringBuilder list = new StringBuilder("<ul>");
            for (JsonObject row : store.all(table)) {
                list.append("<li><a href=\"").append(link(table, row)).append("\">").append(escape(title(row))).append("</a></li>");
            }
            return html("drugs".equals(table) ? "院内制剂" : "微课堂", list.append("</ul>").toString());
        });
        server.on("/page/pat/special.html", call -> sitePage("special"));
        server.on("/page/pat/recruit.html", call -> sitePage("recruit"));
        server.on("/file/index/{name}", call -> file(call.param("name")));
    }

    /** The home page: banners, the doctor tabs, articles, departments, diseases, drugs and lessons. */
    private JsonObject index() {
        JsonObject index = new JsonObject();
        index.add("advTop", banners("top"));
        index.add("advMid", banners("mid"));
        for (String tab : new String[]{"docTab1", "docTab2", "docTab3"}) {
            index.add(tab, tabDoctors(tab));
        }
        JsonArray articles = new JsonArray();
        for (JsonObject row : store.all("articles")) {
            articles.add(titleAndLink(row, "articles"));
        }
        index.add("articles", articles);
        index.add("article", articles.size() > 0 ? articles.get(0) : new JsonObject());

        // 科室：各医院科室按出现顺序取前六个
        Set<String> depts = new LinkedHashSet<>();
        for (JsonObject organ : store.all("organs")) {
            for (JsonElement dept : organ.getAsJsonArray("depts")) {
                depts.add(Store.str(dept.getAsJsonObject(), "deptName"));
            }
        }
        index.add("deptNav", numbered("dept", new ArrayList<>(depts), 6));

        // 疾病：医生擅长的病症按出现顺序取前六个
        Set<String> diseases = new LinkedHashSet<>();
        for (JsonObject doctor : store.all("doctors")) {
            for (String goodAt : Store.str(doctor, "good_At").split("、")) {
                if (!goodAt.trim().isEmpty()) {
                    diseases.add(goodAt.trim());
                }
            }
        }
        index.add("disease", numbered("disease", new ArrayList<>(diseases), 6));

        // drugs rows name the drug in drug_Name, as ToolsApi's prescription drugs do
        JsonObject drug = new JsonObject();
        List<JsonObject> drugs = store.all("drugs");
        for (int i = 0; i < 4 && i < drugs.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("name", Store.str(drugs.get(i), "drug_Name"));
            item.addProperty("img", image("drugs", drugs.get(i)));
            item.addProperty("link", link("drugs", drugs.get(i)));
            drug.add("drug" + i, item);
        }
        index.add("drug", drug);

        JsonObject lesson = new JsonObject();
        List<JsonObject> lessons = store.all("lessons");
        for (int i = 0; i < 4 && i < lessons.size(); i++) {
            JsonObject item = titleAndLink(lessons.get(i), "lessons");
            item.addProperty("img", image("lessons", lessons.get(i)));
            lesson.add("lesson" + i, item);
        }
        index.add("lesson", lesson);
        return index;
    }

    private JsonArray banners(String place) {
        JsonArray banners = new JsonArray();
        for (JsonObject row : store.where("banners", "place", place)) {
            JsonObject banner = titleAndLink(row, "banners");
            banner.addProperty("img", image("banners", row));
            banners.add(banner);
        }
        return banners;
    }

    /** bo.IndexDoctor rows of the doctors on this tab; user_id is the doctor's id, which the home page opens. */
    private JsonArray tabDoctors(String tab) {
        JsonArray doctors = new JsonArray();
        for (JsonObject row : store.where("doctors", "tab", tab)) {
            JsonObject doctor = new JsonObject();
            doctor.addProperty("user_id", Store.str(row, "id"));
            doctor.addProperty("name", Store.str(row, "name"));
            doctor.addProperty("dept", Store.str(row, "dept_Info"));
            doctor.addProperty("hospital", Store.str(row, "hosp_Info"));
            doctor.addProperty("desc", Store.str(row, "good_At"));
            doctor.addProperty("img", Store.str(row, "pic_Url"));
            doctors.add(doctor);
        }
        return doctors;
    }

    /** bo.VolunteerDoctor rows: the doctors holding a volunteer clinic, with its places. */
    private JsonArray volunteerDoctors() {
        JsonArray doctors = new JsonArray();
        for (JsonObject row : store.all("doctors")) {
            JsonArray srvs = row.has("srvs") ? row.getAsJsonArray("srvs") : new JsonArray();
            for (JsonElement srv : srvs) {
                JsonObject service = srv.getAsJsonObject();
                if (!"volunteer".equals(Store.str(service, "type")) || service.get("limit").getAsInt() <= 0) {
                    continue;
                }
                JsonObject doctor = row.deepCopy();
                doctor.remove("srvs");
                doctor.remove("announcements");
                doctor.add("volunteerSrc", service.deepCopy());
                doctor.addProperty("volunteerTotal", service.get("limit").getAsInt());
                doctor.addProperty("volunteerRemain", service.get("remain").getAsInt());
                doctors.add(doctor);
            }
        }
        return doctors;
    }

    /** The newest release of a platform, by its version number. */
    private JsonObject latestRelease(String platform) {
        JsonObject latest = null;
        for (JsonObject release : store.where("releases", "platform", platform)) {
            if (latest == null || compareVersions(Store.str(release, "version"), Store.str(latest, "version")) > 0) {
                latest = release;
            }
        }
        return latest;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private JsonObject titleAndLink(JsonObject row, String table) {
        JsonObject item = new JsonObject();
        item.addProperty("title", text(row, "title"));
        item.addProperty("link", link(table, row));
        return item;
    }

    /** A row's title or content; articles are the shared bo.Article rows (title_Txt, content_Txt). */
    private static String text(JsonObject row, String field) {
        return Store.str(row, field).isEmpty() ? Store.str(row, field + "_Txt") : Store.str(row, field);
    }

    private static JsonObject numbered(String prefix, List<String> names, int count) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < count && i < names.size(); i++) {
            object.addProperty(prefix + i, names.get(i));
        }
        return object;
    }

    private String link(String table, JsonObject row) {
        return server.url() + "/page/index/" + table + "/" + Store.str(row, "id") + ".html";
    }

    private String image(String table, JsonObject row) {
        return server.url() + "/file/index/" + table + "-" + Store.str(row, "id") + ".png";
    }

    private JsonObject shown(String table, String id) {
        return SHOWN.contains(table) ? store.find(table, "id", id) : null;
    }

    private BackendServer.Raw sitePage(String id) throws BackendServer.ApiException {
        JsonObject row = store.find("pages", "id", id);
        if (row == null) {
            throw new BackendServer.ApiException(404, "没有这个页面");
        }
        return page(Store.str(row, "title"), Store.str(row, "content"));
    }

    /** A row's title: drugs name theirs in drug_Name. */
    private static String title(JsonObject row) {
        return text(row, "title").isEmpty() ? Store.str(row, "drug_Name") : text(row, "title");
    }

    private static BackendServer.Raw page(String title, String content) {
        return html(title, "<p>" + escape(content) + "</p>");
    }

    private static BackendServer.Raw html(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + escape(title) + "</title></head><body><h2>" + escape(title) + "</h2>"
                + body + "</body></html>";
        return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A release's package ("<file>"), or a picture "<table>-<id>.png" in the row's colour. */
    private BackendServer.Raw file(String name) throws BackendServer.ApiException {
        JsonObject release = store.find("releases", "file", name);
        if (release != null) {
            return new BackendServer.Raw("application/vnd.android.package-archive",
                    Store.str(release, "content").getBytes(StandardCharsets.UTF_8));
        }
        int dash = name.indexOf('-');
        JsonObject row = dash < 0 || !name.endsWith(".png") ? null
                : shown(name.substring(0, dash), name.substring(dash + 1, name.length() - 4));
        if (row == null) {
            throw new BackendServer.ApiException(404, "没有这个文件");
        }
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Color color = Color.decode(Store.str(row, "color").isEmpty() ? "#9E9E9E" : Store.str(row, "color"));
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new BackendServer.Raw("image/png", out.toByteArray());
    }
}
