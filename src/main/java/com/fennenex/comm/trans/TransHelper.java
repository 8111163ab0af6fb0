/*
 * Frames a Java-serialization protocol in which every message starts with the UTF marker "TData".
 * Responses then carry an int status: 0 followed by a result map, or 1 followed by an error text.
 * Requests carry only the map. Services read requests through a class filter and answer with
 * buildRespResult or buildRespError. Callers use invokeServiceWithWebResource, which sends
 * buildClientReq bytes by PUT and decodes the answer with fetchClientReceivedData, optionally
 * caching the result in memcached.
 */
package com.fennenex.comm.trans;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.fennenex.comm.util.XMemcachedFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.UUID;

public class TransHelper {
	/**
	 * Accepts classes from the java.lang, java.util, java.math and java.time packages only; the
	 * trailing !* rejects everything else.
	 */
	private static final ObjectInputFilter requestFilter = ObjectInputFilter.Config
			.createFilter("java.lang.*;java.util.*;java.math.*;java.time.*;!*");

	public static HashMap<String, Object> fetchServerReceivedData(InputStream is) throws IOException,
			ClassNotFoundException {

		ObjectInputStream ois = new ObjectInputStream(is);
		// The filter has to be set before the first readObject call, which is why it comes right
		// after construction.
		ois.setObjectInputFilter(requestFilter);

		String flag = ois.readUTF();

		if (!"TData".equals(flag)) {
			throw new FennenexException("未知数据格式");
		}

		// The cast checks only that the object is a HashMap, not the types of its keys and values.
		return (HashMap<String, Object>) ois.readObject();
	}

	/**
	 * Builds a status-1 frame. A null message becomes a generic error text, and an IOException
	 * yields an empty array instead of an exception.
	 */
	public static byte[] buildRespError(String error) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);

			oos.writeUTF("TData");

			oos.writeInt(1);
			if (error != null) {
				oos.writeUTF(error);
			} else {
				oos.writeUTF("未知错误");
			}

			oos.flush();

			return baos.toByteArray();
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/**
	 * Shared empty map that is written when a caller passes null, so the receiver still decodes a
	 * map.
	 */
	private static HashMap<String, Object> emptyMap = new HashMap<String, Object>();

	/**
	 * Sets cacheable=true on the caller's own map only when requested; the caching invoke overload
	 * requires this flag before it stores a result.
	 */
	public static byte[] buildRespResult(HashMap<String, Object> map, boolean cacheable) throws IOException {
		if (cacheable) {
			map.put("cacheable", cacheable);
		}

		return buildRespResult(map);
	}

	public static byte[] buildRespResult(HashMap<String, Object> map) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		ObjectOutputStream oos = new ObjectOutputStream(baos);

		oos.writeUTF("TData");
		oos.writeInt(0);
		if (map != null) {
			oos.writeObject(map);
		} else {
			oos.writeObject(emptyMap);
		}

		oos.flush();

		return baos.toByteArray();
	}

	/**
	 * Unlike responses, request frames carry no status int.
	 */
	public static byte[] buildClientReq(HashMap<String, Object> map) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		ObjectOutputStream oos = new ObjectOutputStream(baos);

		oos.writeUTF("TData");
		if (map != null) {
			oos.writeObject(map);
		} else {
			oos.writeObject(emptyMap);
		}
		oos.flush();

		return baos.toByteArray();
	}

	public static HashMap<String, Object> fetchClientReceivedData(InputStream is) throws IOException,
			ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(is);

		String flag = ois.readUTF();

		if (!"TData".equals(flag)) {
			throw new FennenexException("未知数据格式");
		}

		// A non-zero status means the next field is an error text, which is rethrown as
		// FennenexException.
		int status = ois.readInt();

		if (status == 0) {
			return (HashMap<String, Object>) ois.readObject();
		} else {
			throw new FennenexException(ois.readUTF());
		}
	}

	private static Client client = null;

	public static HashMap<String, Object> invokeServiceWithWebResource(String serviceInterface, String app,
			String method, HashMap<String, Object> map) throws FennenexException, Exception {
		// The client is created lazily and then shared by both invoke overloads.
		if (client == null) {
			client = Client.create();
		}

		// No slash is inserted before "services/", so base "svc/", app "a" and method "m" give
		// "svc/services/a/m".
		String url = serviceInterface + "services/" + app + "/" + method;

		WebResource res = client.resource(url);

		// The response stream is closed even if decoding throws.
		InputStream is = res.put(InputStream.class, TransHelper.buildClientReq(map));

		try {
			return TransHelper.fetchClientReceivedData(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Behaves like the overload above, but when cacheSeconds > 0 it first looks the result up in
	 * memcached. On a miss it fetches the result and stores it for cacheSeconds; the service must
	 * mark the result cacheable or the call fails.
	 */
	@SuppressWarnings({ "unchecked" })
	public static HashMap<String, Object> invokeServiceWithWebResource(String serviceInterface, String app,
			String method, HashMap<String, Object> map, int cacheSeconds) throws FennenexException, Exception {
		if (client == null) {
			client = Client.create();
		}

		String url = serviceInterface + "services/" + app + "/" + method;

		String key = null;

		HashMap<String, Object> ret = null;
		if (cacheSeconds > 0) {
			// Sorting the keys makes the cache key independent of the map's insertion order.
			TreeSet<String> keySet = new TreeSet<String>();
			keySet.addAll(map.keySet());

			String[] mapkeys = new String[keySet.size()];
			Object[] mapvalues = new Object[mapkeys.length];

			int i = 0;
			// Null values are skipped, so a parameter set to null gives the same key as an absent
			// one; i counts the kept entries.
			for (String keyStr : keySet) {
				Object v = map.get(keyStr);
				if (v != null) {
					mapkeys[i] = keyStr;
					mapvalues[i] = v;

					i++;
				}
			}

			// Arrays are trimmed only when some values were null, so keys a, b, c with b null
			// become [a, c].
			if (i > 0 && i < mapkeys.length) {
				mapkeys = Arrays.copyOf(mapkeys, i);
				mapvalues = Arrays.copyOf(mapvalues, i);
			}

			if (i == 0) {
				key = app + "/" + method + "/";
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(new Object[] { mapkeys, mapvalues });
				oos.flush();
				// The serialized key and value arrays are hashed into a name-based UUID, giving
				// keys of the form app/method/uuid.
				key = app + "/" + method + "/" + UUID.nameUUIDFromBytes(baos.toByteArray());
			}

			ret = XMemcachedFactory.getClient().get(key, 3000);
		}

		// A null from the cache lookup, or caching being off, leads to the remote call.
		if (ret == null) {
			WebResource res = client.resource(url);

			InputStream is = res.put(InputStream.class, TransHelper.buildClientReq(map));

			try {
				ret = TransHelper.fetchClientReceivedData(is);
			} finally {
				is.close();
			}

			if (cacheSeconds > 0) {
				Boolean cacheable = (Boolean) ret.get("cacheable");
				// Without cacheable=true, the call deletes any stored entry and fails even though
				// the service itself succeeded.
				if (cacheable == null || !cacheable) {
					XMemcachedFactory.getClient().deleteWithNoReply(key);
					throw new FennenexException(String.format("接口'%s'不支持结果缓存", url));
				}

				XMemcachedFactory.getClient().set(key, cacheSeconds, ret, 3000);
			}
		}

		return ret;
	}
}
