/*
 * Runs the app under Robolectric as a console. main runs play through JUnit so that Robolectric
 * sets up the application. play launches the manifest's launcher activity and then reads commands
 * from standard input, one per line. A command either dispatches a method call as if from Dart or
 * drives the device: intents, accelerometer readings, looper time, view dumps and file listings.
 * Everything sent to Dart and every reply is printed as a line, with pending and listened carrying
 * state between play, run, call and the receiver.
 */
package app.guru.system;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.guru.testing.DeviceSetup;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The example: starts the app from its manifest under Robolectric and plays Dart from standard
 * input, a command a line (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class DartConsole {
    /**
     * Channels opened with listen and not yet cancelled; messages on them print as event envelopes
     * rather than raw messages. It is a concurrent set because the receiver reads it while run
     * writes it.
     */
    private final Set<String> listened = ConcurrentHashMap.newKeySet();
    /**
     * Calls awaiting a reply, keyed by channel and method in the order they were made. A value is
     * false until reported as unanswered and then true, so each call is reported once; the reply
     * removes the entry. Calls with the same channel and method share one entry.
     */
    private final Map<String, Boolean> pending = Collections.synchronizedMap(new LinkedHashMap<>());
    private ActivityController<? extends Activity> controller;

    public static void main(String[] args) {
        // JUnitCore runs play under RobolectricTestRunner; failure traces go to standard error,
        // and the exit status is 0 only on success.
        org.junit.runner.Result result = new JUnitCore().run(DartConsole.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Synchronized so lines from different threads don't interleave, and flushed so a piped reader
     * gets each line at once.
     */
    static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    @Test
    public void play() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Providers are created first, as on a device where they start with the process, before
        // the activity is launched.
        DeviceSetup.installContentProviders(app);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The receiver set below on the engine cached under the package name takes the place of
        // the Dart side.
        DartExecutor dart = FlutterEngineCache.getInstance().get(app.getPackageName()).getDartExecutor();
        dart.setDartReceiver(new BinaryMessenger() {
            @Override
            public void send(String channel, Object message, BinaryReply callback) {
                // A MethodCall prints as its method and JSON arguments.
                if (message instanceof MethodCall) {
                    MethodCall call = (MethodCall) message;
                    print("dart <- " + channel + " " + call.method + " " + toJson(call.arguments));
                } else if (listened.contains(channel)) {
                    // On a listened channel the message is an envelope: null ends the stream, one
                    // element is an event, and otherwise the first two elements are the error code
                    // and message.
                    List<?> envelope = (List<?>) message;
                    print("event " + channel + " " + (envelope == null ? "endOfStream"
                            : envelope.size() == 1 ? toJson(envelope.get(0)) : "error " + envelope.get(0) + " " + envelope.get(1)));
                } else {
                    print("dart <- " + channel + " " + toJson(message));
                }
                if (callback != null) {
                    // Every message is answered with a one-element list holding null, a success
                    // with no value, so platform code waiting on Dart goes on.
                    callback.reply(Collections.singletonList(null));
                }
            }

            @Override
            public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            }
        });
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the launcher activity through the package manager, so the console starts
        // whichever activity the manifest declares.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup takes the activity through create, start and resume before the up line is printed.
        controller = Robolectric.buildActivity(activityClass, launcher).setup();
        print("up: " + app.getClass().getName() + ", " + activityClass.getName() + " resumed");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            // Calls that still have no reply when the next line is read are reported once as none
            // yet.
            reportUnanswered();
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so scripts can carry comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                run(line, dart, sensorManager);
            } catch (Exception e) {
                // A bad line is reported and reading goes on.
                print("failed: " + line + ": " + e);
            }
            // Runs what the command posted to the main looper before the next line is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        reportUnanswered();
    }

    private void reportUnanswered() {
        synchronized (pending) {
            for (Map.Entry<String, Boolean> entry : pending.entrySet()) {
                if (!entry.getValue()) {
                    print("reply " + entry.getKey() + ": none yet");
                    entry.setValue(true);
                }
            }
        }
    }

    private void run(String line, DartExecutor dart, SensorManager sensorManager) throws Exception {
        // At most three fields: the command, its first argument, and the rest as one JSON string.
        // Example: "guru_sdk/system first_effective_frame_rendered" gives a channel, a method and
        // no arguments.
        String[] parts = line.split("\\s+", 3);
        // Everything after the first space, for commands whose argument may hold spaces.
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        switch (parts[0]) {
            case "listen":
                // Marked before the listen call, so events sent while it runs are printed as
                // events.
                listened.add(parts[1]);
                call(dart, parts[1], "listen", parts.length > 2 ? parse(parts[2]) : null);
                break;
            case "cancel":
                call(dart, parts[1], "cancel", null);
                // Unmarked only after cancel, so events sent up to then still print as events.
                listened.remove(parts[1]);
                break;
            case "intent": {
                // Form: intent URI, then an optional JSON object of extras. Each extra is put as a
                // string, so {"n": 4} gives extra n = "4".
                String[] intentParts = rest.split("\\s+", 2);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentParts[0]));
                if (intentParts.length > 1) {
                    JSONObject extras = new JSONObject(intentParts[1]);
                    for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        intent.putExtra(key, String.valueOf(extras.get(key)));
                    }
                }
                controller.newIntent(intent);
                break;
            }
            case "sensor": {
                // Form: sensor x y z, with three floats. Fewer values throw, and the loop reports
                // the line as failed.
                String[] values = line.split("\\s+");
                float[] reading = new float[3];
                for (int i = 0; i < 3; i++) {
                    reading[i] = Float.parseFloat(values[1 + i]);
                }
                shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                        .setValues(reading).setTimestamp(System.nanoTime()).build());
                break;
            }
            case "idle":
                // Advances the looper clock by the given milliseconds and runs tasks that fall
                // due, without waiting in real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
                break;
            case "sleep": {
                // Waits in real time while running the main looper every 10 ms, for work that
                // finishes on other threads.
                long deadline = System.currentTimeMillis() + Long.parseLong(parts[1]);
                while (System.currentTimeMillis() < deadline) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                break;
            }
            case "views":
                dumpViews(controller.get().findViewById(android.R.id.content), "");
                break;
            case "cat":
                // Uses rest rather than parts, so the path may contain spaces.
                cat(new File(rest));
                break;
            default:
                // Any other first word is a channel: channel method [JSON arguments].
                call(dart, parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parse(parts[2]) : null);
        }
    }

    private void call(DartExecutor dart, String channel, String method, Object arguments) {
        String key = channel + " " + method;
        pending.put(key, false);
        dart.dispatchFromDart(channel, new MethodCall(method, arguments), envelope -> {
            pending.remove(key);
            List<?> list = (List<?>) envelope;
            // Reply envelopes: null means not implemented, one element is a success value, and
            // otherwise the first two elements are the error code and message.
            print("reply " + key + ": " + (list == null ? "notImplemented"
                    : list.size() == 1 ? "success " + toJson(list.get(0)) : "error " + list.get(0) + " " + list.get(1)));
        });
    }

    /**
     * Prints one line per view, indented two spaces per level. Each line gives the id, visibility,
     * size, gravity when the layout params are FrameLayout's, translationX and rotation. It then
     * recurses into the children in order.
     */
    private void dumpViews(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " id=" + idName(view);
        // Any value other than VISIBLE or INVISIBLE prints as GONE.
        String visibility = view.getVisibility() == View.VISIBLE ? "VISIBLE" : view.getVisibility() == View.INVISIBLE ? "INVISIBLE" : "GONE";
        String gravity = view.getLayoutParams() instanceof FrameLayout.LayoutParams
                ? " gravity=0x" + Integer.toHexString(((FrameLayout.LayoutParams) view.getLayoutParams()).gravity) : "";
        print(indent + view.getClass().getName() + id + " " + visibility + " " + view.getWidth() + "x" + view.getHeight()
                + gravity + " translationX=" + view.getTranslationX() + " rotation=" + view.getRotation());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dumpViews(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            // Ids with no resource entry fall back to their number.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return String.valueOf(view.getId());
        }
    }

    /**
     * A directory lists its names sorted, a .zip lists its entry names, and any other file prints
     * its whole text as UTF-8.
     */
    private static void cat(File file) throws Exception {
        if (file.isDirectory()) {
            String[] names = file.list();
            java.util.Arrays.sort(names);
            for (String name : names) {
                print(name);
            }
        } else if (file.getName().endsWith(".zip")) {
            try (ZipFile zip = new ZipFile(file)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    print(entry.getName());
                }
            }
        } else {
            print(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }

    /** JSON as Flutter's standard codec gives it: Integer, Long, Double, Map, List. */
    static Object parse(String json) throws Exception {
        // Example: [1, {"a": null}] becomes a List holding Integer 1 and a Map with a mapped to
        // null.
        return fromJson(new JSONTokener(json).nextValue());
    }

    /**
     * Converts recursively: objects to HashMap, arrays to ArrayList, and JSONObject.NULL to null;
     * other values pass unchanged.
     */
    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    static String toJson(Object value) {
        // org.json writes / as \/; undoing that keeps URIs and channel names readable.
        return json(value).replace("\\/", "/");
    }

    /**
     * Maps and lists go through org.json, numbers and booleans print bare, and anything else is
     * quoted from its toString; null prints as null.
     */
    private static String json(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value).toString();
        } else if (value instanceof List) {
            return new JSONArray((List<?>) value).toString();
        } else if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return JSONObject.quote(value.toString());
    }
}
