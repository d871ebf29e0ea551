// Stand-in for Flutter's Android embedding (not served).
package io.flutter.embedding.android;

public enum TransparencyMode {
    opaque,
    transparent
}
