package com.npaw.youbora.lib6.plugin;

/** Stand-in for the Youbora lib6 analytics plugin (not served here): keeps the options it reports with. */
public class Plugin {
    private final Options options;

    public Plugin(Options options) {
        this.options = options;
    }

    public Options getOptions() {
        return options;
    }
}
