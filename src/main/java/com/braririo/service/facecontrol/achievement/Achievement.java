/*
 * Carries one achievement's task id, texts, description flag and reward image id between Android
 * components as a Parcelable. writeToParcel writes the seven fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so both lists
 * must change together.
 */
package com.braririo.service.facecontrol.achievement;

import android.os.Parcel;
import android.os.Parcelable;

public class Achievement implements Parcelable {
    public long taskId;
    public String name;
    public String explain;
    public String description;
    public String unlockSkillTxt;
    public boolean descriptionVisibility;
    public long rewardImageId;


    public Achievement(long taskId, String name, String explain, String description, String unlockSkillTxt, boolean descriptionVisibility, long rewardImageId) {
        this.taskId = taskId;
        this.name = name;
        this.explain = explain;
        this.description = description;
        this.unlockSkillTxt = unlockSkillTxt;
        this.descriptionVisibility = descriptionVisibility;
        this.rewardImageId = rewardImageId;
    }

    protected Achievement(Parcel in) {
        taskId = in.readLong();
        name = in.readString();
        explain = in.readString();
        description = in.readString();
        unlockSkillTxt = in.readString();
        // The boolean travels as a byte: writeToParcel stores 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        descriptionVisibility = in.readByte() != 0;
        rewardImageId = in.readLong();
    }

    public static final Creator<Achievement> CREATOR = new Creator<Achievement>() {
        @Override
        public Achievement createFromParcel(Parcel in) {
            return new Achievement(in);
        }

        @Override
        public Achievement[] newArray(int size) {
            return new Achievement[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(taskId);
        dest.writeString(name);
        dest.writeString(explain);
        dest.writeString(description);
        dest.writeString(unlockSkillTxt);
        dest.writeByte((byte) (descriptionVisibility ? 1 : 0));
        dest.writeLong(rewardImageId);
    }
}
