package com.ixvonex.lullabies;

import android.net.Uri;

/**
 * One lullaby: its id 1..21 and the URI of its sound.
 */
public class Lullaby {
    private final int id;
    private final Uri uri;

    public Lullaby(int id, Uri uri) {
        this.id = id;
        this.uri = uri;
    }

    public int getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }
}
