/*
 * Stands in for okhttp-sse's EventSources under the obfuscated name the code uses. It hands on to
 * okhttp3.sse.EventSources. Listeners are okhttp3.sse.EventSourceListener.
 */
package f.o0;

import f.Internal;
import f.d0;
import f.g0;

import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

public final class d_2 {

    private d_2() {
    }

    /** A factory of server-sent event streams that go out through client. */
    public static Factory a(d0 client) {
        return new Factory(EventSources.createFactory(Internal.client(client)));
    }

    public static final class Factory {

        private final EventSource.Factory mFactory;

        Factory(EventSource.Factory factory) {
            mFactory = factory;
        }

        /** Opens a stream for the request; its events go to listener. */
        public EventSource a(g0 request, EventSourceListener listener) {
            return mFactory.newEventSource(Internal.request(request), listener);
        }
    }
}
