/*
 * Runs the built plugin end to end. Each test copies its jar into a fresh temporary plugins folder
 * and may write an edited copy of the bundled config there. It then launches the stub proxy jar in
 * that folder as a child process, types commands on its standard input and searches the captured
 * output. A ServerSocket on a free port plays the lobby the plugin probes, and closing it makes
 * the lobby unreachable. start must run before answers or output, and stop kills the process after
 * each test.
 */
package de.briretor.dynamicmotd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DynamicMOTDIT {

    private static final Path BUNDLED = Paths.get("src/main/resources/config.yml");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ServerSocket lobby;
    private Process proxy;
    private PrintWriter console;

    public DynamicMOTDIT() throws IOException {
        // Port 0 lets the system pick a free port, and JUnit builds a new instance per test, so
        // each test gets its own listening lobby.
        lobby = new ServerSocket(0);
    }

    @After
    public void stop() throws IOException {
        lobby.close();
        proxy.destroy();
    }

    /**
     * Starts the stand-in with the jar and, unless null, the bundled config with this maintenance value.
     */
    private void start(String maintenance, int playerLimit) throws IOException {
        Path plugins = folder.newFolder("plugins").toPath();
        Files.copy(Paths.get("target/DynamicMOTD.jar"), plugins.resolve("DynamicMOTD.jar"));
        if (maintenance != null) {
            Files.createDirectory(plugins.resolve("DynamicMOTD"));
            // Every quoted 'false' becomes the given text, which brings its own quotes such as
            // 'TRUE', and every 25566 becomes the lobby's port.
            Files.write(plugins.resolve("DynamicMOTD/config.yml"), new String(Files.readAllBytes(BUNDLED), StandardCharsets.UTF_8)
                    .replace("'false'", maintenance).replace("25566", "" + lobby.getLocalPort()).getBytes(StandardCharsets.UTF_8));
        }
        // The player_limit property feeds the stub's getPlayerLimit, and stderr is merged into the
        // output file so output can reread everything printed so far.
        proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dplayer_limit=" + playerLimit, "-jar", new File("stubs/target/BungeeCord.jar").getAbsolutePath())
                .directory(folder.getRoot()).redirectErrorStream(true).redirectOutput(folder.newFile("output")).start();
        console = new PrintWriter(proxy.getOutputStream(), true);
    }

    private String output() throws IOException {
        return new String(Files.readAllBytes(folder.getRoot().toPath().resolve("output")), StandardCharsets.UTF_8);
    }

    // The first status check runs beside the console, so the line is typed again
    private void answers(String line, String text) throws Exception {
        for (int i = 0; i < 30; i++) {
            // Only text printed after this point counts, so an answer to an earlier command cannot
            // match; 30 tries of 300 ms give about nine seconds.
            int from = output().length();
            console.println(line);
            Thread.sleep(300);
            if (output().substring(from).contains(text)) {
                return;
            }
        }
        throw new AssertionError("no '" + text + "' after " + line + " in:\n" + output());
    }

    @Test
    public void firstStartWritesTheBundledConfig() throws Exception {
        start(null, 20);
        // The stub reports the player limit, 20, as the maximum, so /100 shows the plugin rewrote
        // the ping.
        answers("ping", "/100");
        assertTrue(output().contains("Plugin enabled succesfully!"));
        assertFalse(output().contains("must set to false or true"));
        assertArrayEquals(Files.readAllBytes(BUNDLED), Files.readAllBytes(folder.getRoot().toPath().resolve("plugins/DynamicMOTD/config.yml")));
        // end makes the stub call onDisable on each plugin and return from main, so waitFor can
        // finish.
        console.println("end");
        proxy.waitFor();
        assertTrue(output().contains("Plugin disabled succesfully!"));
    }

    @Test
    public void maintenanceInAnyCaseRefusesLoginsAndShowsItsMotd() throws Exception {
        start("'TRUE'", 20);
        answers("ping", "The network is in maintenance 0/100");
        answers("login Steve", "Maintenance work, come back later");
    }

    @Test
    public void onlineLobbyShowsOnlineAndLetsInEvenWithUnclearMaintenance() throws Exception {
        start("'yes'", -1);
        answers("ping", "The lobby is online");
        answers("login Steve", "Steve joined");
        assertTrue(output().contains("The Maintenance enabled Boolean in Config must set to false or true!"));
    }

    @Test
    public void closedLobbyShowsOfflineAndRefusesLogins() throws Exception {
        // Closed before start, so the plugin's first probe finds nothing listening.
        lobby.close();
        start("'false'", 20);
        answers("ping", "The lobby is loading");
        answers("login Steve", "The lobby is not up yet, try again soon");
    }

    @Test
    public void proxyAtItsPlayerLimitShowsFullAndRefusesLogins() throws Exception {
        // With a limit of 1, the first login fills the stub's player list, which the next ping
        // reports as full.
        start("'false'", 1);
        answers("login Steve", "Steve joined");
        answers("ping", "The network is full");
        answers("login Alex", "Sorry, every slot is taken");
    }
}
