/*
 * A one-slot grammar on top of BnfData. addSlot(cmds) always builds that slot through the parent
 * with tag "key", required, count 1. The four-argument overload is blocked, and getAllCmdSet reads
 * commands back from the first slot's cmdMap.
 */
package com.braririo.service.agent;

import com.braririo.utils.Debug;

import java.util.Set;

/**
 * The Customized BNF Grammar Data Container, the BnfData twin of SimpleGrammarData
 * 
 * @see BnfData
 */
public class SimpleBnfData extends BnfData {
	private static final String TAG = "SimpleBnfData";
	
	/**
	 * @param grammar Name of grammar
	 */
	public SimpleBnfData(String grammar) {
		super(grammar);
	}
	
	/**
	 * Add slot in the grammar. One grammar only have one slot.
	 * 
	 * @param cmds Array to declare commands of slot
	 * @return true: succeed to add, false: fail
	 * @see BnfData#updateBody()
	 */
	public boolean addSlot(String... cmds) {
		// Calls the parent's four-argument version directly, since this class's own override of it
		// always returns false. Every slot gets tag "key", required, count 1.
		return super.addSlot("key", true, 1, cmds);
	}
	
	@Override
	public boolean updateBody() {
		return super.updateBody();
	}
	
	/**
	 * Not allow to use this method
     * @param tag not use
     * @param required not use
     * @param count not use
     * @param cmds not use
     * @return false
	 */	 
	@Override
	public boolean addSlot(String tag, boolean required, int count, String... cmds) {
		// Logs a warning and adds no slot.
		Debug.logW(TAG, "Can not add slot by this functions");
		return false;
	}
	
	/**
	 * Get commands set deployed in this grammar
	 * @return Null: There is no any deployed command
	 * 		 , Others: Command set
	 */	
	public Set<String> getAllCmdSet() {
		Set<String> mAllCmdSet = null;
		
		// Returns null, never an empty set, when no slot or no commands exist.
		if (mSlotList.isEmpty()) {
			return null;
		}
		
		// Only the first slot is read, matching the single slot that addSlot(cmds) builds.
		BnfSlot mSlot = mSlotList.get(0);
		if (mSlot.cmdMap.isEmpty()) {
			return null;
		}
		
		// Only the set of the last key the iteration visits is returned.
		for (Integer mKey : mSlot.cmdMap.keySet()) {
			mAllCmdSet = mSlot.cmdMap.get(mKey);
		}
		
		return mAllCmdSet;
	}
}
