// Stand-in for Paper's server output: everything a player or the console would see is printed here.
package org.bukkit.standin;

import java.io.PrintStream;

public final class StandInLog {
    private static PrintStream out = System.out;

    private StandInLog() {
    }

    static void setOutput(PrintStream stream) {
        out = stream;
    }

    public static void show(String line) {
        out.println(line.replace('§', '&'));
    }
}
