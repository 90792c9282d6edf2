/*
 * Stand-in for the registration server at registration.example, a licence server that cannot be
 * had here. It runs on this machine and refuses every registration code (header rc: F, never S).
 */
package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class RegistrationServer {
	private final HttpServer server;

	public RegistrationServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/register/soundsleepmtdeluxe/register.php", exchange -> {
			exchange.getResponseHeaders().add("rc", "F");
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
