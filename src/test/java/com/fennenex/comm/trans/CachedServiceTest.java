/*
 * Checks that invokeServiceWithWebResource with a cache time answers a repeated request from
 * memcached. It starts memcached on a free port and points XMemcachedFactory at it. The
 * StandInServer's call counter shows which answers the host itself produced.
 */
package com.fennenex.comm.trans;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.fennenex.comm.util.XMemcachedFactory;

import standin.StandInServer;

public class CachedServiceTest {

	@Test
	public void repeatedCallIsAnsweredFromMemcached() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Process memcached = new ProcessBuilder("memcached", "-l", "127.0.0.1", "-p", "" + port, "-U", "0", "-u", "nobody")
				.inheritIO().start();
		StandInServer server = new StandInServer(0);
		try {
			// Polls up to 52 times, 100 ms apart, until memcached accepts connections, then
			// rethrows the last failure.
			for (int i = 0; ; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception e) {
					if (i > 50) throw e;
					Thread.sleep(100);
				}
			}
			// Must be set before the first getClient call, because the factory builds its client
			// once and keeps it.
			System.setProperty("memcached.servers", "127.0.0.1:" + port);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("sid", "3");
			map.put("cacheable", true);
			HashMap<String, Object> first = TransHelper.invokeServiceWithWebResource(server.getBase(), "shop", "list", map, 60);
			HashMap<String, Object> second = TransHelper.invokeServiceWithWebResource(server.getBase(), "shop", "list", map, 60);
			assertEquals(3L, first.get("uid"));
			assertEquals(1, first.get("calls"));
			// Since calls is 1 in both answers, the second one never reached the host.
			assertEquals(first, second, "the host answered the first call only");
			// The pairs a=0,b=31 and a=1,b=0 are picked so that 31·a+b is 31 for both; getting b=0
			// back shows the second map got its own answer.
			map.put("a", 0);
			map.put("b", 31);
			TransHelper.invokeServiceWithWebResource(server.getBase(), "shop", "list", map, 60);
			map.put("a", 1);
			map.put("b", 0);
			assertEquals(0, TransHelper.invokeServiceWithWebResource(server.getBase(), "shop", "list", map, 60).get("b"));

			map.remove("cacheable");
			FennenexException e = assertThrows(FennenexException.class,
					() -> TransHelper.invokeServiceWithWebResource(server.getBase(), "shop", "list", map, 60));
			assertTrue(e.getMessage().contains("不支持结果缓存"));
		} finally {
			server.stop();
			XMemcachedFactory.getClient().shutdown();
			memcached.destroy();
			memcached.waitFor();
		}
	}
}
