/*
 * Turns media player error reports into the SDK's VideoPlayerException subtypes. createMetadata
 * packs a what and an extra code into a Metadata; fromMetadata reads them back and, only when what
 * is 1, maps extra through mapErrorCode, otherwise returning an unknown error.
 */
package com.elrolix.guard;

import com.smaato.sdk.core.util.Metadata;
import com.smaato.sdk.video.vast.vastplayer.exception.IOVideoPlayerException;
import com.smaato.sdk.video.vast.vastplayer.exception.MalformedVideoPlayerException;
import com.smaato.sdk.video.vast.vastplayer.exception.TimeoutVideoPlayerException;
import com.smaato.sdk.video.vast.vastplayer.exception.UnknownVideoPlayerException;
import com.smaato.sdk.video.vast.vastplayer.exception.UnsupportedVideoPlayerException;
import com.smaato.sdk.video.vast.vastplayer.exception.VideoPlayerException;

public abstract class VideoPlayerErrors {

    /**
     * Maps a player error code to the matching exception.
     */
    public static VideoPlayerException mapErrorCode(Integer errorCode) {
        // A missing code, such as an absent extra entry, falls back to the unknown exception
        // instead of failing when the switch unboxes it.
        if (errorCode == null) {
            return new UnknownVideoPlayerException();
        }
        // Each listed code gets its own subtype; e.g. -110 yields TimeoutVideoPlayerException,
        // while any unlisted code such as -1 yields UnknownVideoPlayerException.
        switch (errorCode) {
            case -1007:
                return new MalformedVideoPlayerException();
            case -1010:
                return new UnsupportedVideoPlayerException();
            case -1004:
                return new IOVideoPlayerException();
            case -110:
                return new TimeoutVideoPlayerException();
            default:
                return new UnknownVideoPlayerException();
        }
    }

    /**
     * Stores both codes under the keys what and extra, the same keys fromMetadata reads back.
     */
    public static Metadata createMetadata(int what, int extra) {
        return new Metadata.Builder()
                .putInt("what", what)
                .putInt("extra", extra)
                .build();
    }

    public static VideoPlayerException fromMetadata(Metadata metadata) {
        // A null metadata is treated as holding neither key, so it ends as an unknown error.
        final Integer what = metadata == null ? null : metadata.getInt("what");
        final Integer extra = metadata == null ? null : metadata.getInt("extra");
        // Checking for null first keeps the comparison with 1 from unboxing a missing what and
        // throwing NullPointerException.
        if (what == null) {
            return new UnknownVideoPlayerException();
        } else if (what == 1) {
            // For example, what 1 with extra -1004 gives IOVideoPlayerException, and what 1 with
            // no extra gives UnknownVideoPlayerException.
            return mapErrorCode(extra);
        } else {
            return new UnknownVideoPlayerException();
        }
    }
}
