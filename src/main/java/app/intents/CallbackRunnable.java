/*
 * Packs a target and two values into one Runnable so the work can be posted to a thread or
 * handler. The kind field chooses the action at run time. Some kinds start activities for a
 * picker, an editor, a launcher or a permission request. Others forward an event on a platform
 * channel, send a WebView client callback as a Pigeon message, or pass the values to WebRTC
 * renderer helpers. Kind 11 runs a contacts request and, if it throws, posts a new instance of
 * kind 12 on the owner's main handler. The default branch then reports that error. Every cast in a
 * branch must match the objects given to the constructor for that kind.
 */
package app.intents;

import app.messages.BasicMessageSender;

import app.messaging.ContactRequest;
import app.messaging.MessageCodec;
import app.messaging.MessageTransport;
import app.messaging.PlatformViewHandler;

import app.launcher.ActivityLauncher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.streams.StreamHandlerHolder;

import app.replies.MessageBuilder;

import app.webview.PigeonReplyCallback;
import app.webview.WebViewApiRegistry;
import app.webview.WebViewClientApi;
import app.webview.WebViewClientHost;

import app.results.ResultFailure;
import app.results.ResultUnit;

import app.permissions.PermissionOptions;

import app.collections.ArrayUtils;

import app.activity.PermissionHelper;

import app.errors.ErrorHelper;

import org.webrtc.EglRenderer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;

import java.util.concurrent.CountDownLatch;

import app.plugins.PluginContext;

import app.speech.MethodResultHandler;

/**
 * Shared task type; {@link #kind} selects which action runs with the three stored values.
 */
public final class CallbackRunnable implements Runnable {
    public final Object argument;
    public final int kind;
    /**
     * The three values are typed only by the branch that reads them; the constructor takes them in
     * the order target, argument, extra, followed by kind.
     */
    public final Object target;
    public final Object extra;

    public CallbackRunnable(Object target, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                Activity captureActivity = (Activity) target;
                Intent intent = (Intent) argument;
                PickerState state = (PickerState) extra;

                // The state's request code is reused so ActivityResultListener can match the
                // returned result to this launch.
                captureActivity.startActivityForResult(intent, state.requestCode);
            }
            case 1 -> {
                Activity captureActivity = (Activity) target;
                Uri uri = (Uri) argument;
                PickerState state = (PickerState) extra;

                // Opens an ACTION_EDIT activity for the given content URI, and its result comes
                // back under the same request code.
                captureActivity.startActivityForResult(new Intent(Intent.ACTION_EDIT, uri), state.requestCode);
            }
            case 2 -> {
                ActivityLauncher launcher = (ActivityLauncher) target;
                Intent intent = (Intent) argument;
                MethodResultHandler result = (MethodResultHandler) extra;

                launcher.context.startActivity(intent);
                // The call is answered with null as soon as startActivity returns, without waiting
                // for the launched activity to finish.
                launcher.sendResult(result, null);
            }
            case 3 -> {
                Activity activity = (Activity) target;
                String[] args = (String[]) argument;
                PermissionOptions options = (PermissionOptions) extra;

                // The request code held in the options identifies this request when the permission
                // result is delivered.
                PermissionHelper.requestPermissions(activity, args, options.requestCode);
            }
            case 4 -> {
                StreamHandlerHolder streamHandler = (StreamHandlerHolder) target;
                String eventName = (String) argument;
                PlatformViewHandler channel = streamHandler.channel;
                Object events = extra;

                // With no channel attached, the event is dropped and nothing is reported.
                if (channel != null) {
                    channel.invokeMethod(eventName, events, null);
                }
            }
            case 5 -> {
                WebViewClientHost webViewClient = (WebViewClientHost) target;
                WebView webView = (WebView) argument;
                ClientCertRequest request = (ClientCertRequest) extra;

                WebViewApiRegistry registry = webViewClient.api;
                MessageBuilder replyHandler = new MessageBuilder(4);
                WebViewClientApi api = registry.clientApi;

                // The client must already be registered with the instance manager so the receiving
                // side can resolve it; if it is not, no message is sent.
                if (!api.instanceManager.containsInstance(webViewClient)) {
                    ErrorHelper.createError("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "");
                } else {
                    MessageTransport binaryMessenger = api.messenger;
                    MessageCodec codec = api.getCodec();
                    // The argument list holds the client, the WebView and the request in that
                    // order, and the reply goes to a PigeonReplyCallback of kind 7.
                    new BasicMessageSender(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", codec, null)
                            .send(ArrayUtils.listOf(webViewClient, webView, request), new PigeonReplyCallback(7, replyHandler));
                }
            }
            case 6 -> {
                WebViewClientHost webViewClient = (WebViewClientHost) target;
                WebView webView = (WebView) argument;
                WebResourceRequest request = (WebResourceRequest) extra;

                WebViewApiRegistry registry = webViewClient.api;
                MessageBuilder replyHandler = new MessageBuilder(4);
                WebViewClientApi api = registry.clientApi;

                if (!api.instanceManager.containsInstance(webViewClient)) {
                    ErrorHelper.createError("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "");
                } else {
                    MessageTransport binaryMessenger = api.messenger;
                    MessageCodec codec = api.getCodec();
                    // Same pattern as the client-certificate branch above, sending to the
                    // requestLoading channel with a PigeonReplyCallback of kind 8.
                    new BasicMessageSender(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec, null)
                            .send(ArrayUtils.listOf(webViewClient, webView, request), new PigeonReplyCallback(8, replyHandler));
                }
            }
            case 7 -> {
                ActivityLauncher launcher = (ActivityLauncher) target;
                Intent intent = (Intent) argument;
                MethodResultHandler result = (MethodResultHandler) extra;

                launcher.context.startActivity(intent);
                launcher.sendResult(result, null);
            }
            case 8 -> EglRenderer.e((EglRenderer) target, (CountDownLatch) argument, (EglRenderer.FrameListener) extra);
            case 9 -> VideoFileRenderer.d((VideoFileRenderer) target, (VideoFrame.I420Buffer) argument,
                    (VideoFrame) extra);
            case 10 -> {
                ActivityLauncher launcher = (ActivityLauncher) target;
                Intent intent = (Intent) argument;
                MethodResultHandler result = (MethodResultHandler) extra;

                launcher.context.startActivity(intent);
                launcher.sendResult(result, null);
            }
            case 11 -> {
                PluginContext owner = (PluginContext) target;
                ContactRequest request = (ContactRequest) argument;
                MethodResultHandler result = (MethodResultHandler) extra;
                Object outcome;

                // Any Throwable from handle, errors included, is captured as a ResultFailure
                // instead of escaping the runnable on whatever thread runs it.
                try {
                    owner.handle(request, result);
                    outcome = ResultUnit.INSTANCE;
                } catch (Throwable t) {
                    outcome = new ResultFailure(t);
                }

                // Failures are reported back on the main handler.
                Throwable failure = ResultFailure.exceptionOrNull(outcome);
                if (failure != null) {
                    // Reposts this class as kind 12 with the handler as target, so the default
                    // branch reports the failure on the main thread.
                    owner.mainHandler.post(new CallbackRunnable(result, request, failure, 12));
                }
            }
            default -> {
                MethodResultHandler handler = (MethodResultHandler) target;
                ContactRequest request = (ContactRequest) argument;
                Throwable e = (Throwable) extra;
                // For example, a request whose method is "insert" failing with message "denied"
                // yields "Failed to handle insert: denied"; a null message yields "Failed to
                // handle insert: null".
                handler.error("flutter_contacts_error", "Failed to handle " + request.method + ": " + e.getMessage(), null);
            }
        }
    }
}
