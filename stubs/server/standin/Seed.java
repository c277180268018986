// Stand-in data of the office client's servers (OA/Domino, mail, ...), which can't be had here:
// reads the seed files the stand-in server computes its answers from, and their entries' fields.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Reads &lt;name&gt;.json from the folder named by -Dstandin.seed, else stubs/server/seed under the working directory. */
public final class Seed {

    private Seed() {
    }

    public static File dir() {
        String dir = System.getProperty("standin.seed");
        return new File(dir != null ? dir : "stubs/server/seed");
    }

    /** A fresh copy of seed/&lt;name&gt;.json, or null when there is no such file. */
    public static JsonElement load(String name) {
        File file = new File(dir(), name + ".json");
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    /** The objects in the object's array under key; none when there is no object or no such array. */
    public static List<JsonObject> objects(JsonElement o, String key) {
        JsonElement array = o == null ? null : o.getAsJsonObject().get(key);
        List<JsonObject> objects = new ArrayList<JsonObject>();
        for (JsonElement e : array == null ? new JsonArray() : array.getAsJsonArray()) {
            objects.add(e.getAsJsonObject());
        }
        return objects;
    }

    /** The text of the object's key, "" when it has none (or null). */
    public static String str(JsonElement o, String key) {
        JsonElement value = o.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
