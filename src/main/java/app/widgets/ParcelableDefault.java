/*
 * A View saved state with no fields of its own, rebuilt from a parcel by a SavedStateCreator
 * constructed with 3.
 */
package app.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.savedstate.SavedStateCreator;

public final class ParcelableDefault extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new SavedStateCreator(3);

    public ParcelableDefault(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
