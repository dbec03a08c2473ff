/*
 * Stand-in for the client SDK of the robot's camera service (com.braririo.service.camera), which
 * no registry serves: one output of a recognition command.
 */
package com.braririo.service.camera.sdk;

public class OutputData {
    public String data;
    public String frameId;
    public long processTime;

    public OutputData(String data, String frameId, long processTime) {
        this.data = data;
        this.frameId = frameId;
        this.processTime = processTime;
    }

    @Override
    public String toString() {
        return "OutputData{frameId=" + frameId + ", processTime=" + processTime + ", data=" + data + "}";
    }
}
