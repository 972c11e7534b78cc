/*
 * Stands in for OkHttp 3's MediaType under the obfuscated name the code uses. It wraps an
 * okhttp3.MediaType.
 */
package f;

import okhttp3.MediaType;

public final class b0 {

    final MediaType mMediaType;

    private b0(MediaType mediaType) {
        mMediaType = mediaType;
    }

    /** The media type that text such as "application/json" names, or null when it is malformed. */
    public static b0 b(String text) {
        final MediaType mediaType = MediaType.parse(text);
        return mediaType == null ? null : new b0(mediaType);
    }
}
