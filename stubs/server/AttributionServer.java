// Stand-in for the app's attribution server. For GET ?network=N&package=P it answers 200 with the answer
// of its P.N=answer entry, else 404. Start: java stubs/server/AttributionServer.java PORT P.N=answer...
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AttributionServer
{
	public static HttpServer start(int port, String... answers) throws IOException {
		final Map<String, String> table = parse(answers);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				Map<String, String> params = parse(query == null ? new String[0] : query.split("&"));
				String answer = table.get(params.get("package") + "." + params.get("network"));
				byte[] body = answer == null ? new byte[0] : answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	static Map<String, String> parse(String[] entries) {
		Map<String, String> map = new HashMap<String, String>();
		for (String entry : entries) {
			String[] pair = entry.split("=", 2);
			map.put(pair[0], pair.length > 1 ? pair[1] : "");
		}
		return map;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
	}
}
