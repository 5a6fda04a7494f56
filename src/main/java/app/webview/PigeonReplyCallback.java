package app.webview;

import java.util.List;

import app.errors.ErrorHelper;

import app.messages.BasicMessageSender;

import app.replies.MessageBuilder;

import app.results.ResultFailure;
import app.results.ResultUnit;

/**
 * Turns Dart's reply to a void call into ResultUnit or a failure and hands it to {@link #callback}.
 */
public final class PigeonReplyCallback implements BasicMessageSender.Reply {
    public final int kind;
    public final MessageBuilder callback;

    public PigeonReplyCallback(int kind, MessageBuilder callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void reply(Object reply) {
        // Dart answers with an empty list, or with [code, message, details] for an error; no reply
        // at all means that nothing listens on the channel.
        if (reply instanceof List<?> error && error.size() > 1) {
            callback.invoke(new ResultFailure(
                    ErrorHelper.createError((String) error.get(0), (String) error.get(1), error.size() > 2 ? error.get(2) : null)));
        } else if (reply == null) {
            callback.invoke(new ResultFailure(
                    ErrorHelper.createError("channel-error", "Unable to establish connection on channel.", "")));
        } else {
            callback.invoke(ResultUnit.INSTANCE);
        }
    }
}
