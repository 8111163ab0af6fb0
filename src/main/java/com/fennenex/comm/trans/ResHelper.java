/*
 * Moves files to and from a remote resource store over HTTP through one shared Jersey client,
 * treating a plain "ok" body as success for uploads and deletions. It also builds the URL of a
 * user's app file.
 */
package com.fennenex.comm.trans;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ResHelper {
	private static Client client = Client.create();

	public static byte[] getFile(String url) throws IOException {
		WebResource res = client.resource(url);
		// Jersey writes the body to a temporary file, which is read into memory and then deleted
		// even if reading fails.
		File file = res.get(File.class);

		try {
			return FileUtils.readFileToByteArray(file);
		} finally {
			file.delete();
		}
	}

	public static void putFle(String url, byte[] bytes) {
		WebResource res = client.resource(url);
		String ret = res.put(String.class, bytes);
		if (!"ok".equals(ret)) {
			throw new FennenexException("文件上传失败");
		}
	}

	public static void deleteFile(String url) {
		WebResource res = client.resource(url);
		String ret = res.delete(String.class);
		if (!"ok".equals(ret)) {
			throw new FennenexException("文件上传失败");
		}
	}

	public static String getAppFileUrl(String resBasePath, Long uid, String domain) {
		// The slash is added only when missing, so base "res", uid 7 and domain "a" give
		// "res/files/7/appfiles/a.app".
		if (!resBasePath.endsWith("/")) {
			resBasePath = resBasePath + "/";
		}

		return resBasePath + "files/" + uid + "/appfiles/" + domain + ".app";
	}
}
