/*
 * Reads and writes a whole script document, a version string plus a list of Node entries, with
 * Jackson. Loading comes either from the app's assets or from a file in the app's private files
 * directory. save writes to that same directory, so a document saved under a name can later be
 * read with load under that name. Both load methods return null instead of throwing when reading
 * or parsing fails, so callers must check the result.
 */
package com.braririo.service.script;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "ver",
        "nodes"
})
public class Nodes {
    static final String TAG = "xxx_Nodes";

    @JsonProperty("ver")
    public String ver;
    @JsonProperty("nodes")
    public List<Node> nodes = null;


    // Synchronized on the class, so concurrent loads run one at a time. The pretty-printed copy
    // goes to standard output only as a trace.
    public synchronized static Nodes loadFromJsonAsset(Context cx, String jsonfile)
    {
        Nodes ids = null;

        ObjectMapper mapper = new ObjectMapper();

        try {
            ids = mapper.readValue(cx.getAssets().open(jsonfile), Nodes.class);
            mapper.valueToTree(ids);
            String pretty = mapper.writerWithDefaultPrettyPrinter()
                    .writeValueAsString(mapper.valueToTree(ids));
            System.out.println(pretty);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error! "+e.getMessage());
        }

        return ids;
    }


    public synchronized static Nodes load(Context cx, String jsonfile)
    {
        Nodes ids = null;

        ObjectMapper mapper = new ObjectMapper();

        try {
            File f = new File(cx.getFilesDir(), jsonfile);
            Log.e(TAG, "load file "+f.getAbsolutePath());

            // Throws when the file is missing or malformed, and the catch turns that into a null
            // return.
            ids = mapper.readValue(f, Nodes.class);
            mapper.valueToTree(ids);
            String pretty = mapper.writerWithDefaultPrettyPrinter()
                    .writeValueAsString(mapper.valueToTree(ids));
            System.out.println(pretty);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error! "+e.getMessage());
        }

        return ids;
    }


    public synchronized boolean save(Context cx, String jsonfile)
    {
        boolean res = true;

        ObjectMapper mapper = new ObjectMapper();
        try {
            File f = new File(cx.getFilesDir(), jsonfile);
            Log.e(TAG, "check file "+f.getAbsolutePath());

            // A failed createNewFile is only logged. writeValue below still attempts the write,
            // and its own failure sets the result to false.
            if (!f.exists()) {
                Log.e(TAG, "create file "+f.getAbsolutePath());
                if (!f.createNewFile())
                    Log.e(TAG, "fail to create file "+f.getAbsolutePath());
            }

            mapper.writeValue(f, this);

        } catch (Exception e) {
            res = false;
            e.printStackTrace();
            Log.e(TAG, "error!!! "+e.getMessage());
        }
        return res;
    }


    public void debug()
    {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String pretty = mapper.writerWithDefaultPrettyPrinter()
                    .writeValueAsString(mapper.valueToTree(this));
            Log.d(TAG, pretty);
        } catch (JsonProcessingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
