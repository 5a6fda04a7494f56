/*
 * Robolectric tests for the web view client's calls to Dart and for the weak-reference instance
 * manager. A lambda messenger decodes each outgoing message with InstanceCodec and records the
 * channel with its content, so tests compare exact channel names and argument lists. The registry
 * built over it supplies the instance manager that tests register objects in.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.messaging.MessageTransport;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * Prefix of every channel name the messages are sent on.
     */
    private static final String PIGEON = "dev.flutter.pigeon.webview_flutter_android.";

    // The engine's messenger, the host's part: records each message, decoded with the same codec.
    private final List<String> sent = new ArrayList<>();
    /**
     * Decodes with a codec over a null instance manager; the reply callback is never called, so no
     * message gets an answer.
     */
    private final MessageTransport messenger =
            (channel, message, reply) -> sent.add(channel + " " + new InstanceCodec(null).decodeMessage(message));
    private final WebViewApiRegistry registry = new WebViewApiRegistry(messenger);
    private final InstanceWeakRefs instances = registry.clientApi.instanceManager;

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void registeredClientSendsItsCallbacksAsClientWebViewRequest() {
        WebViewClientHost client = new WebViewClientHost(registry);
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, arguments) -> null);
        // Before the client is registered, its callback posts work but sends nothing.
        client.shouldOverrideUrlLoading(webView, request);
        idleFor(0);
        assertTrue(sent.isEmpty());

        // Once the client has id 3, each callback sends that id first, then the ids the manager
        // assigns to the web view and the request; the null cert request is sent as null.
        instances.addDartCreatedInstance(client, 3);
        client.shouldOverrideUrlLoading(webView, request);
        client.onReceivedClientCertRequest(webView, null);
        idleFor(0);
        long webViewId = instances.getIdentifier(webView);
        long requestId = instances.getIdentifier(request);
        // The web view is now held strongly under its assigned id.
        assertSame(webView, instances.strongInstances.get(webViewId));
        assertEquals(List.of(PIGEON + "WebViewClient.requestLoading [3, " + webViewId + ", " + requestId + "]",
                PIGEON + "WebViewClient.onReceivedClientCertRequest [3, " + webViewId + ", null]"), sent);
    }

    @Test
    public void collectedReferenceLeavesTheManagerAndIsReportedOnceUntilClosed() {
        instances.addDartCreatedInstance(new Object(), 9);
        instances.addDartCreatedInstance(new Object(), 10);
        // enqueue() plays the collector: the reference reaches the queue as a collected one would.
        instances.weakInstances.get(9L).enqueue();
        // Waiting one cleanupDelay lets the manager's scheduled cleanup drain the queue. Id 9
        // leaves all three maps and is reported to Dart once, while id 10 remains.
        idleFor(instances.cleanupDelay);
        assertEquals(List.of(PIGEON + "PigeonInternalInstanceManager.removeStrongReference [9]"), sent);
        assertEquals(List.of(10L), List.copyOf(instances.weakInstances.keySet()));
        assertEquals(List.of(10L), List.copyOf(instances.strongInstances.keySet()));
        assertEquals(List.of(10L), List.copyOf(instances.referenceIds.values()));
        // A second cleanup pass sends nothing more, so a collected id is reported only once.
        idleFor(instances.cleanupDelay);
        assertEquals(1, sent.size());

        // Once closed, a collected reference is neither reported nor removed from the strong map.
        instances.closed = true;
        instances.weakInstances.get(10L).enqueue();
        idleFor(instances.cleanupDelay);
        assertEquals(1, sent.size());
        assertTrue(instances.strongInstances.containsKey(10L));
    }
}
