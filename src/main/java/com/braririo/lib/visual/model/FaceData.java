/*
 * A plain holder: one public mutable field and no checks.
 */
package com.braririo.lib.visual.model;

/**
 * A face that the camera service recognised.
 */
public class FaceData {
    public String name;
}
