/*
 * Sets the server-list description for each proxy ping from the config. It picks the maintenance
 * text when Maintenance.enabled is true, and otherwise the text matching the status that Main's
 * task last computed. The advertised maximum player count is then overwritten from
 * Settings.MaxPlayers in every case.
 */
package de.briretor.dynamicmotd;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class Ping implements Listener {

    @EventHandler
    public void onPing(ProxyPingEvent e) {
        ServerPing ping = e.getResponse();
        ServerPing.Players players = ping.getPlayers();
        // Any value other than true, ignoring case, counts as maintenance off.
        if (!Main.getInstance().getConfig().getString("Maintenance.enabled").equalsIgnoreCase("true")) {
            // With a null status, before the task's first run, no branch matches and the response
            // keeps the description it already had.
            if (Main.getStatus() == Statustype.ONLINE) {
                String motd = ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Motds.Online"));
                ping.setDescription(motd);
            } else if (Main.getStatus() == Statustype.FULL) {
                String motd = ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Motds.Full"));
                ping.setDescription(motd);
            } else if (Main.getStatus() == Statustype.LOADING) {
                String motd = ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Motds.Offline"));
                ping.setDescription(motd);
            }
        } else {
            String motd = ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Motds.Maintenance"));
            ping.setDescription(motd);
        }
        players.setMax(Main.getInstance().getConfig().getInt("Settings.MaxPlayers"));
    }
}
