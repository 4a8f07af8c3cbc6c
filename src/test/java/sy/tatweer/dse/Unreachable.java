/*
 * For as long as it lives, replaces the JVM-wide default ProxySelector with one that sends every
 * URI to an HTTP proxy on a local port with no listener, so connections fail. Closing it puts the
 * earlier selector back, so it belongs in try-with-resources.
 */
package sy.tatweer.dse;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/** While open, every HTTP request of the app goes through a closed port, so none reaches the server. */
final class Unreachable extends ProxySelector implements AutoCloseable {
    /**
     * Captured before the constructor calls setDefault(this), so close() restores the selector
     * that was in place before.
     */
    private final ProxySelector before = ProxySelector.getDefault();
    private final Proxy closed;

    Unreachable() {
        // Binding port 0 picks a free port. Closing the socket at once leaves that port with no
        // listener, so every connection through the proxy is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", s.getLocalPort()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ProxySelector.setDefault(this);
    }

    @Override
    public List<Proxy> select(URI uri) {
        return List.of(closed);
    }

    /**
     * Nothing is recorded on failure, and select keeps returning the same closed proxy.
     */
    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException e) {
    }

    @Override
    public void close() {
        ProxySelector.setDefault(before);
    }
}
