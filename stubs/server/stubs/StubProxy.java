// A small ProxySelector that sends the app's ".example" hosts to in-memory stub servers
// on 127.0.0.1 (written for this project's tests and start); every other host goes DIRECT.
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StubProxy extends ProxySelector {
	private static ProxySelector previous;
	private static boolean installed;

	private final Map<String, Integer> routes;

	private StubProxy(Map<String, Integer> routes) {
		this.routes = routes;
	}

	/** Routes each host name (exact, case-insensitive) to an HTTP proxy at 127.0.0.1:port. */
	public static synchronized void install(Map<String, Integer> hostToPort) {
		Map<String, Integer> m = new HashMap<>();
		for (Map.Entry<String, Integer> e : hostToPort.entrySet()) {
			m.put(e.getKey().toLowerCase(), e.getValue());
		}
		if (!installed) {
			previous = ProxySelector.getDefault();
			installed = true;
		}
		ProxySelector.setDefault(new StubProxy(m));
	}

	/** Restores the selector that was the default before the first install(). */
	public static synchronized void uninstall() {
		if (installed) {
			ProxySelector.setDefault(previous);
			previous = null;
			installed = false;
		}
	}

	@Override
	public List<Proxy> select(URI uri) {
		// A null URI yields DIRECT here, whereas the ProxySelector contract throws
		// IllegalArgumentException for null.
		String host = uri == null ? null : uri.getHost();
		Integer port = host == null ? null : routes.get(host.toLowerCase());
		if (port == null) {
			return Collections.singletonList(Proxy.NO_PROXY);
		}
		return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
	}

	/**
	 * Ignores everything, even null arguments, which the ProxySelector contract rejects with
	 * IllegalArgumentException.
	 */
	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
	}
}
