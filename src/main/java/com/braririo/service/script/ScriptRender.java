/*
 * Turns a script JSON document into a Script and plays it. Callers load with loadScriptFromAsset,
 * which sorts nodes by script_id, then call prepare to append a step for each node whose
 * script_obj is main, then call play. Touch steps install callbacks that end the wait on the
 * expected touch. On another touch with ifnot_goto above 0, they build a one-off tts or motion
 * Script for that node, set up a repeat and insert it before ending the wait. prepare with nothing
 * loaded returns an empty Script.
 */
package com.braririo.service.script;

import android.content.Context;
import android.util.Log;

import com.braririo.service.agent.NuwaRobotAPI;
import com.braririo.service.agent.Script;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScriptRender {
    static final String TAG = "xxx_ScriptRender";

    Context mCx;

    /**
     * The loaded document; it stays null until loadScriptFromAsset succeeds, and findNode searches
     * its node list.
     */
    Nodes mNodes;

    /**
     * Script built by the latest prepare call; play and debug act on it.
     */
    Script mScp;



    public ScriptRender(Context cx)
    {
        mCx = cx;
    }


    /**
     * Returns false and leaves mNodes null when the asset cannot be read or parsed.
     */
    public boolean loadScriptFromAsset(String filepath)
    {
        mNodes = Nodes.loadFromJsonAsset(mCx, filepath);
        if (mNodes != null)
        {
            sortNode(mNodes.nodes);

            mNodes.debug();
        }

        return mNodes!=null;
    }

    /**
     * Sorts ascending by scriptId in place, so prepare appends steps in id order whatever their
     * order in the file; for example, ids 3,1,2 become 1,2,3.
     */
    void sortNode(List<Node> nodes)
    {
        if (mNodes.nodes!=null)
        {
            Collections.sort(nodes, new Comparator<Node>() {
                public int compare(Node l1, Node l2) {
                    return l1.scriptId.compareTo(l2.scriptId);
                }
            });
        }
    }


    /**
     * Linear search for the first node whose scriptId equals id; unboxing the Integer makes ==
     * compare values. An id with no matching node makes the log line throw NullPointerException,
     * so callers must pass an existing id.
     */
    Node findNode(int id)
    {
        Node node = null;
        for (Node n : mNodes.nodes)
        {
            if (n.scriptId == id)
            {
                node = n;
                break;
            }
        }

        Log.d(TAG, "findNode:"+id+" , node:"+node.scriptType+" ,obj:"+node.scriptObj);

        return node;
    }


    /**
     * Builds a fresh Script on each call and appends steps only for main nodes, skipping
     * unrecognised script_type values. Nodes with other script_obj values get no step here but can
     * still be reached through ifnot_goto.
     */
    public Script prepare()
    {
        mScp = NuwaRobotAPI.buildScript();

        if (mNodes != null)
        {
            for (Node node : mNodes.nodes) {
                if (node.scriptObj.equals("main")) {
                    if (node.scriptType.equals("tts"))
                    {
                        attach_tts(mScp, node);
                    }
                    else if (node.scriptType.equals("motion"))
                    {
                        attach_motion(mScp, node);
                    }
                    else if (node.scriptType.equals("touch-head"))
                    {
                        attach_touch_head(mScp, node);
                    }
                    else if (node.scriptType.equals("touch-2hand"))
                    {
                        attach_touch_2hand(mScp, node);
                    }
                }
            }
        }

        mScp.debug();

        return mScp;
    }


    public void play()
    {
        // A script in FINISH state is not restarted; call prepare again to get a new one.
        if (mScp!=null && mScp.getState()!= Script.State.FINISH)
            mScp.startAsync();
    }


    public void debug()
    {
        if (mScp!=null)
        {
            Log.d(TAG, "===== "+mScp.getState()+" =====");
            mScp.debug();
        }
    }

    /**
     * Only tts and motion nodes produce a step; any other type returns null.
     */
    Script create_opt(Node node)
    {
        Script scp = null;

        if (node.scriptType.equals("tts"))
        {
            scp = create_tts(node);
        }
        else if (node.scriptType.equals("motion"))
        {
            scp = create_motion(node);
        }

        return scp;
    }


    /**
     * Joins list entries, each with a leading comma, so ["Hi","there"] gives ",Hi,there"; a null
     * list throws.
     */
    Script create_tts(Node node)
    {
        Script scp = NuwaRobotAPI.buildScript();
        String tts = "";
        for (String s : node.list) {
            tts+=","+s;
        }
        scp.tts(tts);

        // Tags the step just added with its node, so its toString shows type:scriptId.
        scp.getLastScp().node = node;
        return scp;
    }

    Script create_motion(Node node)
    {
        Script scp = NuwaRobotAPI.buildScript();
        // Plays only the first list entry; an empty list throws IndexOutOfBoundsException.
        scp.play(node.list.get(0));
        scp.getLastScp().node = node;
        return scp;
    }



    /**
     * Same text joining as create_tts, but appends to the caller's Script and returns it for
     * chaining.
     */
    Script attach_tts(Script scp, Node node)
    {
        String tts = "";
        for (String s : node.list) {
            tts+=","+s;
        }
        scp.tts(tts);

        scp.getLastScp().node = node;
        return scp;
    }


    Script attach_motion(Script scp, Node node)
    {
        scp.play(node.list.get(0));

        scp.getLastScp().node = node;
        return scp;
    }



    Script attach_touch_head(final Script scp, final Node node)
    {
        scp.touch(new Script.TouchCallback() {
            @Override
            public void onTouch(int part, int value) {
                // A head press (value 1) ends the wait. A head release, or any touch while
                // ifnot_goto is 0 or less, is ignored.
                if (part==NuwaRobotAPI.POSITION_HEAD && value==1)
                {
                    scp.touchEnd();
                }
                else if (part!=NuwaRobotAPI.POSITION_HEAD && node.ifnotGoto>0)
                {
                    // insert route operation
                    Node ifnode = findNode(node.ifnotGoto);
                    // create_opt returns null for branch nodes that are neither tts nor motion,
                    // and insert then receives that null.
                    Script opt = create_opt(ifnode);

                    // Example: ifnot_goto 5 looks up node 5; if its next is 2, repeat(2) is
                    // called, and if next is 0 or less, repeatCurrent is called instead. Either
                    // way this happens before insert adds the branch step.
                    if (ifnode.next>0)
                    {
                        scp.repeat(ifnode.next);
                    }
                    else
                    {
                        scp.repeatCurrent();
                    }
                    scp.insert(opt);

                    scp.debug();

                    scp.touchEnd();
                }
            }
        });

        scp.getLastScp().node = node;
        return scp;
    }


    /**
     * Right-hand counterpart of attach_touch_head: a right-hand press ends the wait, and any other
     * part takes the ifnot_goto branch when it is above 0.
     */
    Script attach_touch_right_hand(final Script scp, Node node)
    {
        scp.touch(new Script.TouchCallback() {
            @Override
            public void onTouch(int part, int value) {
                // A right-hand press (value 1) ends the wait.
                if (part==NuwaRobotAPI.POSITION_RIGHT_HAND && value==1)
                {
                    scp.touchEnd();
                }
                else if (part!=NuwaRobotAPI.POSITION_RIGHT_HAND && node.ifnotGoto>0)
                {
                    // insert route operation
                    Node ifnode = findNode(node.ifnotGoto);
                    Script opt = create_opt(ifnode);

                    if (ifnode.next>0)
                    {
                        scp.repeat(ifnode.next);
                    }
                    else
                    {
                        scp.repeatCurrent();
                    }
                    scp.insert(opt);

                    scp.debug();

                    scp.touchEnd();
                }
            }
        });

        scp.getLastScp().node = node;
        return scp;
    }


    /**
     * Left-hand counterpart of attach_touch_right_hand, with the same branch rule.
     */
    Script attach_touch_left_hand(final Script scp, Node node)
    {
        scp.touch(new Script.TouchCallback() {
            @Override
            public void onTouch(int part, int value) {
                // A left-hand press (value 1) ends the wait.
                if (part==NuwaRobotAPI.POSITION_LEFT_HAND && value==1)
                {
                    scp.touchEnd();
                }
                else if (part!=NuwaRobotAPI.POSITION_LEFT_HAND && node.ifnotGoto>0)
                {
                    // insert route operation
                    Node ifnode = findNode(node.ifnotGoto);
                    Script opt = create_opt(ifnode);

                    if (ifnode.next>0)
                    {
                        scp.repeat(ifnode.next);
                    }
                    else
                    {
                        scp.repeatCurrent();
                    }
                    scp.insert(opt);

                    scp.debug();

                    scp.touchEnd();
                }
            }
        });

        scp.getLastScp().node = node;
        return scp;
    }



    /**
     * Hold state of each hand, shared by every touch-2hand callback this instance installs. They
     * are never reset between steps, so a hand still held from an earlier step counts.
     */
    boolean mTouchL = false;
    boolean mTouchR = false;
    Script attach_touch_2hand(final Script scp, Node node)
    {
        scp.touch(new Script.TouchCallback() {
            @Override
            public void onTouch(int part, int value) {
                boolean next=false;

                if (part==NuwaRobotAPI.POSITION_RIGHT_HAND && value==1)
                {
                    mTouchR = true;
                    // next is recomputed after each hand event, so the wait ends only when both
                    // flags become true, for example a right press followed by a left press. A
                    // release clears its flag and ends nothing.
                    next = mTouchR&&mTouchL;
                }
                else if (part==NuwaRobotAPI.POSITION_RIGHT_HAND && value==0)
                {
                    mTouchR = false;
                    next = mTouchR&&mTouchL;
                }
                else if (part==NuwaRobotAPI.POSITION_LEFT_HAND && value==1)
                {
                    mTouchL = true;
                    next = mTouchR&&mTouchL;
                }
                else if (part==NuwaRobotAPI.POSITION_LEFT_HAND && value==0)
                {
                    mTouchL = false;
                    next = mTouchR&&mTouchL;
                }
                else if (node.ifnotGoto>0)
                {
                    // insert route operation
                    Node ifnode = findNode(node.ifnotGoto);
                    // Reached only for parts other than the two hands, such as a head touch, while
                    // ifnot_goto is above 0.
                    Script opt = create_opt(ifnode);

                    if (ifnode.next>0)
                    {
                        scp.repeat(ifnode.next);
                    }
                    else
                    {
                        scp.repeatCurrent();
                    }
                    scp.insert(opt);

                    scp.debug();

                    scp.touchEnd();
                }

                // both hands held
                if (next)
                {
                    scp.touchEnd();
                }
            }
        });

        scp.getLastScp().node = node;
        return scp;
    }

}
