/*
 * A view saved state rebuilt from a parcel with a class loader; its CREATOR is the kind-1
 * SavedStateCreator.
 */
package app.views;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.savedstate.SavedStateCreator;

public final class SavedStateParcelable extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new SavedStateCreator(1);

    public SavedStateParcelable(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
