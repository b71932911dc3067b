/*
 * Stand-in for the scan server: POST /vulnerabilities/{id}/suppress marks that vulnerability of the
 * scan file suppressed; an id the scan doesn't hold, or one already suppressed, is refused.
 */
package scanserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

public class ScanServer {

	/** Serves the scan on the port, 0 for any free one, of this machine. */
	public static HttpServer start(int port, File scan) throws IOException {
		Set<String> unsuppressed = new HashSet<>();
		for (JsonNode vulnerability : new ObjectMapper().readTree(scan).get("vulnerabilities"))
			unsuppressed.add(vulnerability.get("id").asText());

		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/vulnerabilities/", exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/");
			boolean accepted = "POST".equals(exchange.getRequestMethod()) && path.length == 4
					&& "suppress".equals(path[3]) && unsuppressed.remove(path[2]);
			exchange.sendResponseHeaders(accepted ? 200 : 409, -1);
			exchange.close();
		});
		server.start();
		return server;
	}
}
