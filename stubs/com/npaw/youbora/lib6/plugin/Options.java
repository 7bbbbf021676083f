package com.npaw.youbora.lib6.plugin;

/** Stand-in for the Youbora lib6 analytics plugin's options (not served here): the account and the content it reports. */
public class Options {
    private String accountCode;
    private String contentTitle;
    private String contentResource;

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentResource(String contentResource) {
        this.contentResource = contentResource;
    }

    public String getContentResource() {
        return contentResource;
    }
}
