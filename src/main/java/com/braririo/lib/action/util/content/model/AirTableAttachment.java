/*
 * Plain data holder for one attachment: its id, numeric size, url, type and filename, each marked
 * @Expose for Gson.
 */
package com.braririo.lib.action.util.content.model;

import com.google.gson.annotations.Expose;

public class AirTableAttachment {
    @Expose
    public String id;

    @Expose
    public long size;

    @Expose
    public String url;

    @Expose
    public String type;

    @Expose
    public String filename;
}
