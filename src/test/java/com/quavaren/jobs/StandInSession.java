package com.quavaren.jobs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import org.bukkit.standin.StandInServer;

/** Starts the built plugin from its plugin.yml on the stand-in server and runs console lines against it. */
final class StandInSession implements AutoCloseable {

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final StandInServer server;
    private final Path root;

    StandInSession(Path root) {
        this.root = root;
        // The plugin is loaded from target/classes, so the classes must be compiled first. The
        // autoflushing stream sends each line to the buffer at once.
        this.server = new StandInServer(Path.of("target/classes"), root,
                new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** Everything the server printed so far. */
    String log() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Runs the lines and returns what the server printed while they ran. */
    String run(String... lines) {
        // run() slices the buffer by byte offset, so output printed before the call is left out.
        byte[] before = output.toByteArray();
        Arrays.stream(lines).forEach(server::execute);
        byte[] after = output.toByteArray();
        return new String(after, before.length, after.length - before.length, StandardCharsets.UTF_8);
    }

    /** The plugin's data folder. */
    Path dataFolder() {
        return root.resolve("plugins/QuavaRen");
    }

    @Override
    public void close() {
        // Stopping the server disables the plugin, which saves player data. Tests read saved files
        // only after this.
        server.stop();
    }
}
