/*
 * Builds one JSON command description in the shared joCommand: a version of 1.0 set by the
 * constructor, an optional "grammar" string, and a "command" entry. The "command" entry holds
 * either a "single" list or a "combine" object with "pre", "central" and "post" lists. Both
 * command methods write the same "command" key, so whichever is called last replaces the earlier
 * one. Every add method prints any exception and returns false instead of throwing.
 */
package com.braririo.service.agent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceCmdJsonComposer 		{

	JSONObject joCommand = new JSONObject();
	
	public VoiceCmdJsonComposer() 				{				
			try 
			{
				joCommand.put("version", 1.0);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		
		}
	public boolean addGrammar(String grammarXML) 
		{
			try
			{
				if (joCommand.has("grammar"))	{
					joCommand.remove("grammar");
				}
				
				joCommand.put("grammar", grammarXML);
				return true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		
		}
	
	public boolean addSingleCommand(ArrayList <String> cmdList) {
			try
			{
				JSONObject cmdJSONObj 		= new JSONObject();
				JSONArray singleJSONArray = new JSONArray();
				
				for (int i=0; i<cmdList.size(); i++) 		{
					singleJSONArray.put(cmdList.get(i));
				}
				cmdJSONObj.put("single", singleJSONArray);
					
				// This replaces any command set by an earlier addSingleCommand or
				// addConbineCommand call.
				joCommand.put("command", cmdJSONObj);
				return true;
				}
			catch(Exception e)
				{
					e.printStackTrace();
					return false;
				}
					
			}
			
	public boolean addConbineCommand(ArrayList <String> precmdList, 
										ArrayList <String> centralcmdList, 
											ArrayList <String> postcmdList) {
					
					try
					{
						JSONObject cmdJSONObj 				= new JSONObject();
						JSONObject combineJSONObj 			= new JSONObject();
						
						JSONArray precmdJSONArray 		= new JSONArray();
						// A null list throws inside the try, so the method returns false and
						// joCommand keeps its previous "command".
						for (int i=0; i<precmdList.size(); i++) {
							precmdJSONArray.put(precmdList.get(i));
						}
						combineJSONObj.put("pre", precmdJSONArray);
						
						JSONArray centralcmdJSONArray 	= new JSONArray();
						for (int i=0; i<centralcmdList.size(); i++) {
							centralcmdJSONArray.put(centralcmdList.get(i));
						}
						combineJSONObj.put("central", centralcmdJSONArray);
						
						JSONArray postcmdJSONArray 		= new JSONArray();
						for (int i=0; i<postcmdList.size(); i++) {
							postcmdJSONArray.put(postcmdList.get(i));
						}
						combineJSONObj.put("post", postcmdJSONArray);
						
						cmdJSONObj.put("combine", combineJSONObj);
						
						// All three arrays are built in local objects first, so joCommand only
						// changes once every list has been copied.
						joCommand.put("command", cmdJSONObj);
						return true;
					}
					catch(Exception e)
					{
						e.printStackTrace();
						return false;
					}
					
			}
}
