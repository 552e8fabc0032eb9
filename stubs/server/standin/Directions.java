/*
 * Stand-in for the directions service: a route between two points, computed here, in the
 * XML of the Directions API that the app reads (steps with start, end and an encoded polyline).
 * The route goes east or west along the origin's latitude, then north or south to the destination.
 */
package standin;

final class Directions {
	private static final int POINTS_PER_STEP = 5;

	private Directions() {
	}

	static String route(String origin, String destination, String mode) {
		double[] from = point(origin), to = point(destination);
		// Only "lat,lng" text is read; the Directions API also takes addresses, which here give
		// INVALID_REQUEST.
		if (from == null || to == null)
			return "<DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>";
		// Times come from a fixed speed per mode, not from roads and traffic as in the Directions
		// API.
		double kmPerHour = "walking".equals(mode) ? 5 : "bicycling".equals(mode) ? 15 : 50;
		double[] corner = {from[0], to[1]};
		StringBuilder xml = new StringBuilder("<DirectionsResponse><status>OK</status><route><leg>");
		double total = step(xml, from, corner, kmPerHour, to[1] >= from[1] ? "east" : "west")
				+ step(xml, corner, to, kmPerHour, to[0] >= from[0] ? "north" : "south");
		xml.append(distance(total, kmPerHour)).append("</leg></route></DirectionsResponse>");
		return xml.toString();
	}

	private static double step(StringBuilder xml, double[] a, double[] b, double kmPerHour, String heading) {
		double km = kilometres(a, b);
		StringBuilder points = new StringBuilder();
		long[] last = {0, 0};
		for (int i = 0; i <= POINTS_PER_STEP; i++) {
			double t = (double) i / POINTS_PER_STEP;
			encode(points, a[0] + (b[0] - a[0]) * t, last, 0);
			encode(points, a[1] + (b[1] - a[1]) * t, last, 1);
		}
		// Each step says DRIVING whatever mode was asked, unlike the Directions API, which names
		// the mode it used.
		xml.append("<step><travel_mode>DRIVING</travel_mode>").append(location("start_location", a))
				.append(location("end_location", b)).append("<polyline><points>").append(points.toString().replace("&", "&amp;").replace("<", "&lt;"))
				.append("</points></polyline>").append(distance(km, kmPerHour))
				.append("<html_instructions>Head ").append(heading).append("</html_instructions></step>");
		return km;
	}

	private static String location(String name, double[] p) {
		return "<" + name + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + name + ">";
	}

	private static String distance(double km, double kmPerHour) {
		long seconds = Math.round(km / kmPerHour * 3600);
		return "<duration><value>" + seconds + "</value><text>" + (seconds / 60) + " mins</text></duration>"
				+ "<distance><value>" + Math.round(km * 1000) + "</value><text>" + String.format("%.1f km", km) + "</text></distance>";
	}

	/** Appends one coordinate of an encoded polyline: the change from the last, in five-bit chunks. */
	private static void encode(StringBuilder out, double degrees, long[] last, int which) {
		long value = Math.round(degrees * 1e5);
		long delta = value - last[which];
		last[which] = value;
		delta = delta < 0 ? ~(delta << 1) : delta << 1;
		while (delta >= 0x20) {
			out.append((char) ((0x20 | (delta & 0x1f)) + 63));
			delta >>= 5;
		}
		out.append((char) (delta + 63));
	}

	private static double kilometres(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	private static double[] point(String latLng) {
		try {
			String[] parts = latLng.split(",");
			return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
		} catch (RuntimeException e) {
			return null;
		}
	}
}
