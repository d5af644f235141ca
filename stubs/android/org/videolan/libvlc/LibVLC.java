/*
 * Stand-in for libvlc (org.videolan.libvlc), whose served AAR holds Android-only native code that
 * cannot load on the JVM. It is a renderer, so this is a plain stand-in with the members the app
 * calls: it decodes and draws nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

/**
 * Unlike libvlc, creates no native instance, so options are ignored and release frees nothing.
 */
public class LibVLC {

    public LibVLC(Context context) {
        this(context, new ArrayList<String>());
    }

    /** The options are VLC command-line options; the stand-in has nothing they could tune. */
    public LibVLC(Context context, ArrayList<String> options) {
    }

    /** The stand-in holds no native instance, so there is nothing to free. */
    public void release() {
    }
}
