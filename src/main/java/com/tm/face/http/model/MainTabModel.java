/*
 * Parcelable tab entry holding an id and a target_name.
 */
package com.tm.face.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MainTabModel implements Parcelable {

    private String id;
    private String target_name;

    /**
     * Reads in the order writeToParcel writes, id then target_name; changing one order without the
     * other swaps the two values.
     */
    protected MainTabModel(Parcel in) {
        id = in.readString();
        target_name = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<MainTabModel> CREATOR = new Creator<MainTabModel>() {
        @Override
        public MainTabModel createFromParcel(Parcel in) {
            return new MainTabModel(in);
        }

        @Override
        public MainTabModel[] newArray(int size) {
            return new MainTabModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTarget_name() {
        return target_name;
    }

    public void setTarget_name(String target_name) {
        this.target_name = target_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(target_name);
    }
}
