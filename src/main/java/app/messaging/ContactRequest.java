package app.messaging;

import java.util.Map;

/**
 * A method call from Dart: the method's name and its named arguments.
 */
public final class ContactRequest {
    public final String method;
    public final Map<String, Object> arguments;

    public ContactRequest(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    // The named argument, or null when the call has no arguments or not that one.
    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
