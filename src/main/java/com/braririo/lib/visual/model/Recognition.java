/*
 * Holds one recognition result: an id, a title and a confidence score.
 */
package com.braririo.lib.visual.model;

public class Recognition {
    public String id;
    public String title;
    public double confidence;
}
