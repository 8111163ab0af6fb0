/*
 * Checks TransHelper's wire format by feeding each builder's bytes straight to the matching
 * reader. It then makes a full service call through a StandInServer, which reads the request, adds
 * app, method and uid, and answers or reports an error.
 */
package com.fennenex.comm.trans;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

public class TransHelperTest {

	private static ByteArrayInputStream in(byte[] data) {
		return new ByteArrayInputStream(data);
	}

	@Test
	public void wireFormat() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("sid", "5");
		map.put("n", 3);
		assertEquals(map, TransHelper.fetchServerReceivedData(in(TransHelper.buildClientReq(map))));
		// A null map is written so that the reader returns an empty map.
		assertTrue(TransHelper.fetchServerReceivedData(in(TransHelper.buildClientReq(null))).isEmpty());
		map.put("f", new File("a"));
		// A java.io.File value makes the server reader throw InvalidClassException, so it refuses
		// that class.
		assertThrows(InvalidClassException.class, () -> TransHelper.fetchServerReceivedData(in(TransHelper.buildClientReq(map))));
		map.remove("f");

		assertEquals(map, TransHelper.fetchClientReceivedData(in(TransHelper.buildRespResult(map, false))));
		assertTrue(TransHelper.fetchClientReceivedData(in(TransHelper.buildRespResult(null))).isEmpty());
		// With the cacheable flag set, the client sees cacheable=TRUE next to the original values.
		HashMap<String, Object> cached = TransHelper.fetchClientReceivedData(in(TransHelper.buildRespResult(map, true)));
		assertEquals(Boolean.TRUE, cached.get("cacheable"));
		assertEquals(3, cached.get("n"));
	}

	@Test
	public void errorsAndUnknownFormats() throws Exception {
		FennenexException e = assertThrows(FennenexException.class,
				() -> TransHelper.fetchClientReceivedData(in(TransHelper.buildRespError("boom"))));
		assertEquals("boom", e.getMessage());
		e = assertThrows(FennenexException.class,
				() -> TransHelper.fetchClientReceivedData(in(TransHelper.buildRespError(null))));
		// A null error message arrives as a fixed default message.
		assertEquals("未知错误", e.getMessage());

		// Writes a header with the tag "XData" followed by a zero int, a format that neither
		// reader accepts.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeUTF("XData");
		oos.writeInt(0);
		oos.flush();
		assertThrows(FennenexException.class, () -> TransHelper.fetchClientReceivedData(in(baos.toByteArray())));
		assertThrows(FennenexException.class, () -> TransHelper.fetchServerReceivedData(in(baos.toByteArray())));
	}

	@Test
	public void callsAService() throws Exception {
		StandInServer server = new StandInServer(0);
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("sid", "9");
			map.put("q", "x");
			HashMap<String, Object> ret = TransHelper.invokeServiceWithWebResource(server.getBase(), "shop", "find", map);
			assertEquals("x", ret.get("q"));
			// The server converts the string sid "9" into the long uid 9, and takes app and method
			// from the URL path.
			assertEquals(9L, ret.get("uid"));
			assertEquals("shop", ret.get("app"));
			assertEquals("find", ret.get("method"));

			map.remove("sid");
			// Without sid, the server's getUid throws and its message is sent back as an error
			// answer, which the client raises.
			FennenexException e = assertThrows(FennenexException.class,
					() -> TransHelper.invokeServiceWithWebResource(server.getBase(), "shop", "find", map));
			assertTrue(e.getMessage().contains("'sid'"));
		} finally {
			server.stop();
		}
	}
}
