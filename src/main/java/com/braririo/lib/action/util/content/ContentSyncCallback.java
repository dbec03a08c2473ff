/*
 * One callback serves every param; the param is passed back so results for different requests can
 * be told apart.
 */
package com.braririo.lib.action.util.content;

import java.util.ArrayList;

/**
 * Gets the pages that ContentSyncManager fetched (or took from its cache) for a ContentParam.
 */
public interface ContentSyncCallback {
    void onSync(boolean empty, ContentParam param, ArrayList<String> jsonList);
}
