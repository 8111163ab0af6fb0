/*
 * Runs the library end to end. It parses a small XML element and measures the distance from its
 * position to a second one. It then stores a file and reads it back, and calls a service; each
 * network step goes to the server at the given base URL.
 */
import java.util.HashMap;

import com.fennenex.comm.trans.GDistanceUtil;
import com.fennenex.comm.trans.GLatLng;
import com.fennenex.comm.trans.ResHelper;
import com.fennenex.comm.trans.TransHelper;
import com.fennenex.comm.util.FastXMLElement;

/**
 * Uses the library against the stand-in server in stubs/, whose base URL is
 * the first argument (http://127.0.0.1:8080/ when none is given).
 */
public class Example {
	public static void main(String[] args) throws Exception {
		String base = args.length > 0 ? args[0] : "http://127.0.0.1:8080/";

		FastXMLElement city = new FastXMLElement("<city name=\"Hangzhou\"><pos>30.27,120.15</pos></city>");
		// The first child is the pos element, so its content "30.27,120.15" is the text that
		// GLatLng parses.
		String pos = city.getChildren().get(0).getContent();
		System.out.println("XML: " + city.getAttribute("name") + " at " + pos);

		long metres = GDistanceUtil.getDistance(new GLatLng(pos), new GLatLng("31.23,121.47"));
		System.out.println("Hangzhou to Shanghai: " + metres + " m");

		String url = ResHelper.getAppFileUrl(base, 42L, "demo");
		ResHelper.putFle(url, "hello".getBytes("UTF-8"));
		System.out.println("file " + url + ": " + new String(ResHelper.getFile(url), "UTF-8"));

		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("sid", "42");
		req.put("city", "Hangzhou");
		System.out.println("service answered: " + TransHelper.invokeServiceWithWebResource(base, "weather", "today", req));
	}
}
