// Stand-in for Bukkit's plug-in base class, with its loading from plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private Server server;
    private String name;
    private final Map<String, Command> commands = new HashMap<>();
    private FileConfiguration config;

    public static JavaPlugin load(Server server) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(JavaPlugin.class.getResourceAsStream("/plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.server = server;
        plugin.name = (String) description.get("name");
        ((Map<?, ?>) description.get("commands")).keySet().forEach(c -> plugin.commands.put((String) c, new Command()));
        return plugin;
    }

    public abstract void onEnable();

    public Server getServer() { return server; }
    public File getDataFolder() { return new File("plugins", name); }
    public Logger getLogger() { return Logger.getLogger(name); }
    public Command getCommand(String name) { return commands.get(name); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * A missing or unreadable config.yml throws UncheckedIOException here, and no defaults come
     * from the jar, unlike Bukkit, which then yields an empty configuration backed by the jar's
     * config.yml.
     */
    public void reloadConfig() {
        try {
            config = new FileConfiguration(
                    new Yaml().load(Files.readString(getDataFolder().toPath().resolve("config.yml"))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        File file = new File(getDataFolder(), "config.yml");
        if (file.exists()) return;
        getDataFolder().mkdirs();
        try {
            Files.copy(JavaPlugin.class.getResourceAsStream("/config.yml"), file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
