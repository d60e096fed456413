/*
 * Checks how ConfigManager loads, writes and merges the JSON config file. Each test starts with
 * neither the file nor its directory present, calls loadConfig, then reads the result through
 * getConfig. A missing file is written out with pretty-printed defaults, and saved values survive
 * a reload. File values override defaults one key at a time, while empty, non-object or malformed
 * files give defaults.
 */
package core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Surefire runs in target/, so the file lives at target/config/core-mod.json.
class ConfigManagerTest {
    /**
     * Relative, so it resolves against the working directory, which is where the tests expect
     * ConfigManager to write.
     */
    private static final Path FILE = Path.of("config/core-mod.json");

    @BeforeEach
    void removeFile() throws IOException {
        // The file goes before its directory, since deleteIfExists throws on a directory that is
        // not empty.
        Files.deleteIfExists(FILE);
        Files.deleteIfExists(FILE.getParent());
    }

    private static ConfigManager.Config loadFrom(String json) throws IOException {
        // The directory was removed before the test, so it has to be recreated first.
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, json);
        ConfigManager.loadConfig();
        return ConfigManager.getConfig();
    }

    private static void assertDefaults(ConfigManager.Config config) {
        assertEquals("Powered by Core Mod", config.branding.watermarkText);
        assertEquals(8787, config.dashboard.port);
    }

    @Test
    void firstLoadWritesPrettyDefaults() throws IOException {
        ConfigManager.loadConfig();
        assertDefaults(ConfigManager.getConfig());
        String written = Files.readString(FILE);
        // Two-space indentation before a nested key shows the output was pretty-printed.
        assertTrue(written.contains("\n  \"branding\": {"), written);
        assertTrue(written.contains("\"watermarkText\": \"Powered by Core Mod\""), written);
    }

    @Test
    void savedValueIsLoadedAgain() {
        ConfigManager.loadConfig();
        ConfigManager.getConfig().branding.watermarkText = "My Server";
        ConfigManager.saveConfig();
        ConfigManager.loadConfig();
        assertEquals("My Server", ConfigManager.getConfig().branding.watermarkText);
    }

    @Test
    void fileValuesMergeOverDefaultsKeyByKey() throws IOException {
        ConfigManager.Config config = loadFrom(
                "{\"branding\": {\"watermarkText\": \"Mine\", \"unknown\": 1},"
                        + " \"dashboard\": {\"port\": 9000}, \"extra\": {\"a\": true}}");
        assertEquals("Mine", config.branding.watermarkText);
        assertTrue(config.branding.enableWatermark);
        assertEquals(9000, config.dashboard.port);
        assertEquals("127.0.0.1", config.dashboard.host);
        assertEquals(720, config.logging.dashboardSessionMinutes);
    }

    @Test
    void emptyOrNonObjectFileGivesDefaults() throws IOException {
        assertDefaults(loadFrom(""));
        // A top-level array is not an object, so its inner values are ignored.
        assertDefaults(loadFrom("[{\"branding\": {\"watermarkText\": \"Mine\"}}]"));
    }

    @Test
    void malformedFileGivesDefaults() throws IOException {
        // Missing closing braces make the file unparseable.
        assertDefaults(loadFrom("{\"branding\": {\"watermarkText\": \"Mine\""));
    }
}
