/*
 * Collects voice commands into up to three tagged slots and turns them into a JSON command body.
 * addSlot checks the input and merges commands into a slot. updateBody flattens each slot's sets
 * in slot order and hands the lists to VoiceCmdJsonComposer. Slot order is the order in which tags
 * were first added, and it decides the pre, central and post positions.
 */
package com.braririo.service.agent;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The grammar container sent to the robot service: named slots of commands, with a JSON body
 * built by VoiceCmdJsonComposer. BnfData is the deprecated form of the same container.
 */
public class GrammarData {
    private static final String TAG = "GrammarData";

    /**
     * One slot. Commands are grouped by key, and the sets drop duplicates.
     */
    public static class GrammarSlot {
        public String tag;
        public boolean isRequired = true;
        /**
         * The key is the count passed to addSlot; a later addSlot with the same tag and count
         * merges into the existing set.
         */
        public HashMap<Integer, Set<String>> cmdMap = new HashMap<Integer, Set<String>>();

        public GrammarSlot(String tag, boolean required) {
            this.tag = tag;
            this.isRequired = required;
        }
    }

    protected List<GrammarSlot> mSlotList = new ArrayList<GrammarSlot>();
    /**
     * body is null until updateBody succeeds.
     */
    public String grammar, body;

    public GrammarData(String value) {
        grammar = value;
    }

    /**
     * @param tag   [a-zA-Z]+
     * @param count key of the commands in the slot, >= 0
     */
    public boolean addSlot(String tag, boolean required, int count, String... cmds) {
        // Tag "Go1" fails the letters-only pattern, and count -1 fails as well; both log and
        // return false without changing anything.
        if (tag == null || !tag.matches("[a-zA-Z]+") || count < 0) {
            Log.e(TAG, "addSlot failed: tag=" + tag + ", count=" + count);
            return false;
        }
        GrammarSlot s = null;
        for (GrammarSlot slot : mSlotList) {
            if (slot.tag.equals(tag)) {
                s = slot;
                break;
            }
        }
        // Null and empty strings are dropped. If nothing remains, the call fails before any slot
        // is created, so a call with no usable commands never adds a slot.
        Set<String> set = new HashSet<String>();
        for (String cmd : cmds) {
            if (cmd != null && !cmd.isEmpty()) {
                set.add(cmd);
            }
        }
        if (set.isEmpty()) {
            return false;
        }
        // An existing slot keeps the required flag from its first addSlot; the flag passed now is
        // ignored.
        if (s == null) {
            s = new GrammarSlot(tag, required);
            mSlotList.add(s);
        }
        Set<String> cmdSet = s.cmdMap.get(count);
        if (cmdSet == null) {
            s.cmdMap.put(count, set);
        } else {
            cmdSet.addAll(set);
        }
        return true;
    }

    /**
     * One slot gives a "single" command list; two or three give "combine" with pre, central and
     * post in slot order.
     */
    public boolean updateBody() {
        // With zero slots or more than three, nothing is built and body keeps its previous value.
        if (grammar == null || mSlotList.isEmpty() || mSlotList.size() > 3) {
            Log.d(TAG, "updateBody fail: " + mSlotList.size() + " slots");
            return false;
        }
        List<ArrayList<String>> lists = new ArrayList<ArrayList<String>>();
        for (GrammarSlot slot : mSlotList) {
            ArrayList<String> cmds = new ArrayList<String>();
            // HashMap and HashSet order is not fixed, so commands come out in no set order. The
            // count key only groups commands and is dropped here.
            for (Set<String> set : slot.cmdMap.values()) {
                cmds.addAll(set);
            }
            lists.add(cmds);
        }
        VoiceCmdJsonComposer composer = new VoiceCmdJsonComposer();
        composer.addGrammar(grammar);
        boolean ok;
        if (lists.size() == 1) {
            ok = composer.addSingleCommand(lists.get(0));
        } else {
            // With two slots, the third list is passed empty rather than null.
            ok = composer.addConbineCommand(lists.get(0), lists.get(1),
                    lists.size() > 2 ? lists.get(2) : new ArrayList<String>());
        }
        // On failure, body keeps its last successful value.
        if (ok) {
            body = composer.joCommand.toString();
        }
        return ok;
    }
}
