/*
 * Stand-in for the publisher's launcher server at launcher.example, which cannot be had here. It
 * runs on this machine as an HTTPS file server: a request for /soundsleepmt/PATH gets the file
 * PATH of the folder it was given, or 404. Its certificate for launcher.example is the test one
 * in stubs/servers/launcher.p12, which the test run trusts.
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LauncherServer {
	private static final String ROOT = "/soundsleepmt/";
	private static final char[] PASSWORD = "standin".toCharArray();
	private final HttpsServer server;

	public LauncherServer(int port, Path folder) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/servers/launcher.p12")) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext(ROOT, exchange -> {
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(ROOT.length())).normalize();
			if (file.startsWith(folder) && Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
