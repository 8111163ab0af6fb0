/*
 * Stand-in for the remote file server and the service host that the library
 * calls (ResHelper, TransHelper.invokeServiceWithWebResource and
 * Util.getStringByURL/getStringByURLPost); those are other programs that
 * can't be had here. It is not part of the library. On the JDK's own HTTP
 * server, at 127.0.0.1 and the given port (0: a free one), kept in memory:
 *   /files/...                GET answers the stored bytes (404 when none),
 *                             PUT or POST stores the body, DELETE removes it
 *   PUT /services/APP/METHOD  a TransHelper request, answered with the received
 *                             map plus app, method, uid and calls
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.fennenex.comm.trans.MapUtil;
import com.fennenex.comm.trans.TransHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {
	private final HttpServer server;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger calls = new AtomicInteger();

	public StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/files/", this::file);
		server.createContext("/services/", this::service);
		server.start();
	}

	public String getBase() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void file(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		if ("GET".equals(method)) {
			byte[] data = files.get(path);
			reply(ex, data == null ? 404 : 200, data == null ? "not found".getBytes() : data);
		} else if ("PUT".equals(method) || "POST".equals(method)) {
			files.put(path, ex.getRequestBody().readAllBytes());
			reply(ex, 200, "ok".getBytes());
		} else if ("DELETE".equals(method)) {
			files.remove(path);
			reply(ex, 200, "ok".getBytes());
		} else {
			reply(ex, 405, "method not allowed".getBytes());
		}
	}

	private void service(HttpExchange ex) throws IOException {
		byte[] answer;
		try {
			int count = calls.incrementAndGet();
			String[] parts = ex.getRequestURI().getPath().split("/");
			HashMap<String, Object> map = TransHelper.fetchServerReceivedData(ex.getRequestBody());
			long uid = MapUtil.getUid(map);
			map.put("app", parts[2]);
			map.put("method", parts[3]);
			map.put("uid", uid);
			map.put("calls", count);
			answer = TransHelper.buildRespResult(map, MapUtil.getValue(map, "cacheable", false));
		} catch (Exception e) {
			answer = TransHelper.buildRespError(e.getMessage());
		}
		reply(ex, 200, answer);
	}

	private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server at " + server.getBase());
	}
}
