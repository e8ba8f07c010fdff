// Stand-in for Paper's API, written from the plugin's calls: logger lines go to the stand-in's output.
package org.bukkit.plugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.standin.StandInLog;

public final class PluginLogger extends Logger {
    public PluginLogger(String pluginName) {
        super(pluginName, null);
        // Nothing reaches a parent logger: Bukkit's PluginLogger passes records up to the server's
        // logger, while this stub prints them itself.
        setUseParentHandlers(false);
        SimpleFormatter formatter = new SimpleFormatter();
        addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                StandInLog.show("[" + pluginName + "] " + record.getLevel().getName() + ": "
                        + formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    StandInLog.show(trace.toString().stripTrailing());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }
}
