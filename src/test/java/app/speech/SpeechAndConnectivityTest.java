/*
 * Robolectric tests for speech recognition, connectivity events and transport naming. Speech tests
 * take the plug-in from a set-up MainActivity, call initialize and idle the main looper. They then
 * inspect, by reflection, the recognizer held inside the shadowed one. Channel output is caught by
 * swapping in a lambda that records method and arguments. Connectivity tests change shadow network
 * capabilities and read what reached the event sink.
 */
package app.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import app.RecordingResult;

import app.compat.NetworkCapabilityMapper;

import app.connectivity.Connectivity;

import com.talrabex.mobile.luna_senior.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeechAndConnectivityTest {
    private final RecordingResult result = new RecordingResult();

    // The platform's recognizer behind its proxy.
    private static Object recognizer(SpeechToTextPlugin speech) {
        // The tests read mOnDevice and mServiceComponent from this inner object to learn how the
        // recognizer was created.
        return ReflectionHelpers.getField(speech.speechRecognizer, "mDelegate");
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, where the plug-in answers and sends its
        // channel calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initializedRecognizerSendsResultsAndErrorsToTheChannel() {
        SpeechToTextPlugin speech = Robolectric.setupActivity(MainActivity.class).getSpeechPlugin();
        // initialize answers true once the posted work runs; passing false must produce a
        // recognizer whose mOnDevice is false.
        speech.initialize(result, false);
        idle();
        assertEquals(List.of(true), result.answers);
        assertSame(ShadowSpeechRecognizer.getLatestSpeechRecognizer(), speech.speechRecognizer);
        assertFalse(ReflectionHelpers.<Boolean>getField(recognizer(speech), "mOnDevice"));

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("hello")));
        // This first result goes to the channel the activity set up; only calls made after the
        // swap below are recorded.
        speech.onResults(results);
        idle();
        List<String> calls = new ArrayList<>();
        speech.channel = (method, arguments, callback) -> calls.add(method + " " + arguments);
        speech.onResults(results);
        // ERROR_NO_MATCH reaches the channel as notifyError with its code, 7.
        speech.onError(SpeechRecognizer.ERROR_NO_MATCH);
        idle();
        assertEquals(List.of("textRecognition [hello]", "notifyError 7"), calls);
    }

    @Test
    public void recognizerComesFromTheServiceLookupOrOnDeviceWhenAsked() {
        SpeechToTextPlugin speech = Robolectric.setupActivity(MainActivity.class).getSpeechPlugin();
        // With on-device recognition reported available, passing true must create an on-device
        // recognizer.
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        speech.initialize(result, true);
        idle();
        assertTrue(ReflectionHelpers.<Boolean>getField(recognizer(speech), "mOnDevice"));

        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "org.example.speech";
        service.serviceInfo.name = "org.example.speech.Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("android.speech.RecognitionService"), service);
        // With intentLookup set, initialize resolves the RecognitionService intent and uses the
        // resolved package and class as the service component; both initializations answered true.
        speech.intentLookup = true;
        speech.initialize(result, false);
        idle();
        assertEquals(new ComponentName("org.example.speech", "org.example.speech.Recognizer"),
                ReflectionHelpers.getField(recognizer(speech), "mServiceComponent"));
        assertEquals(List.of(true, true), result.answers);
    }

    @Test
    public void notImplementedAnswersTheWrappedResultOnTheMainLooper() {
        // The wrapper posts to the main looper, so nothing is recorded until idle runs.
        new MethodResultHandler(result).notImplemented();
        assertTrue(result.answers.isEmpty());
        idle();
        assertEquals(List.of("notImplemented"), result.answers);
    }

    @Test
    public void networkChangeSendsTheActiveTransportsToTheSink() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        List<Object> events = new ArrayList<>();
        // onListen sends each network change to the sink, and events::add records it.
        new Connectivity(manager).onListen(events::add);
        Network network = manager.getActiveNetwork();
        // Wi-Fi is set first and cellular last, so the first event is wifi and the last is mobile;
        // any events in between go unchecked.
        for (int transport : new int[]{NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR}) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(transport);
            shadowOf(manager).setNetworkCapabilities(network, capabilities);
            idle();
        }
        assertEquals(List.of("wifi"), events.get(0));
        assertEquals(List.of("mobile"), events.get(events.size() - 1));
    }

    @Test
    public void mapperNamesEachTransportAndNoneForNoNetwork() {
        // Null capabilities and capabilities with no transport both map to the single name none.
        assertEquals(List.of("none"), NetworkCapabilityMapper.mapCapabilities(null));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        assertEquals(List.of("none"), NetworkCapabilityMapper.mapCapabilities(capabilities));
        // Seven transports go in but six names come out: USB and LoWPAN share one other, in the
        // order cellular, wifi, bluetooth, ethernet, vpn.
        for (int transport : new int[]{NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI,
                NetworkCapabilities.TRANSPORT_BLUETOOTH, NetworkCapabilities.TRANSPORT_ETHERNET,
                NetworkCapabilities.TRANSPORT_VPN, NetworkCapabilities.TRANSPORT_USB, NetworkCapabilities.TRANSPORT_LOWPAN}) {
            shadowOf(capabilities).addTransportType(transport);
        }
        assertEquals(List.of("mobile", "wifi", "bluetooth", "ethernet", "vpn", "other"),
                NetworkCapabilityMapper.mapCapabilities(capabilities));
    }
}
