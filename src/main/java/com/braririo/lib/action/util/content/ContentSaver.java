/*
 * Cache contract that stores, loads and expires content text by request name.
 */
package com.braririo.lib.action.util.content;

public interface ContentSaver {
    boolean save(String name, String content);
    String  load(String name);
    boolean isExpired(String name);
    int deleteAll();
}
