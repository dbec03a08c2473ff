/*
 * Builds BNF grammar text whose header is "#BNF+IAT 1.0 UTF-8" from named slots, each holding
 * command phrases grouped under integer keys. addSlot validates phrases and merges them into
 * mSlotList in insertion order. updateBody then writes one !slot line per slot, then a <cmdStart>
 * rule joining the slots in list order with optional ones bracketed. Last come one rule per slot
 * listing all its phrases as alternatives, all stored in body. body changes only when updateBody
 * is called after the last addSlot.
 */
package com.braririo.service.agent;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * BNF (Backus-Naur Form)
 **/
@Deprecated
public class BnfData {
    private static final String TAG = "BnfData";

    public static final int BNF_KEY_SHIFT = 100000;
    /**
     * addSlot drops any phrase containing one of these, since characters such as | and ; separate
     * alternatives and end rules in the text updateBody writes.
     */
    public static final String[] ILLEGAL_CHAR_ARRAY = new String[]{"!", "<", ">", "|", "[", "]", ":", "(", ")", "/", "*", ";", "\n", "\b", "\t"};

    public static class BnfSlot {
        public String tag;
        public boolean isRequired = true;
        /**
         * Maps each key to a phrase set; HashSet removes duplicate phrases, and HashMap iteration
         * order decides the order of alternatives in the output.
         */
        public HashMap<Integer, Set<String>> cmdMap = new HashMap<Integer, Set<String>>();

        public BnfSlot(String tag, boolean required) {
            this.tag = tag;
            this.isRequired = required;
        }

        /**
         * Creates the key's set on first use and merges into it on later calls.
         */
        public void addCmds(int cmdKey, String[] cmds) {
            Set<String> cmdSet = cmdMap.get(cmdKey);
            if (cmdSet == null) {
                cmdSet = new HashSet<String>();
                cmdMap.put(cmdKey, cmdSet);
            }
            for (int i = 0; i < cmds.length; i++)
                cmdSet.add(cmds[i]);
        }

        public void addCmds(int cmdKey, Set<String> cmds) {
            Set<String> cmdSet = cmdMap.get(cmdKey);
            if (cmdSet == null) {
                cmdSet = new HashSet<String>();
                cmdMap.put(cmdKey, cmdSet);
            }
            cmdSet.addAll(cmds);
        }
    }

    public BnfData(String value) {
        grammar = value;
    }

    protected List<BnfSlot> mSlotList = new ArrayList<BnfData.BnfSlot>();
    public String grammar, body;

    /**
     * @param tag      [a-zA-Z]+
     * @param required
     * @param cmdKey   >=0
     * @param cmds
     */
    public boolean addSlot(String tag, boolean required, int cmdKey, String... cmds) {
        if (!tag.matches("[a-zA-Z]+")) {
            Log.e(TAG, "addSlot failed: tag only accept letter");
            return false;
        }
        if (cmdKey < 0) {
            Log.e(TAG, "addSlot failed: cmdKey only accept >=0");
            return false;
        }
        BnfSlot s = null;
        for (BnfSlot slot : mSlotList) {
            if (slot.tag.equals(tag)) {
                s = slot;
                break;
            }
        }
        if (s == null) {
            s = new BnfSlot(tag, required);
            mSlotList.add(s);
        }

        Set<String> set = new HashSet<String>();

        for (String string : cmds) {
            if (string != null && !string.isEmpty()) {
                boolean isOK = true;
                for (String case1 : ILLEGAL_CHAR_ARRAY) {
                    if (string.contains(case1)) {
                        Log.e(TAG, "addSlot.error: " + string + " contains illegal char " + case1);
                        isOK = false;
                        break;
                    }
                }
                if (isOK)
                    set.add(string);
            } else
                Log.e(TAG, "addSlot.error: string = " + string);
        }
        // When every phrase is rejected, false is returned and earlier phrases of the slot stay in
        // place.
        if (!set.isEmpty())
            s.addCmds(cmdKey, set);
        else {
            // A new slot with no command would give updateBody a rule with no alternatives.
            if (s.cmdMap.isEmpty())
                mSlotList.remove(s);
            return false;
        }
        return true;
    }

    public boolean updateBody() {
        if (grammar == null || mSlotList == null) {
            Log.d(TAG, "BnfData.genBody fail: data missing");
            return false;
        }
        BnfSlot slot;
        HashMap<Integer, Set<String>> cmdMap;
        Set<String> cmdSet;
        StringBuilder sb = new StringBuilder();

        sb.append("#BNF+IAT 1.0 UTF-8;\n");
        sb.append("!grammar " + grammar + ";\n");

        for (int i = 0; i < mSlotList.size(); i++) {
            slot = mSlotList.get(i);
            sb.append("!slot <" + slot.tag + ">;\n");
        }
        // Every generated grammar starts from the fixed rule name cmdStart.
        sb.append("!start <cmdStart>;\n");


        // For a required slot a and an optional slot b this writes "<cmdStart>:<a>[<b>];".
        sb.append("<cmdStart>:");
        for (int i = 0; i < mSlotList.size(); i++) {
            slot = mSlotList.get(i);
            if (slot.isRequired)
                sb.append("<" + slot.tag + ">");
            else
                sb.append("[<" + slot.tag + ">]");
        }
        sb.append(";\n");

        for (int i = 0; i < mSlotList.size(); i++) {
            slot = mSlotList.get(i);
            sb.append("<" + slot.tag + ">:");
            cmdMap = slot.cmdMap;
            Set<Integer> keySet = cmdMap.keySet();

            // i1 counts keys and i2 counts phrases within the current key, so only the last phrase
            // of the last key ends with ";\n"; for example keys 0:{x} and 1:{y,z} give "x|y|z;" in
            // iteration order.
            int i1 = 0, i2 = 0;
            for (Integer key : keySet) {
                cmdSet = cmdMap.get(key);

                i2 = 0;
                for (String cmd : cmdSet) {
                    boolean isLast = (i1 == keySet.size() - 1) && (i2 == cmdSet.size() - 1);
                    if (!isLast) {
                        sb.append(cmd);
                        sb.append("|");
                    } else {
                        sb.append(cmd);
                        sb.append(";\n");
                    }
                    i2++;
                }
                i1++;
            }
        }
        body = sb.toString();
        return true;
    }
}
