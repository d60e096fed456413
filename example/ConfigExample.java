import com.google.gson.GsonBuilder;

import core.config.ConfigManager;

/**
 * Stands in for the host (the game and its mod loader), which is not here: it loads the config,
 * sets the watermark text and saves when given one argument, then prints the config.
 */
public class ConfigExample {
    public static void main(String[] args) {
        ConfigManager.Config config = ConfigManager.getConfig();
        if (args.length == 1) {
            config.branding.watermarkText = args[0];
            // Only a single argument is saved; with none or several, the config is printed as
            // loaded.
            ConfigManager.saveConfig();
        }
        System.out.println(new GsonBuilder().setPrettyPrinting().create().toJson(config));
    }
}
