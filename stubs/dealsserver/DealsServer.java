// Stand-in for the deals server and the geo-IP service, which can't be had here. It serves, on
// 127.0.0.1, from a folder of data:
//   /getdeals  the deals zip: DealData<deviceId>.txt (the folder's deals.json as "Deals", today as
//              "LastDate", and "EmailId", the last address that device redeemed with) and
//              hh_images/<image> for each deal whose image the folder's hh_images holds;
//   /redeem    prints and keeps each redemption it is told of;
//   /geoip     the geo-IP fields of the asking address, from the folder's geoip.tsv (a header of
//              field names, then a row an address).
// Run: java stubs/dealsserver/DealsServer.java PORT FOLDER
package dealsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DealsServer {
	private static final Pattern DEAL_IMAGE = Pattern.compile("\"dealImage\"\\s*:\\s*\"([^\"]+)\"");
	private final HttpServer server;
	private final File data;
	private final Map<String, String> emails = Collections.synchronizedMap(new HashMap<String, String>());
	public final BlockingQueue<Map<String, String>> redemptions = new LinkedBlockingQueue<Map<String, String>>();
	public volatile Map<String, String> lastDealsRequest;

	public DealsServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/getdeals", this::deals);
		server.createContext("/redeem", this::redeem);
		server.createContext("/geoip", this::geoIp);
		server.start();
	}

	public String address(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8"));
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private void deals(HttpExchange exchange) throws IOException {
		Map<String, String> request = query(exchange);
		lastDealsRequest = request;
		System.out.println("deals request: " + request);
		String deviceId = request.get("deviceId");
		String list = new String(Files.readAllBytes(new File(data, "deals.json").toPath()), StandardCharsets.UTF_8);
		String dealData = "{\"Deals\":" + list + ",\"LastDate\":" + quote(LocalDate.now().toString())
				+ (emails.containsKey(deviceId) ? ",\"EmailId\":" + quote(emails.get(deviceId)) : "") + "}";
		ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(zipBytes);
		zip.putNextEntry(new ZipEntry("DealData" + deviceId + ".txt"));
		zip.write(dealData.getBytes(StandardCharsets.UTF_8));
		Matcher image = DEAL_IMAGE.matcher(list);
		while (image.find()) {
			File file = new File(data, "hh_images/" + image.group(1));
			if (file.isFile()) {
				zip.putNextEntry(new ZipEntry("hh_images/" + image.group(1)));
				zip.write(Files.readAllBytes(file.toPath()));
			}
		}
		zip.close();
		answer(exchange, 200, zipBytes.toByteArray());
	}

	private void redeem(HttpExchange exchange) throws IOException {
		Map<String, String> redemption = query(exchange);
		System.out.println("redemption: " + redemption);
		emails.put(redemption.get("deviceId"), redemption.get("email"));
		redemptions.add(redemption);
		answer(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
	}

	private void geoIp(HttpExchange exchange) throws IOException {
		String client = exchange.getRemoteAddress().getAddress().getHostAddress();
		List<String> table = Files.readAllLines(new File(data, "geoip.tsv").toPath(), StandardCharsets.UTF_8);
		String[] names = table.get(0).split("\t");
		for (String row : table.subList(1, table.size())) {
			String[] values = row.split("\t");
			if (values[0].equals(client)) {
				StringBuilder json = new StringBuilder();
				for (int i = 0; i < names.length; i++) {
					json.append(i == 0 ? "{" : ",").append(quote(names[i])).append(':').append(quote(values[i]));
				}
				answer(exchange, 200, json.append('}').toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		answer(exchange, 404, new byte[0]);
	}

	public static void main(String[] args) throws IOException {
		DealsServer server = new DealsServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("deals server stand-in: -Dvelsalor.dealsUrl=" + server.address("/getdeals")
				+ " -Dvelsalor.redeemUrl=" + server.address("/redeem") + " -Dvelsalor.geoIpUrl=" + server.address("/geoip"));
	}
}
