/*
 * Encodes each message as a one-element JSON array in UTF-8 and decodes it back. toJson recurses
 * through lists, passes strings, numbers and booleans as they are, and replaces any other object,
 * maps included, by its instance manager identifier. An unseen object is registered first.
 * fromJson turns JSON arrays back into lists and JSON null into null, so identifiers come back as
 * numbers, not objects.
 */
package app.webview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.messaging.MessageCodec;

/**
 * Carries lists, longs, strings and null as JSON; any other object goes as its identifier in
 * {@link #instanceManager}, added there when not yet known.
 */
public final class InstanceCodec implements MessageCodec {
    public final InstanceWeakRefs instanceManager;

    public InstanceCodec(InstanceWeakRefs instanceManager) {
        this.instanceManager = instanceManager;
    }

    @Override
    public ByteBuffer encodeMessage(Object message) {
        // The wrapping array lets a bare null, number or string travel: null encodes as [null].
        return ByteBuffer.wrap(new JSONArray().put(toJson(message)).toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        // A null buffer, as when no reply arrives, decodes to null without parsing.
        if (message == null) {
            return null;
        }
        byte[] bytes = new byte[message.remaining()];
        // Consumes the bytes from the buffer's position to its limit and advances the position.
        message.get(bytes);
        try {
            return fromJson(new JSONArray(new String(bytes, StandardCharsets.UTF_8)).get(0));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Message is not JSON", e);
        }
    }

    private Object toJson(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof List<?> list) {
            JSONArray array = new JSONArray();
            for (Object element : list) {
                array.put(toJson(element));
            }
            return array;
        }
        // Anything else, such as a Map, falls through to the identifier path.
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Long identifier = instanceManager.getIdentifier(value);
        // getIdentifier matches by identity, so an equal but distinct object gets a new identifier
        // of its own.
        return identifier != null ? identifier : instanceManager.addHostCreatedInstance(value);
    }

    private static Object fromJson(Object value) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONArray array) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        // JSON reads small whole numbers back as Integer; the channel carries them as longs.
        return value instanceof Integer number ? Long.valueOf(number) : value;
    }
}
