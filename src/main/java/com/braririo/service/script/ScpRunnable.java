/*
 * Base for a script step, holding its Script.SCPTYPE, pre and next runnables and the source Node;
 * toString prints type:scriptId once a Node is attached.
 */
package com.braririo.service.script;

import com.braririo.service.agent.Script;

public abstract class ScpRunnable implements Runnable {
	public Script.SCPTYPE type;
	public Runnable pre;
	public Runnable next;
	public Node node;	// the node of nodes json
	
	public ScpRunnable(Script.SCPTYPE type) {
		this.type = type;
	}
	
	
	@Override
	public String toString() {
		if (node!=null){
			return type+":"+node.scriptId;
		}
		return super.toString();
	}
}
