package app.savedstate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved state holding its super state; {@link #EMPTY} holds none and is what kind 0 of
 * SavedStateCreator reads back.
 */
public final class SavedStateDefault implements Parcelable {
    public static final SavedStateDefault EMPTY = new SavedStateDefault(null);
    public static final Parcelable.Creator CREATOR = new SavedStateCreator(0);

    public final Parcelable superState;

    public SavedStateDefault(Parcelable superState) {
        this.superState = superState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }
}
