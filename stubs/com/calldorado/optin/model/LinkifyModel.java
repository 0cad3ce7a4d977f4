package com.calldorado.optin.model;

/**
 * Stand-in for the Calldorado opt-in library's link in a text: the words between two markers
 * become a link to the URL, and a tap on it sends the stat.
 */
public class LinkifyModel {

    public final String marker;
    public final String url;
    public final String stat;

    public LinkifyModel(String marker, String url, String stat) {
        this.marker = marker;
        this.url = url;
        this.stat = stat;
    }
}
