package app.replies;

/**
 * Takes the outcome of a call to Dart; kind 4 takes a void reply, so nothing is handed on.
 */
public final class MessageBuilder {
    public final int kind;

    public MessageBuilder(int kind) {
        this.kind = kind;
    }

    public void invoke(Object result) {
    }
}
