/*
 * Describes one content request and carries its state through a sync: source, name, url and key
 * define the request, while jsonList and offset collect the pages.
 */
package com.braririo.lib.action.util.content;

import java.util.ArrayList;

public class ContentParam {

    public enum ContentSource {
        AIRTABLE,
    }

    public ContentSource source;
    public String           name;
    public String           url;
    public String           apiKey;
    public ArrayList<String> jsonList;
    public ContentSyncCallback contentSyncCallback;

    /**
     * When true, the cache is skipped even if it has not expired.
     */
    public boolean isForceSync = false;
    public String offset = null;

    public ContentParam(ContentSource source, String name, String url, String apiKey) {
        this.source = source;
        this.name = name;
        this.url = url;
        this.apiKey = apiKey;

        jsonList = new ArrayList<String>();

        offset = null;
    }
}
