/*
 * Holds the effects panel's overlay and texture indices and carries them across a Parcel.
 * copyFrom, reset and isDifferent let a caller keep a working copy, compare it with a saved one
 * and go back to no effect.
 */
package app.config.loader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The effects panel's choice: overlay and texture index, 0 = none.
 */
public class EffectParams implements Parcelable {

    public int overlayIndex;
    public int textureIndex;

    public EffectParams() {
    }

    /**
     * Reads the two ints in the order writeToParcel writes them, overlay first; changing either
     * order alone would swap the indices.
     */
    protected EffectParams(Parcel in) {
        overlayIndex = in.readInt();
        textureIndex = in.readInt();
    }

    public void copyFrom(EffectParams other) {
        overlayIndex = other.overlayIndex;
        textureIndex = other.textureIndex;
    }

    public void reset() {
        overlayIndex = 0;
        textureIndex = 0;
    }

    public boolean isDifferent(EffectParams other) {
        return overlayIndex != other.overlayIndex || textureIndex != other.textureIndex;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(overlayIndex);
        dest.writeInt(textureIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EffectParams> CREATOR = new Creator<EffectParams>() {
        @Override
        public EffectParams createFromParcel(Parcel in) {
            return new EffectParams(in);
        }

        @Override
        public EffectParams[] newArray(int size) {
            return new EffectParams[size];
        }
    };
}
