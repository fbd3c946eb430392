package com;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class AegisAntiCheatTest {
    static final Path CONFIG = Path.of("plugins/AegisAC/config.yml");
    static final Path LOG = Path.of("plugins/AegisAC/logs/violations.log");

    // Runs the lines on a fresh plugins/AegisAC; a given config replaces config.yml once the plug-in is enabled.
    static String run(String lines, String config) throws Exception {
        // Both files go before the logs folder because deleteIfExists throws on a folder that
        // still has entries; plugins/AegisAC itself is kept.
        for (Path path : new Path[] {CONFIG, LOG, LOG.getParent()}) Files.deleteIfExists(path);
        System.setIn(new FilterInputStream(new ByteArrayInputStream(lines.replace(';', '\n').getBytes())) {
            String edit = config;

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // The first read comes only after main has enabled the plug-in, so the given text
                // overwrites the default config.yml before any console line runs; clearing edit
                // makes it a one-time write.
                if (edit != null) Files.writeString(CONFIG, edit);
                edit = null;
                return super.read(b, off, len);
            }
        });
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        Server.main(null);
        System.setOut(console);
        return out.toString();
    }

    static String run(String lines) throws Exception {
        // a can receive alerts and b cannot, which the later checks on "[a]" and "[b]" lines rely
        // on.
        return run("join a aegis.alerts;join b;" + lines, null);
    }

    @Test
    void enableWritesConfigAndLogFolder() throws Exception {
        run("");
        assertTrue(Files.exists(CONFIG) && Files.isDirectory(LOG.getParent()));
    }

    @Test
    void reloadAnswersByPermissionAndReadsTheFileAgain() throws Exception {
        String out = run("join a aegis.alerts aegis.reload;join b;command b aegis reload;command a aegis;"
                + "command a aegis reload;fall a 0", "alerts: false\nviolation-threshold: 1");
        assertTrue(out.contains("[b] \u00a7c[AegisAC] No permission.") && out.contains("Usage: /aegis reload"));
        assertTrue(out.contains("Reloaded!") && out.contains("a was kicked") && !out.contains("failed"), out);
        // With alerts off and a threshold of 1, the single NoFall flag kicks a without printing a
        // failure and writes exactly one log line.
        assertTrue(Files.readAllLines(LOG).size() == 1);
    }

    @ParameterizedTest
    @CsvSource({"move a 0 64 0 0 false;wait 21;move a 0 64 0 0 false, Fly", "move a 0 64 2 0 true, Speed",
        "move b 5 64 0 0 true;hit a b, Reach (5", "hit b a;wait 3, Velocity", "totem a;totem a, AutoTotem",
        "velocity a 0 -1 0;move a 0 65 0 0 false;hit a b, Criticals", "fall a 0, NoFall", "place a;place a, FastPlace",
        "hit a b;hit a b, KillAura", "place a, Scaffold"})
    void eachCheckFlags(String lines, String reason) throws Exception {
        assertTrue(run(lines).contains("a failed " + reason));
    }

    @Test
    void exemptionsAndResetsDoNotFlag() throws Exception {
        assertFalse(run("join c aegis.bypass;mode b CREATIVE;place b;place c;hit a b;velocity b 0 1 0;fall a 1;wait 3;"
                + "move a 0 64 0 0 false;wait 21;move a 0 64 0 0 true;move a 0 64 0 0 false;"
                + "move a 0 62 0 0 false;hit a b").contains("failed"));
    }

    @Test
    void oneTallyAcrossChecksKicksThenStartsAgain() throws Exception {
        String out = run("fall a 0;".repeat(9) + "totem a;totem a;join a aegis.alerts;totem a");
        // Nine NoFall flags and the second totem reach 10/10 under the default threshold, and b,
        // lacking aegis.alerts, must see no alert.
        assertTrue(out.contains("[a] \u00a7c[AegisAC] \u00a77a failed AutoTotem (10/10)") && !out.contains("[b]"), out);
        // After the kick, a rejoins, and the next flag must read 1/10, which shows that the tally
        // restarted.
        assertTrue(out.contains("a was kicked: ") && out.contains("a failed AutoTotem (1/10)"), out);
    }
}
