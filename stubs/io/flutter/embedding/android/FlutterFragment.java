// Stand-in for Flutter's Android embedding (not served): a fragment that shows a cached engine
// (a plain view here, as no Dart is drawn), binds the hosting activity to it while attached and
// passes the activity's events on to the engine's plug-ins and to Dart.
package io.flutter.embedding.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import java.util.Collections;

public class FlutterFragment extends Fragment {
    protected static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
    protected static final String ARG_FLUTTERVIEW_TRANSPARENCY_MODE = "flutterview_transparency_mode";

    private FlutterEngine flutterEngine;

    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    public static class CachedEngineFragmentBuilder {
        private final String engineId;
        private TransparencyMode transparencyMode = TransparencyMode.transparent;

        CachedEngineFragmentBuilder(String engineId) {
            this.engineId = engineId;
        }

        public CachedEngineFragmentBuilder transparencyMode(TransparencyMode transparencyMode) {
            this.transparencyMode = transparencyMode;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            // This always builds a plain FlutterFragment. Flutter's builder can create a chosen
            // subclass, but here a caller that expects a subclass type gets a ClassCastException.
            FlutterFragment fragment = new FlutterFragment();
            Bundle args = new Bundle();
            args.putString(ARG_CACHED_ENGINE_ID, engineId);
            args.putString(ARG_FLUTTERVIEW_TRANSPARENCY_MODE, transparencyMode.name());
            fragment.setArguments(args);
            return (T) fragment;
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        String engineId = requireArguments().getString(ARG_CACHED_ENGINE_ID);
        flutterEngine = FlutterEngineCache.getInstance().get(engineId);
        if (flutterEngine == null) {
            throw new IllegalStateException(
                    "The requested cached FlutterEngine did not exist in the FlutterEngineCache: '" + engineId + "'");
        }
        flutterEngine.getActivityControlSurface().attachToActivity(requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout flutterView = new FrameLayout(inflater.getContext());
        String mode = requireArguments().getString(ARG_FLUTTERVIEW_TRANSPARENCY_MODE);
        flutterView.setBackgroundColor(
                TransparencyMode.opaque.name().equals(mode) ? Color.BLACK : Color.TRANSPARENT);
        return flutterView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        flutterEngine.getActivityControlSurface().detachFromActivity();
    }

    public void onNewIntent(Intent intent) {
        flutterEngine.getActivityControlSurface().onNewIntent(intent);
        if (intent.getData() != null) {
            sendToDart("flutter/navigation", new MethodCall("pushRouteInformation",
                    Collections.singletonMap("location", intent.getData().toString())));
        }
    }

    public void onBackPressed() {
        sendToDart("flutter/navigation", new MethodCall("popRoute", null));
    }

    public void onPostResume() {
        sendToDart("flutter/lifecycle", "AppLifecycleState.resumed");
    }

    public void onTrimMemory(int level) {
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            sendToDart("flutter/system", Collections.singletonMap("type", "memoryPressure"));
        }
    }

    public void onUserLeaveHint() {
        sendToDart("flutter/lifecycle", "AppLifecycleState.inactive");
    }

    /**
     * Flutter's own fragment hands activity and permission results to the listeners that plug-ins
     * add to their activity binding; this stub drops both.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No plug-in of this app listens for activity results.
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // No plug-in of this app listens for permission results.
    }

    private void sendToDart(String channel, Object message) {
        flutterEngine.getDartExecutor().send(channel, message, null);
    }

    private static final int TRIM_MEMORY_RUNNING_LOW = 10;
}
