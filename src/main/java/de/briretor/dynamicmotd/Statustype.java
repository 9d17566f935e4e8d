/*
 * Lobby states, where Ping shows Motds.Offline for LOADING.
 */
package de.briretor.dynamicmotd;

public enum Statustype {

    ONLINE, LOADING, FULL

}
