/*
 * Stand-in for libvlc's Media (see LibVLC.java): a location to play. The stand-in opens nothing.
 */
package org.videolan.libvlc;

import android.net.Uri;

/**
 * Keeps no location, unlike libvlc's Media.
 */
public class Media {

    public Media(LibVLC libVLC, String path) {
    }

    public Media(LibVLC libVLC, Uri uri) {
        this(libVLC, uri.toString());
    }

    /** The player keeps what it needs of the media; the stand-in holds nothing to free. */
    public void release() {
    }
}
