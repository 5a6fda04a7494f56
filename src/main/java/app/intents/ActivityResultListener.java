/*
 * Answers a pending platform method call once a picker activity returns. The value of kind decides
 * how the owner is cast and what reply is sent. Each branch first compares the request code with
 * the one stored on the owner state. A mismatch returns false. A match returns true, even when no
 * call was pending. The pending handler is read and cleared before any reply, so a repeated result
 * for the same code finds null and sends nothing. Kinds 0 and 1 reply with the id parsed from the
 * returned URI. Kind 2 hands the URI to an executor task. Any other kind replies with the picked
 * ringtone URI.
 */
package app.intents;

import app.messaging.ActivityResultDelegate;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import java.util.Set;

import app.collections.EmptyStateSet;

import app.compat.IntentHelper;

import app.plugins.PluginContext;

import app.speech.MethodResultHandler;

/**
 * Handles the result of a picker activity; {@link #kind} selects which picker state it belongs to.
 */
public final class ActivityResultListener implements ActivityResultDelegate {
    /**
     * Each branch casts this owner to PickerState or ContactPickerState, so kind must match the
     * owner's real type or the cast throws ClassCastException.
     */
    public final PluginContext owner;
    public final int kind;

    public ActivityResultListener(PluginContext owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled;
        switch (kind) {
            case 0 -> {
                PickerState state = (PickerState) this.owner;

                // Only the request code saved for this picker is accepted. For example, if the
                // state holds 7 and a result arrives with 9, no state changes and false is
                // returned.
                if (requestCode == state.requestCode) {
                    MethodResultHandler result = state.pendingResult;
                    if (result != null) {
                        // Cleared before sendResult so the handler is answered at most once, even
                        // if another result with the same code arrives later.
                        state.pendingResult = null;
                        // A cancelled pick or a result without a data URI is answered with null.
                        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                            // Reply with the id taken from the returned URI.
                            Uri uri = data.getData();
                            // parseId reads the last path segment as a number, so a URI ending in
                            // "/42" gives 42 and the reply is the string "42". A last segment that
                            // is not numeric throws NumberFormatException.
                            long contactId = ContentUris.parseId(uri);
                            state.sendResult(result, String.valueOf(contactId));
                        } else {
                            state.sendResult(result, null);
                        }
                    }
                    handled = true;
                } else {
                    handled = false;
                }
            }
            case 1 -> {
                PickerState state = (PickerState) this.owner;

                if (requestCode == state.requestCode) {
                    MethodResultHandler result = state.pendingResult;
                    if (result != null) {
                        state.pendingResult = null;
                        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                            // Reply with the id taken from the returned URI.
                            Uri uri = data.getData();
                            long contactId = ContentUris.parseId(uri);
                            state.sendResult(result, String.valueOf(contactId));
                        } else {
                            state.sendResult(result, null);
                        }
                    }
                    handled = true;
                } else {
                    handled = false;
                }
            }
            case 2 -> {
                ContactPickerState state = (ContactPickerState) this.owner;

                if (requestCode == state.requestCode) {
                    MethodResultHandler methodResultHandler = state.activeResult;
                    if (methodResultHandler != null) {
                        // Both the handler and the requested properties are captured and then
                        // reset to the empty set before work starts, so the task below works on
                        // its own copy and the state is free for a new pick.
                        Set propertyRequest = state.requestedProperties;
                        state.activeResult = null;
                        state.requestedProperties = EmptyStateSet.INSTANCE;
                        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                            // The picked entry is processed on the executor.
                            Uri uri = data.getData();
                            String id = String.valueOf(ContentUris.parseId(uri));
                            // The reply is not sent here; the PickerResult task receives the
                            // property set, the state, the handler, the id string and the URI, and
                            // answers from the executor thread.
                            state.executor.execute(new PickerResult(propertyRequest, state, methodResultHandler, id, uri, 0));
                        } else {
                            state.sendResult(methodResultHandler, null);
                        }
                    }
                    handled = true;
                } else {
                    handled = false;
                }
            }
            default -> {
                PickerState state = (PickerState) this.owner;

                if (requestCode == state.requestCode) {
                    MethodResultHandler result = state.pendingResult;
                    if (result != null) {
                        state.pendingResult = null;
                        // Unlike the other branches there is no check for a data URI, because the
                        // picked ringtone travels as an extra, not as the intent data.
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            Uri uri;

                            // Reply with the picked ringtone URI as a string.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                // From Android 13 the picked URI is read through IntentHelper,
                                // while older releases use the untyped getParcelableExtra.
                                uri = IntentHelper.getPickedUri(data);
                            } else {
                                uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                            }
                            // An absent extra leaves uri null, and the call is answered with null
                            // rather than the text "null".
                            state.sendResult(result, uri != null ? uri.toString() : null);
                        } else {
                            state.sendResult(result, null);
                        }
                    }
                    handled = true;
                } else {
                    handled = false;
                }
            }
        }
        return handled;
    }
}
