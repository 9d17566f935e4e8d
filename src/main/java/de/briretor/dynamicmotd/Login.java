/*
 * Decides each proxy login from the plugin config and the shared Main.status. Maintenance refuses
 * first, ONLINE admits, and FULL and LOADING refuse, each refusal giving its configured message
 * with & color codes translated.
 */
package de.briretor.dynamicmotd;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class Login implements Listener {

    /**
     * Maintenance refuses every login before status is looked at.
     */
    @EventHandler
    public void onJoin(LoginEvent e) {
        // Only the text true in any letter case turns maintenance on, so 'TRUE' refuses here while
        // 'yes' falls through to the status checks.
        if(Main.getInstance().getConfig().getString("Maintenance.enabled").equalsIgnoreCase("true")) {
            e.setCancelled(true);
            String msg = ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.Maintenance"));
            e.setCancelReason(msg);
        } else if (Main.status == Statustype.ONLINE) {
            // Clears any cancellation already on the event.
            e.setCancelled(false);
        } else if (Main.status == Statustype.FULL) {
            e.setCancelled(true);
            String msg = ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.Full"));
            e.setCancelReason(msg);
        } else if (Main.status == Statustype.LOADING) {
            e.setCancelled(true);
            // LOADING shows the Offline message.
            String msg = ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("Messages.Offline"));
            e.setCancelReason(msg);
        }
    }
}
