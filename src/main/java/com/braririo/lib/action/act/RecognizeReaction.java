package com.braririo.lib.action.act;

/**
 * Picks the action that follows a RecognizeListenAction from the text it heard.
 */
public interface RecognizeReaction {
    /**
     * @return the next action, or null for the default action
     */
    Action getReaction(String text);
}
