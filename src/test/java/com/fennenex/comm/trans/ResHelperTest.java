/*
 * Checks ResHelper's file URLs and a put, get and delete round trip against a StandInServer.
 */
package com.fennenex.comm.trans;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

public class ResHelperTest {

	@Test
	public void putsGetsAndDeletesFiles() throws Exception {
		StandInServer server = new StandInServer(0);
		try {
			String base = server.getBase();
			// The trailing slash is cut from the base, yet getAppFileUrl still builds base +
			// "files/7/appfiles/demo.app".
			String url = ResHelper.getAppFileUrl(base.substring(0, base.length() - 1), 7L, "demo");
			assertEquals(base + "files/7/appfiles/demo.app", url);

			byte[] data = { 0, 1, 2, (byte) 255 };
			ResHelper.putFle(url, data);
			File tmp = new File(System.getProperty("java.io.tmpdir"));
			// Counting the temp directory's entries before and after getFile checks that no
			// downloaded copy stays there.
			int before = tmp.list().length;
			assertArrayEquals(data, ResHelper.getFile(url));
			assertEquals(before, tmp.list().length, "the downloaded copy is left behind");
			ResHelper.deleteFile(url);
			assertThrows(Exception.class, () -> ResHelper.getFile(url));
		} finally {
			server.stop();
		}
	}
}
