package com.npaw.youbora.lib6.plugin;

/** Stand-in for the Youbora lib6 analytics plugin (not served here): the content the plugin reports. */
public class Options {
    private String contentResource;

    public void setContentResource(String contentResource) {
        this.contentResource = contentResource;
    }

    public String getContentResource() {
        return contentResource;
    }
}
