/*
 * Replaces the HTTP servers the app names by host (stubs/hosts maps them to 127.0.0.1):
 * config.market-vendor.example and settings.primary/backup.example (market and trade server lists,
 * server time, broker list and icons, client services, banner), api.timezonedb.com (server time),
 * ip.taobao.com and data.example (country of the caller's address; data.example's anonymous login only
 * for the organisations of "anonymousOrgs"), quotes.example (HGT table) and
 * stockinfo.example (money flow / broker / ADR pages, news pages, company notices and PDFs).
 * Every reply is computed from stubs/http/data.json.
 */
package com.fennoto.stub.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public final class HttpStubServer implements HttpHandler
{
	private static HttpServer server;
	private final JsonObject data;

	private HttpStubServer(JsonObject data)
	{
		this.data = data;
	}

	/** Starts the server on 127.0.0.1:port once per JVM; closing stops it. */
	public static synchronized Closeable start(int port) throws IOException
	{
		if (server == null)
		{
			JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/http/data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			server.createContext("/", new HttpStubServer(data));
			server.start();
		}
		return HttpStubServer::stop;
	}

	static synchronized void stop()
	{
		if (server != null)
		{
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws IOException
	{
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		String country = country(ex.getRemoteAddress().getAddress().getHostAddress());
		byte[] body = null;
		String type = "text/html";
		if (path.endsWith("mobileServers.xml"))
		{
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><servers>");
			for (JsonElement e : data.getAsJsonArray("marketServers"))
			{
				JsonObject s = e.getAsJsonObject();
				sb.append("<server><key>").append(s(s, "key")).append("</key><ip>").append(s(s, "ip")).append("</ip><port>").append(s(s, "port"))
						.append("</port><realtime>").append(s(s, "realtime")).append("</realtime><operator>").append(s(s, "operator"))
						.append("</operator><name><chs>").append(s(s, "chs")).append("</chs><cht>").append(s(s, "cht")).append("</cht></name></server>");
			}
			body = sb.append("</servers>").toString().getBytes(StandardCharsets.UTF_8);
			type = "text/xml";
		}
		else if (path.endsWith("tradeservers.txt") || path.endsWith("tradeservers_uat.txt"))
		{
			// One section per server for each reader: "cms_server_N" (MarketConfig, InitInfo) and
			// "cms_hk_server_N" (LoginActivity), CRLF-separated key="value" lines, in GBK.
			StringBuilder sb = new StringBuilder();
			for (String marker : new String[] { "cms_server_", "cms_hk_server_" })
			{
				int n = 1;
				for (JsonElement e : data.getAsJsonArray("tradeServers"))
				{
					JsonObject s = e.getAsJsonObject();
					sb.append('[').append(marker).append(n++).append("]\r\nkey=\"").append(s(s, "key")).append("\"\r\nservername=\"").append(s(s, "name"))
							.append("\"\r\nserverip=\"").append(s(s, "ip")).append("\"\r\nserverport=\"").append(s(s, "port")).append("\"\r\n");
				}
			}
			body = sb.toString().getBytes("GBK");
			type = "text/plain";
		}
		else if (path.endsWith("Api_est_time.aspx") || "api.timezonedb.com".equals(host))
		{
			// New York wall-clock time given as epoch seconds, as timezonedb does.
			long now = System.currentTimeMillis();
			// Any key or zone in the query is ignored, and the zone always comes from nyZone in
			// the data file. The TimeZoneDB service needs an API key and also returns fields such
			// as zoneName and gmtOffset, but this reply holds only status and timestamp.
			long local = (now + TimeZone.getTimeZone(data.get("nyZone").getAsString()).getOffset(now)) / 1000;
			body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><status>OK</status><timestamp>" + local + "</timestamp></result>").getBytes(StandardCharsets.UTF_8);
			type = "text/xml";
		}
		else if (path.endsWith("brokers.xml"))
		{
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><brokers version=\"1\">");
			for (JsonElement e : data.getAsJsonArray("brokers"))
			{
				JsonObject b = e.getAsJsonObject();
				sb.append("<broker><key>").append(s(b, "key")).append("</key><chs>").append(s(b, "chs")).append("</chs><cht>").append(s(b, "cht")).append("</cht></broker>");
			}
			body = sb.append("</brokers>").toString().getBytes(StandardCharsets.UTF_8);
			type = "text/xml";
		}
		else if (path.contains("/brokericons/") && path.endsWith(".png"))
		{
			String key = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
			for (JsonElement e : data.getAsJsonArray("brokers"))
			{
				if (s(e.getAsJsonObject(), "key").equalsIgnoreCase(key))
				{
					body = icon(Color.decode(s(e.getAsJsonObject(), "color")));
					type = "image/png";
				}
			}
		}
		else if (path.endsWith("mobileServices.json"))
		{
			body = data.getAsJsonArray("services").toString().getBytes(StandardCharsets.UTF_8);
			type = "application/json";
		}
		else if (path.endsWith("getIpInfo.php"))
		{
			// The ip.taobao.com service also returns region, city and ISP fields. This reply holds
			// only the country_id, picked by the longest address prefix in the data file, and the
			// caller's address.
			body = ("{\"code\":0,\"data\":{\"country_id\":\"" + country + "\",\"ip\":\"" + ex.getRemoteAddress().getAddress().getHostAddress() + "\"}}").getBytes(StandardCharsets.UTF_8);
			type = "application/json";
		}
		else if (path.endsWith("anonymous-login"))
		{
			// the caller's country for an organisation of "anonymousOrgs"; any other gets status 0 and no data
			String org = param(query, "org");
			boolean known = org != null && data.getAsJsonArray("anonymousOrgs").contains(new JsonPrimitive(org));
			body = (known ? "{\"status\":1,\"data\":{\"PkgData\":{\"country_id\":\"" + country + "\"}}}" : "{\"status\":0,\"message\":\"unknown org\"}").getBytes(StandardCharsets.UTF_8);
			type = "application/json";
		}
		else if (path.endsWith("hgttable"))
		{
			JsonObject reply = new JsonObject();
			reply.addProperty("status", 1);
			reply.addProperty("message", "ok");
			reply.add("data", data.get("hgt"));
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
			type = "application/json";
		}
		else if (data.getAsJsonObject("pdfs").has(path))
		{
			body = pdf(data.getAsJsonObject("pdfs").get(path).getAsString() + (query.isEmpty() ? "" : " (" + query + ")"));
			type = "application/pdf";
		}
		else if (path.startsWith("/Mobile/") && !data.getAsJsonObject("pages").has(path))
		{
			body = html(stockPage(path.substring(8), param(query, "q")));
		}
		else if (data.getAsJsonObject("pages").has(path))
		{
			JsonObject p = data.getAsJsonObject("pages").getAsJsonObject(path);
			String link = p.has("link") ? "<p><a href=\"" + s(p, "link") + "\">" + s(p, "linkText") + "</a></p>" : "";
			body = html("<h3>" + s(p, "title") + "</h3><p>" + s(p, "text") + "</p>" + link);
		}
		if (body == null)
		{
			body = html("Not found: " + path);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(404, body.length);
		}
		else
		{
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
		}
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The country of an address: the entry of "countries" with the longest matching prefix. */
	private String country(String address)
	{
		String best = "";
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("countries").entrySet())
		{
			if (address.startsWith(e.getKey()) && e.getKey().length() >= best.length())
			{
				best = e.getKey();
			}
		}
		return data.getAsJsonObject("countries").get(best).getAsString();
	}

	/** MoneyFlow / TopMoney / TonBroker / Adr pages of stockinfo.example for stock code q (no market letter). */
	private String stockPage(String page, String q)
	{
		StringBuilder sb = new StringBuilder();
		if ("TopMoney.aspx".equals(page))
		{
			sb.append("<h3>Industry money flow</h3><table>");
			for (JsonElement e : data.getAsJsonArray("industries"))
			{
				JsonObject i = e.getAsJsonObject();
				sb.append("<tr><td>").append(s(i, "name")).append("</td><td>").append(i.get("inflow").getAsLong() - i.get("outflow").getAsLong()).append("</td></tr>");
			}
			return sb.append("</table>").toString();
		}
		JsonObject stock = null;
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("stockinfo").entrySet())
		{
			if (e.getKey().substring(1).replaceFirst("^0+", "").equals(q == null ? "" : q.replaceFirst("^0+", "")))
			{
				stock = e.getValue().getAsJsonObject();
			}
		}
		if (stock == null)
		{
			return "No data for " + q;
		}
		if ("MoneyFlow.aspx".equals(page))
		{
			long in = stock.get("inflow").getAsLong(), out = stock.get("outflow").getAsLong();
			return "<h3>" + q + " money flow</h3><p>In: " + in + "</p><p>Out: " + out + "</p><p>Net: " + (in - out) + "</p>";
		}
		if ("TonBroker.aspx".equals(page))
		{
			sb.append("<h3>").append(q).append(" broker ranking</h3><ol>");
			for (JsonElement e : stock.getAsJsonArray("brokers"))
			{
				sb.append("<li>").append(e.getAsString()).append("</li>");
			}
			return sb.append("</ol>").toString();
		}
		// Adr.aspx: the ADR price per HK share.
		double perShare = stock.get("adrPrice").getAsDouble() / stock.get("ratio").getAsDouble();
		return "<h3>" + q + " ADR " + s(stock, "adr") + "</h3><p>ADR: " + s(stock, "adrPrice") + " USD</p><p>Per share: " + String.format("%.3f", perShare) + " USD</p>";
	}

	private static String param(String query, String name)
	{
		for (String kv : query.split("&"))
		{
			if (kv.startsWith(name + "="))
			{
				return kv.substring(name.length() + 1);
			}
		}
		return null;
	}

	private static String s(JsonObject o, String key)
	{
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	private static byte[] html(String content)
	{
		return ("<html><head><meta charset=\"utf-8\"></head><body>" + content + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] icon(Color color) throws IOException
	{
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++)
		{
			for (int y = 0; y < 32; y++)
			{
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A one-page PDF showing text (ASCII) in Helvetica. */
	static byte[] pdf(String text)
	{
		String stream = "BT /F1 18 Tf 40 760 Td (" + text.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++)
		{
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
		{
			sb.append(String.format("%010d 00000 n \n", offset));
		}
		sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
