/*
 * Keeps one process-wide configuration object backed by a JSON file, which is created with
 * defaults when absent. Loading turns a default Config into a JSON tree, lays the file's object
 * over it and maps the result back, so an older file still gains fields added later. All public
 * methods lock on the class and share the static config field: getConfig loads on first use, and
 * saveConfig writes whatever is current. A read or parse failure falls back to defaults without
 * rewriting the file.
 */
package core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("core");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File CONFIG_FILE = new File("config/core-mod.json");

    /**
     * Null until the first load or save, and only reached through the synchronized methods below.
     */
    private static Config config;

    private ConfigManager() {
    }

    public static synchronized void loadConfig() {
        // A missing file counts as a first run, so defaults are built and written out at once,
        // giving the user a file to edit.
        if (!CONFIG_FILE.exists()) {
            config = new Config();
            saveConfig();
            return;
        }
        try (FileReader reader = new FileReader(CONFIG_FILE)) {
            JsonElement raw = JsonParser.parseReader(reader);
            // Start from the defaults so keys missing in the file keep their default values
            JsonObject defaults = GSON.toJsonTree(new Config()).getAsJsonObject();
            JsonObject merged = defaults.deepCopy();
            // A top level that is not an object, such as an array or a bare number, is ignored and
            // the defaults are used unchanged.
            if (raw != null && raw.isJsonObject()) {
                mergeObjectRecursive(merged, raw.getAsJsonObject());
            }
            // Keys the class lacks are ignored by Gson, and a value of the wrong type (a string
            // where an int is expected) throws into the catch below.
            config = GSON.fromJson(merged, Config.class);
        } catch (Exception e) {
            // This catch covers IO errors, malformed JSON and type mismatches alike.
            LOGGER.error("Failed to load config, using defaults", e);
            config = new Config();
        }
    }

    public static synchronized void saveConfig() {
        // Saving before any load writes defaults rather than a null document.
        if (config == null) {
            config = new Config();
        }
        try {
            File parent = CONFIG_FILE.getParentFile();
            if (parent != null) {
                // The result of mkdirs is ignored, so if the directory cannot be made, opening the
                // writer throws and the error is logged.
                parent.mkdirs();
            }
            try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to save config", e);
        }
    }

    /**
     * Loading happens lazily on first access, so callers need not call loadConfig first.
     */
    public static synchronized Config getConfig() {
        if (config == null) {
            loadConfig();
        }
        return config;
    }

    /**
     * Field initializers supply every default, and Gson uses the public field names as JSON keys,
     * so renaming a field changes the file format.
     */
    public static final class Config {
        public Systems systems = new Systems();
        public Branding branding = new Branding();
        public Logging logging = new Logging();
        public Dashboard dashboard = new Dashboard();
        public Discord discord = new Discord();

        public static final class Systems {
            public boolean dashboard = true;
            public boolean discord = true;
            public boolean logging = true;
        }

        public static final class Branding {
            public boolean enableWatermark = true;
            public String watermarkText = "Powered by Core Mod";
        }

        public static final class Logging {
            public boolean dashboardEnabled = false;
            public String dashboardHost = "127.0.0.1";
            public int dashboardPort = 8787;
            public String dashboardToken = "";
            public String dashboardReadToken = "";
            public String dashboardAdminToken = "";
            public boolean dashboardLoginEnabled = false;
            public String dashboardAdminPassword = "";
            public String dashboardAdminPasswordHash = "";
            public int dashboardSessionMinutes = 720;
            public boolean dashboardCookieSecure = false;
        }

        public static final class Dashboard {
            public boolean enabled = false;
            public String host = "127.0.0.1";
            public int port = 8787;
            public String token = "";
            public int eventLimit = 200;
        }

        public static final class Discord {
            public boolean enabled = false;
            public String botToken = "";
            public String serverId = "";
            public boolean enableBidirectionalCommands = false;
            public String webhookUrl = "";
            public String adminActionsWebhook = "";
            public String messageLogWebhook = "";
            public String commandLogWebhook = "";
            public String anticheatAlertsWebhook = "";
            public boolean forwardJoins = true;
            public boolean forwardLeaves = true;
            public boolean forwardChat = true;
            public boolean forwardCommands = true;
        }
    }

    // Copies source values into target, descending into objects present on both sides
    private static void mergeObjectRecursive(JsonObject target, JsonObject source) {
        for (String key : source.keySet()) {
            JsonElement sourceValue = source.get(key);
            JsonElement targetValue = target.get(key);
            // For example, a file holding {"discord":{"enabled":true}} recurses into discord and
            // sets only enabled, while forwardJoins and the other keys keep their defaults. Any
            // other value, primitive or null, replaces the target outright.
            if (sourceValue != null && sourceValue.isJsonObject() && targetValue != null && targetValue.isJsonObject()) {
                mergeObjectRecursive(targetValue.getAsJsonObject(), sourceValue.getAsJsonObject());
            } else {
                target.add(key, sourceValue);
            }
        }
    }
}
