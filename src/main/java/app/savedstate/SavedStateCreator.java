/*
 * Parcelable creator shared by four saved-state types, with kind choosing which type
 * createFromParcel builds and which array type newArray allocates. The one-argument
 * createFromParcel mirrors the two-argument one, passing a null class loader.
 */
package app.savedstate;

import app.views.SavedStateParcelable;

import android.os.Parcel;
import android.os.Parcelable;

import app.widgets.ParcelableHolder;
import app.widgets.ParcelableDefault;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel source, ClassLoader loader) {
        switch (kind) {
            case 0 -> {
                // Kind 0 is an empty state: the parcel must hold a null super state, and the
                // shared EMPTY instance is returned instead of a new object.
                Parcelable superState = source.readParcelable(loader);
                if (superState != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return SavedStateDefault.EMPTY;
            }
            case 1 -> {
                return new SavedStateParcelable(source, loader);
            }
            case 2 -> {
                return new ParcelableHolder(source, loader);
            }
            default -> {
                return new ParcelableDefault(source, loader);
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 0 -> {
                // Arrays are created with the concrete element type for each kind; a size of 0
                // yields an empty array.
                return new SavedStateDefault[size];
            }
            case 1 -> {
                return new SavedStateParcelable[size];
            }
            case 2 -> {
                return new ParcelableHolder[size];
            }
            default -> {
                return new ParcelableDefault[size];
            }
        }
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        switch (kind) {
            case 0 -> {
                // With a null loader, readParcelable uses the default class loader.
                Parcelable superState = source.readParcelable(null);
                if (superState != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return SavedStateDefault.EMPTY;
            }
            case 1 -> {
                return new SavedStateParcelable(source, null);
            }
            case 2 -> {
                return new ParcelableHolder(source, null);
            }
            default -> {
                return new ParcelableDefault(source, null);
            }
        }
    }
}
