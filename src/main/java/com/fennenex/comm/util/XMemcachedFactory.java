package com.fennenex.comm.util;

import java.io.IOException;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;

/**
 * Hands out the one memcached client, built on first use for the servers that
 * the system property "memcached.servers" names ("host:port host2:port2",
 * localhost:11211 when unset).
 */
public class XMemcachedFactory {
	private static MemcachedClient client = null;

	public static synchronized MemcachedClient getClient() throws IOException {
		if (client == null) {
			String servers = System.getProperty("memcached.servers", "localhost:11211");
			client = new XMemcachedClientBuilder(AddrUtil.getAddresses(servers)).build();
		}
		return client;
	}
}
