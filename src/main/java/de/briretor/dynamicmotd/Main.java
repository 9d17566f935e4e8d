/*
 * Runs a BungeeCord proxy plugin that loads a YAML config, registers ping and login listeners and
 * keeps a shared static status for Ping to read. On enable it copies the bundled config.yml into
 * the data folder if it is absent and then loads it, so getConfig returns null before createConfig
 * has run. A task repeating every two seconds recomputes the status, which stays null until its
 * first run.
 */
package de.briretor.dynamicmotd;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin{

    private Configuration config;
    public static Main instance;
    /**
     * Written by the scheduler task and read by Ping on every ping through getStatus.
     */
    public static Statustype status;

    @Override
    public void onEnable() {
        instance = this;
        BungeeCord.getInstance().getConsole().sendMessage("§8┃ §3DynamicMOTD §8┃ §ePlugin enabled succesfully!");
        BungeeCord.getInstance().getConsole().sendMessage("§8┃ §3DynamicMOTD §8┃ §eDeveloper: §6Nightowl");
        // Runs before the listeners are registered, since Ping reads the config on every ping.
        createConfig();
        BungeeCord.getInstance().getPluginManager().registerListener(this, new Ping());
        BungeeCord.getInstance().getPluginManager().registerListener(this, new Login());
        if (getInstance().getConfig().getString("Maintenance.enabled").equalsIgnoreCase("false") || getInstance().getConfig().getString("Maintenance.enabled").equalsIgnoreCase("true")) {
        }
        else {
            // Reached when Maintenance.enabled is neither true nor false in any letter case; Ping
            // then treats the value as maintenance off.
            BungeeCord.getInstance().getConsole().sendMessage("§8┃ §3DynamicMOTD §8┃ §cThe Maintenance enabled Boolean in Config must set to false or true!");
        }
        // Every two seconds, derive the status from the lobby server's reachability and the player count
        BungeeCord.getInstance().getScheduler().schedule(getInstance(), new Runnable() {
            public void run() {
                try {
                    SocketUtils lobby = new SocketUtils("localhost", getInstance().getConfig().getInt("Einstellungen.LobbyServer-Port"));
                    if (!lobby.isOnline()) {
                        // When isOnline reports false, LOADING is set whatever the player count.
                        status = Statustype.LOADING;
                    } else if (BungeeCord.getInstance().getConfig().getPlayerLimit() > 0 && BungeeCord.getInstance().getPlayers().size() >= BungeeCord.getInstance().getConfig().getPlayerLimit()) {
                        // FULL needs a positive proxy player limit: with a limit of 100 and 100
                        // players online this gives FULL, while a limit of 0 or less never does.
                        status = Statustype.FULL;
                    } else {
                        status = Statustype.ONLINE;
                    }
                } catch (Exception e) {

                }
            }
        }, 0, 2, TimeUnit.SECONDS);
    }

    @Override
    public void onDisable() {
        BungeeCord.getInstance().getConsole().sendMessage("§8┃ §3DynamicMOTD §8┃ §ePlugin disabled succesfully!");
    }

    public void createConfig() {
        try {
            if(!getDataFolder().exists()) {
                getDataFolder().mkdir();
            }
            File file = new File(getDataFolder(), "config.yml");
            if(!file.exists()) {
                // Copies the bundled default only when no file exists, so later edits to the file
                // are kept.
                Files.copy(getResourceAsStream("config.yml"), file.toPath());
            }
            loadConfig();
        } catch (IOException e) {}
    }

    public void loadConfig() {
        try {
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));
        } catch (IOException e) {
        }
    }

    public void saveConfig() {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.getConfig(),
                    new File(getDataFolder(), "config.yml"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public Configuration getConfig() {
        return this.config;
    }

    public static Main getInstance() {
        return instance;
    }

    public static Statustype getStatus() {
        return status;
    }

}
