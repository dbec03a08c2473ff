/*
 * Extends a recognition result with a source, time taken, an eatable value and detail entries,
 * each listing keyword results with score and root, all held as strings.
 */
package com.braririo.lib.visual.model;

import java.util.List;

public class Recognition2 extends Recognition {
    public String source;
    public String timeTaken;
    public String eatable;
    public List<DetailsData> details;

    private static class DetailsData {
        public List<ResultData> result;
        public String result_num;
        public String log_id;
    }

    private static class ResultData {
        public String keyword;
        public String score;
        public String root;
    }
}
