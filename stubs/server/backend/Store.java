// Stand-in backend's state (see BackendServer): tables of JSON rows kept in memory, started from seed.json.
// Rows use the field names of the app's bo classes, so an answer is the rows themselves.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private int nextId = 1000;

    static Store fromSeed() {
        Store store = new Store();
        store.load("/backend/seed.json");
        return store;
    }

    /** Adds the tables of a seed file (a resource beside this class) to the state. */
    public void load(String resource) {
        JsonObject seed = BackendServer.readJson(resource);
        for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                insert(table.getKey(), row.getAsJsonObject());
            }
        }
    }

    public List<JsonObject> all(String table) {
        List<JsonObject> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(table, rows);
        }
        return rows;
    }

    public List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : all(table)) {
            if (value != null && value.equals(str(row, field))) {
                found.add(row);
            }
        }
        return found;
    }

    public JsonObject find(String table, String field, String value) {
        List<JsonObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds a row, giving it a new "id" when it has none. */
    public JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            row.addProperty("id", newId());
        }
        all(table).add(row);
        return row;
    }

    public boolean delete(String table, String id) {
        for (Iterator<JsonObject> it = all(table).iterator(); it.hasNext(); ) {
            if (id != null && id.equals(str(it.next(), "id"))) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    /** A field as a string, "" when it is missing or null. */
    public static String str(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
