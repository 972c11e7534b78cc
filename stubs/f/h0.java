/*
 * Stands in for OkHttp 3's RequestBody under the obfuscated name the code uses. It wraps an
 * okhttp3.RequestBody.
 */
package f;

import okhttp3.RequestBody;

public final class h0 {

    final RequestBody mBody;

    private h0(RequestBody body) {
        mBody = body;
    }

    /** A body that sends content, encoded as the media type says (UTF-8 by default). */
    public static h0 a(b0 mediaType, String content) {
        return new h0(RequestBody.create(content, mediaType == null ? null : mediaType.mMediaType));
    }
}
