package newsbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the news backend that MainActivity.link points at, which can't be had here: a small
 * HTTP server on 127.0.0.1 that answers the app's calls under /allnews/. Categories, channels and
 * feeds come from data/news.txt beside this folder, logos and media images from data/logos and
 * data/media; the uid of each device, the push tokens and the subscriptions are kept in memory for
 * as long as it runs.
 */
public class NewsBackend {
	static final int PAGE_SIZE = 10;
	private static final DateTimeFormatter WHEN = DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm:ss a", Locale.US);

	private final HttpServer server;
	private final File dataDir;
	private final Map<String, String> categories = new LinkedHashMap<String, String>();
	/** id, category id, name, logo */
	private final List<String[]> channels = new ArrayList<String[]>();
	/** id, channel id, date, time, text, link, media; newest first */
	private final List<String[]> feeds = new ArrayList<String[]>();
	private final Map<String, String> uidByDevice = new HashMap<String, String>();
	private final Map<String, String> tokenByUid = new HashMap<String, String>();
	/** uid to its channels (in the order followed) and their push state, "1" or "0" */
	private final Map<String, Map<String, String>> subscriptions = new HashMap<String, Map<String, String>>();

	private NewsBackend(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		for (String line : Files.readAllLines(new File(dataDir, "news.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f[0].equals("category")) {
				categories.put(f[1], f[2]);
			} else if (f[0].equals("channel")) {
				channels.add(new String[] {f[1], f[2], f[3], f[4]});
			} else if (f[0].equals("feed")) {
				feeds.add(new String[] {f[1], f[2], f[3], f[4], f[5], f[6], f[7]});
			}
		}
		feeds.sort(Comparator.comparing((String[] f) -> LocalDateTime.parse(f[2] + " " + f[3], WHEN)).reversed());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/allnews/", this::handle);
		server.start();
	}

	/** Starts the backend on the given port (0: a free one), serving the data in dataDir. */
	public static NewsBackend start(int port, File dataDir) throws IOException {
		return new NewsBackend(port, dataDir);
	}

	/** The address that MainActivity.link takes to reach this backend. */
	public String link() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/allnews/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The uid of a device: a new one at its first registration, the same one after that. */
	public synchronized String uidFor(String uniqueid) {
		return uidByDevice.computeIfAbsent(uniqueid, k -> String.valueOf(uidByDevice.size() + 1));
	}

	public synchronized Set<String> subscriptionsOf(String uid) {
		return new LinkedHashSet<String>(subscriptions.getOrDefault(uid, Map.of()).keySet());
	}

	public synchronized String tokenOf(String uid) {
		return tokenByUid.get(uid);
	}

	/** Adds the channel to the uid's subscriptions with push on; false for an unknown channel or uid. */
	public synchronized boolean subscribe(String uid, String channel) {
		if (channel(channel) == null || !uidByDevice.containsValue(uid)) {
			return false;
		}
		subscriptions.computeIfAbsent(uid, k -> new LinkedHashMap<String, String>()).put(channel, "1");
		return true;
	}

	private String[] channel(String id) {
		for (String[] c : channels) {
			if (c[0].equals(id)) {
				return c;
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String call = ex.getRequestURI().getPath().substring("/allnews/".length());
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			Map<String, String> post = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			synchronized (this) {
				switch (call) {
					case "register.php":
						String uniqueid = post.getOrDefault("uniqueid", "");
						if (uniqueid.isEmpty()) {
							send(ex, 400, "text/plain", new byte[0]);
						} else {
							send(ex, 200, "text/plain", uidFor(uniqueid).getBytes(StandardCharsets.UTF_8));
						}
						return;
					case "registertoken.php":
						String uid = post.getOrDefault("uid", "");
						if (!uidByDevice.containsValue(uid) || post.getOrDefault("token", "").isEmpty()) {
							send(ex, 400, "text/plain", new byte[0]);
							return;
						}
						tokenByUid.put(uid, post.get("token"));
						send(ex, 200, "text/plain", new byte[0]);
						return;
					case "subscribe.php":
						boolean done = subscribe(post.getOrDefault("uid", ""), post.getOrDefault("channel", ""));
						send(ex, done ? 200 : 400, "text/plain", new byte[0]);
						return;
					case "getcategories.php":
						StringBuilder xml = new StringBuilder("<categories>");
						for (Map.Entry<String, String> c : categories.entrySet()) {
							xml.append("<category>").append(element("id", c.getKey())).append(element("name", c.getValue())).append("</category>");
						}
						sendXml(ex, xml.append("</categories>"));
						return;
					case "getchannels.php":
						List<String[]> inCategory = new ArrayList<String[]>();
						for (String[] c : channels) {
							if (c[1].equals(query.get("id"))) {
								inCategory.add(c);
							}
						}
						sendXml(ex, channelsXml(inCategory, Map.of()));
						return;
					case "getsubchannels.php":
						Map<String, String> followed = subscriptions.getOrDefault(query.get("id"), Map.of());
						List<String[]> mine = new ArrayList<String[]>();
						for (String id : followed.keySet()) {
							mine.add(channel(id));
						}
						sendXml(ex, channelsXml(mine, followed));
						return;
					case "getsubfeeds.php":
						sendXml(ex, feedsXml(ex, query, subscriptions.getOrDefault(query.get("id"), Map.of()).keySet()));
						return;
					case "getfeeds.php":
						sendXml(ex, feedsXml(ex, query, null));
						return;
					default:
						sendImage(ex, call);
				}
			}
		} finally {
			ex.close();
		}
	}

	private StringBuilder channelsXml(List<String[]> list, Map<String, String> push) {
		StringBuilder xml = new StringBuilder("<channels>");
		for (String[] c : list) {
			xml.append("<channel>").append(element("id", c[0])).append(element("name", c[2]))
				.append(element("source_image", "logos/" + c[3] + ".png"))
				.append(element("push", push.getOrDefault(c[0], ""))).append("</channel>");
		}
		return xml.append("</channels>");
	}

	/** One page of the feeds, newest first, of the given channels (null: all channels). */
	private StringBuilder feedsXml(HttpExchange ex, Map<String, String> query, Set<String> ofChannels) {
		int page = Integer.parseInt(query.getOrDefault("page", "0"));
		String mediaBase = "http://" + ex.getRequestHeaders().getFirst("Host") + "/allnews/media/";
		StringBuilder xml = new StringBuilder("<feeds>");
		int index = 0;
		for (String[] f : feeds) {
			if (ofChannels != null && !ofChannels.contains(f[1])) {
				continue;
			}
			if (index++ / PAGE_SIZE != page) {
				continue;
			}
			String[] c = channel(f[1]);
			xml.append("<feed>").append(element("id", f[0])).append(element("time", f[3])).append(element("date", f[2]))
				.append(element("tweetid", f[0])).append(element("source", c[0])).append(element("source_name", c[2]))
				.append(element("source_image", "logos/" + c[3] + ".png")).append(element("text", f[4]))
				.append(element("link", f[5])).append(element("media", f[6].isEmpty() ? "" : mediaBase + f[6] + ".png"))
				.append("</feed>");
		}
		return xml.append("</feeds>");
	}

	private void sendImage(HttpExchange ex, String call) throws IOException {
		String[] parts = call.split("/");
		File image = parts.length == 2 && (parts[0].equals("logos") || parts[0].equals("media")) && parts[1].matches("[a-z0-9_]+\\.png")
			? new File(new File(dataDir, parts[0]), parts[1]) : null;
		if (image == null || !image.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		send(ex, 200, "image/png", Files.readAllBytes(image.toPath()));
	}

	private static String element(String name, String value) {
		String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> values = new HashMap<String, String>();
		if (encoded == null || encoded.isEmpty()) {
			return values;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return values;
	}

	private static void sendXml(HttpExchange ex, StringBuilder xml) throws IOException {
		send(ex, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
