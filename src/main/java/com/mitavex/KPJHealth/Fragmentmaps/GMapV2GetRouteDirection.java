package com.mitavex.KPJHealth.Fragmentmaps;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.mitavex.KPJHealth.HttpRequest.MyHTTPRequest;
import com.mitavex.KPJHealth.R;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Asks the directions service for a route and reads the route's points from its XML answer. */
public class GMapV2GetRouteDirection {
	/** The route from start to end, or null when the service gave no answer. */
	public Document getDocument(LatLng start, LatLng end, String mode) throws ConnectTimeoutException {
		String url = directionsUrl() + "?origin=" + start.latitude + "," + start.longitude
				+ "&destination=" + end.latitude + "," + end.longitude + "&sensor=false&units=metric&mode=" + mode;
		InputStream in = new MyHTTPRequest().post(url, new ArrayList<NameValuePair>());
		if (in == null)
			return null;
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The route's points in order: each step's start, its polyline, its end. */
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> listGeopoints = new ArrayList<LatLng>();
		if (doc == null)
			return listGeopoints;
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			listGeopoints.add(location(step, "start_location"));
			Element polyline = (Element) step.getElementsByTagName("polyline").item(0);
			listGeopoints.addAll(decodePoly(text(polyline, "points")));
			listGeopoints.add(location(step, "end_location"));
		}
		return listGeopoints;
	}

	private LatLng location(Element step, String name) {
		Element location = (Element) step.getElementsByTagName(name).item(0);
		return new LatLng(Double.parseDouble(text(location, "lat")), Double.parseDouble(text(location, "lng")));
	}

	private String text(Element parent, String name) {
		return parent.getElementsByTagName(name).item(0).getTextContent().trim();
	}

	/** Decodes an encoded polyline (five-bit chunks, offset 63, 1e5 degrees). */
	private ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}

	/** The directions service named by the app's resources (the callers make this class without a Context). */
	private String directionsUrl() {
		try {
			Context context = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			return context.getString(R.string.directions_url);
		} catch (Exception e) {
			throw new IllegalStateException("no application to read the directions URL from", e);
		}
	}
}
