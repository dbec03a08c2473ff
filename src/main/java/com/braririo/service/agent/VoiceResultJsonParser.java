package com.braririo.service.agent;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Static helpers that each parse the result JSON string afresh and return a single field from it.
 * Each method catches any parse or lookup failure, prints it and returns its default: 0 for
 * version, -1 for type, an empty string for the text fields, and null for extra data.
 * parseVersion, parseVoiceType, parseVoiceNLP and parseExtraData check has() first, so a missing
 * key returns the default silently. parseVoiceResult, parseClassName and parseEngineName call
 * getString directly, so a missing key reaches the default through the exception path.
 */
public class VoiceResultJsonParser 		{
	
	
	public static float parseVersion(String resultString) {
		
		float 		version = 0f;
		
		try 
		 {
		     JSONTokener 	tokener = new JSONTokener(resultString);
		     JSONObject 	joResult = new JSONObject(tokener);
		     
		     if (joResult.has("version")) 	{
		    	 // A value that is not a valid float, such as "abc", throws NumberFormatException,
		    	 // and version stays 0.
		    	 version = Float.parseFloat(joResult.getString("version"));
		     }
		     else 					{
		    	 version = 0f;
		     }
		 }
		 catch(Exception e) 
		 {
			  e.printStackTrace();
		 }
	
		return version;
	}
	
	
	public static int parseVoiceType(String resultString) 		{
		
		int type = -1;
		
		try 					{
		    JSONTokener 	tokener = new JSONTokener(resultString);
		    JSONObject 		joResult = new JSONObject(tokener);
		     
		    if (joResult.has("type")) 			{
		    	 // If getInt cannot read the value as an int, it throws and type stays -1.
		    	 type = joResult.getInt("type");
		    }
		    else 							{
		    	 type = -1;
		    	}
		    }
		 catch(Exception e) 						{
			  e.printStackTrace();
			}
	
		return type;
	}
	
	
	public static String parseVoiceResult(String resultString) 		{
		
		String 		result = "";
		
		try 			{
		    JSONTokener 	tokener = new JSONTokener(resultString);
		    JSONObject 		joResult = new JSONObject(tokener);
		     
		    // A missing "result" key throws JSONException here, so the caller gets "" with a
		    // printed stack trace.
		    result = joResult.getString("result");
		    }
		catch(Exception e) 	{
			e.printStackTrace();
			}
	
		return result;
	}
	
	
	public static String parseVoiceNLP(String resultString) 			{
		
		String 		nlp = "";
		
		try 						{
		    JSONTokener 	tokener = new JSONTokener(resultString);
		    JSONObject joResult = new JSONObject(tokener);
		     
		    if (joResult.has("nlp")) {
		    	nlp = joResult.getString("nlp");
		    }
		    else {
		    	nlp = "";
		    }
		}
	
		catch(Exception e) {
						
			e.printStackTrace();
	}

		return nlp;
	}	

	
	public static String parseClassName(String resultString) {
		
		String  		classname 	= "";
		
		try {
		    JSONTokener tokener = new JSONTokener(resultString);
		    JSONObject joResult = new JSONObject(tokener);
		    
		    classname = joResult.getString("class");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	
		return classname;
	}

	
	public static String parseEngineName(String resultString) {
		
		String 			engine	= "";
		
		try {
		    JSONTokener tokener 	= new JSONTokener(resultString);
		    JSONObject joResult 	= new JSONObject(tokener);
		    
		    engine = joResult.getString("engine");
		 }
		catch(Exception e) {
						
			e.printStackTrace();
		}
	
		return engine;
	}

	
	public static Object parseExtraData(String resultString, String key) {
		
		Object			obj		= null;
		
		try 						{
		    JSONTokener 	tokener = new JSONTokener(resultString);
		    JSONObject 		joResult = new JSONObject(tokener);
		    
		    if (joResult.has(key)) {
			    // This returns the raw JSON value, which may be a JSONObject, JSONArray, String,
			    // number or Boolean, and the caller must cast it.
			    obj = joResult.get(key);
		    }
		    else {
		    	obj = null;
		    }
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	
		return obj;
	}
	
}
