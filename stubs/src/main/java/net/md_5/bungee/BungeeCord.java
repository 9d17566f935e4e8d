/*
 * A stand-in for the proxy: it loads the jars in plugins/ with the API's own PluginManager and
 * reads typed lines (ping, login NAME, end) in place of Minecraft clients.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final Collection<ProxiedPlayer> players = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final CommandSender console = member(CommandSender.class, "sendMessage", args -> {
        System.out.println(args[0]);
        return null;
    });
    /**
     * Only methods named schedule run here, on one shared thread, and they return null instead of
     * a ScheduledTask. Every other scheduler call returns null or does nothing, unlike the real
     * proxy's scheduler.
     */
    private final TaskScheduler scheduler = member(TaskScheduler.class, "schedule", args -> {
        executor.scheduleAtFixedRate((Runnable) args[1], (Long) args[2], (Long) args[3], (TimeUnit) args[4]);
        return null;
    });
    /**
     * The limit comes from the player_limit system property, default -1, not from the proxy's
     * config file as in the real proxy.
     */
    private final ProxyConfig config = member(ProxyConfig.class, "getPlayerLimit", args -> Integer.getInteger("player_limit", -1));

    public static void main(String[] args) throws IOException {
        BungeeCord proxy = new BungeeCord();
        ProxyServer.setInstance(proxy);
        proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("end"); line = in.readLine()) {
            if (line.equals("ping")) {
                ServerPing ping = new ServerPing(new ServerPing.Protocol("BungeeCord", 0),
                        new ServerPing.Players(proxy.config.getPlayerLimit(), 0, null), "A Minecraft Proxy", (String) null);
                proxy.pluginManager.callEvent(new ProxyPingEvent(null, ping, (event, error) -> System.out.println(event.getResponse().getDescription()
                        + " " + event.getResponse().getPlayers().getOnline() + "/" + event.getResponse().getPlayers().getMax())));
            } else if (line.startsWith("login ")) {
                String name = line.substring(6);
                proxy.pluginManager.callEvent(new LoginEvent(null, (event, error) -> {
                    if (!event.isCancelled()) {
                        proxy.players.add(member(ProxiedPlayer.class, "getName", a -> name));
                    }
                    System.out.println(name + (event.isCancelled() ? " refused " + event.getCancelReason() : " joined"));
                }));
            }
        }
        for (Plugin plugin : proxy.pluginManager.getPlugins()) {
            plugin.onDisable();
        }
        proxy.executor.shutdownNow();
    }

    /**
     * An interface whose one named member runs body; the others return null.
     */
    private static <T> T member(Class<T> type, String name, Function<Object[], Object> body) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> method.getName().equals(name) ? body.apply(args) : null));
    }

    @Override public CommandSender getConsole() { return console; }
    @Override public TaskScheduler getScheduler() { return scheduler; }
    @Override public ProxyConfig getConfig() { return config; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return players; }
    @Override public Logger getLogger() { return logger; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public File getPluginsFolder() { return new File("plugins"); }

    /**
     * getName returns null here, while the real proxy returns BungeeCord.
     */
    @Override public String getName() { return null; }
    @Override public String getVersion() { return null; }
    @Override public String getTranslation(String name, Object... args) { return null; }
    /**
     * Returns null even for joined players, unlike the real lookup by name.
     */
    @Override public ProxiedPlayer getPlayer(String name) { return null; }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    @Override public Map<String, ServerInfo> getServers() { return null; }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { }
    @Override public void stop() { }
    @Override public void stop(String reason) { }
    @Override public void registerChannel(String channel) { }
    @Override public void unregisterChannel(String channel) { }
    @Override public Collection<String> getChannels() { return null; }
    @Override public String getGameVersion() { return null; }
    @Override public int getProtocolVersion() { return 0; }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    /**
     * Always 0 here, even after logins join the players list, while the real proxy counts
     * connected players.
     */
    @Override public int getOnlineCount() { return 0; }
    @Override public void broadcast(String message) { }
    @Override public void broadcast(BaseComponent... message) { }
    @Override public void broadcast(BaseComponent message) { }
    @Override public Collection<String> getDisabledCommands() { return null; }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { return null; }
    @Override public Title createTitle() { return null; }
    @Override public Unsafe unsafe() { return null; }
}
