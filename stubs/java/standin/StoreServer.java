/*
 * Stand-in for the store server and the update server of the WeFound app
 * (WeFoundEnvironment.mobileHost and updateHost), which cannot be had. It runs on 127.0.0.1 with
 * the JDK's own HTTP server and builds every answer from a folder of books (stubs/store: see
 * categories.info and books/<id>.info + books/<id>.txt) and from the request:
 *   /wepps/wf.do?wfaddr=u3     store home: "all books" and one entry per category (page feed)
 *                       u12    hot picks: books by downloads, then rating
 *                       u4     search: queryt=3 by author, else by title; skw = keyword
 *                       u8     comment list of book r, page pn of at most 20 (POST)
 *                       u7     post a comment to book r, body comment=<encoded text> (POST)
 *                       u9/u10 download report / access statistics, recorded
 *                       cat    a category's books (cid, empty = all; sort, pn), the links it sends
 *                       book   book detail (bid); toc: online catalogue; chap: a chapter (bid, n)
 *                       order  ownership check of a priced book (bid, msg = the typed code)
 *   /cover/<category>.png      plain cover      /book/<id>.txt   the book file
 *   /update/interface/ver_inp.do?clientVer=..   version answer (item list) from version.info
 *   /update/pkg/<file>.apk     the package of that version
 * Every answer carries Content-Length, as the app's HttpFetcher requires. Priced books carry their
 * price, ware id and order number DESede-encrypted (hex) and so does the download button of pages
 * with a detail block, in the format the app's pay/DesUtil decrypts.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StoreServer {
	/** Key of the feed cipher the app's pay/DesUtil shares with its server. */
	static final String FEED_KEY = "PLACEHOLDER_DESEDE_KEY24";
	static final int PAGE_SIZE = 20;
	/** Chapters of a priced book that can be read online before buying. */
	static final int FREE_CHAPTERS = 1;
	static final Pattern HEADING = Pattern.compile("^(第[一二三四五六七八九十百零〇0-9]+[章回节]|Chapter\\s+\\S+).*");

	static class Book {
		String id, title, author, category, summary;
		int rating, price, downloads;
		File file;
		List<String[]> chapters = new ArrayList<>(); // {title, body}
	}

	private final File dataDir;
	private final Map<String, String> categories = new LinkedHashMap<>();
	private final Map<String, Book> books = new LinkedHashMap<>();
	private final Map<String, List<String[]>> comments = new HashMap<>(); // {user, time, text}
	private final List<Map<String, String>> reports = new ArrayList<>();
	private final List<Map<String, String>> statistics = new ArrayList<>();
	private final Map<String, Set<String>> orders = new HashMap<>();
	private Map<String, String> lastOrderQuery;
	private int orderSeq;
	private HttpServer server;
	private ExecutorService pool;

	public StoreServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		categories.putAll(readInfo(new File(dataDir, "categories.info")));
		File[] infos = new File(dataDir, "books").listFiles((d, n) -> n.endsWith(".info"));
		if (infos == null)
			throw new IOException("no books folder in " + dataDir);
		Arrays.sort(infos);
		for (File info : infos) {
			Map<String, String> m = readInfo(info);
			Book b = new Book();
			b.id = info.getName().substring(0, info.getName().length() - 5);
			b.title = m.getOrDefault("title", b.id);
			b.author = m.getOrDefault("author", "");
			b.category = m.getOrDefault("category", "");
			b.summary = m.getOrDefault("summary", "");
			b.rating = Integer.parseInt(m.getOrDefault("rating", "3"));
			b.price = Integer.parseInt(m.getOrDefault("price", "0"));
			b.file = new File(info.getParentFile(), b.id + ".txt");
			splitChapters(b, Files.readAllLines(b.file.toPath(), StandardCharsets.UTF_8));
			books.put(b.id, b);
		}
	}

	/** "key=value" lines in file order; '#' lines are comments. */
	static Map<String, String> readInfo(File f) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			int eq = line.indexOf('=');
			if (!line.startsWith("#") && eq > 0)
				m.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		return m;
	}

	/** A heading line starts a chapter; lines before the first one (title, author) are skipped. */
	static void splitChapters(Book b, List<String> lines) {
		String title = null;
		StringBuilder body = new StringBuilder();
		boolean headed = lines.stream().anyMatch(l -> HEADING.matcher(l.strip()).matches());
		if (!headed)
			title = b.title;
		for (String raw : lines) {
			String line = raw.strip();
			if (HEADING.matcher(line).matches()) {
				if (title != null)
					b.chapters.add(new String[] { title, body.toString() });
				title = line;
				body.setLength(0);
			} else if (title != null && line.length() > 0) {
				// the app's chapter view turns a double ideographic space into a new paragraph
				body.append("\u3000\u3000").append(line.replaceAll("\\s+", " "));
			}
		}
		if (title != null)
			b.chapters.add(new String[] { title, body.toString() });
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "store-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		// started from a daemon thread, so its dispatcher thread is a daemon too and a server
		// left running does not keep the JVM alive
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
		if (pool != null)
			pool.shutdownNow();
	}

	/** Records that the holder of code owns book bookId (only a test's own call does this). */
	public synchronized void addOrder(String bookId, String code) {
		orders.computeIfAbsent(bookId, k -> new HashSet<>()).add(code);
	}

	/** Texts of the comments posted to a book, oldest first. */
	public synchronized List<String> comments(String bookId) {
		List<String> texts = new ArrayList<>();
		for (String[] c : comments.getOrDefault(bookId, Collections.emptyList()))
			texts.add(c[2]);
		return texts;
	}

	/** Query parameters of each u9 download report, in order. */
	public synchronized List<Map<String, String>> reports() {
		return new ArrayList<>(reports);
	}

	/** Query parameters of each u10 statistics call, in order. */
	public synchronized List<Map<String, String>> statistics() {
		return new ArrayList<>(statistics);
	}

	/** Query parameters of the last order (ownership) query, or null. */
	public synchronized Map<String, String> lastOrderQuery() {
		return lastOrderQuery;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			String path = ex.getRequestURI().getPath();
			if (path.equals("/wepps/wf.do")) {
				String xml = feed(q, new String(body, StandardCharsets.UTF_8));
				if (xml != null) {
					send(ex, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
					return;
				}
			} else if (path.matches("/cover/[\\w-]+\\.png") && new File(dataDir, "covers/" + path.substring(7)).isFile()) {
				send(ex, "image/png", Files.readAllBytes(new File(dataDir, "covers/" + path.substring(7)).toPath()));
				return;
			} else if (path.matches("/book/[\\w-]+\\.txt") && books.containsKey(path.substring(6, path.length() - 4))) {
				Book b = books.get(path.substring(6, path.length() - 4));
				send(ex, "text/plain; charset=UTF-8", Files.readAllBytes(b.file.toPath()));
				synchronized (this) {
					b.downloads++;
				}
				return;
			} else if (path.equals("/update/interface/ver_inp.do")) {
				send(ex, "text/xml; charset=UTF-8", versionAnswer(q.get("clientVer")).getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.startsWith("/update/pkg/")) {
				byte[] pkg = packageFile(path.substring(12));
				if (pkg != null) {
					send(ex, "application/vnd.android.package-archive", pkg);
					return;
				}
			}
			ex.getResponseHeaders().set("Content-Type", "text/plain");
			byte[] nf = ("not found: " + path + "\n").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(404, nf.length);
			ex.getResponseBody().write(nf);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					v = URLDecoder.decode(v, "UTF-8");
				} catch (IllegalArgumentException | IOException e) {
					// kept as sent
				}
				q.putIfAbsent(k, v);
			}
		return q;
	}

	/** The feed answer for one wf.do request, or null (404) for an unknown address or book. */
	private synchronized String feed(Map<String, String> q, String body) {
		String addr = q.getOrDefault("wfaddr", "");
		Book b = books.get(q.getOrDefault(addr.equals("u7") || addr.equals("u8") ? "r" : "bid", ""));
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		switch (addr) {
		case "u3":
			x.append("<page result=\"0\">\n<block type=\"2\" num=\"").append(categories.size() + 1)
					.append("\" totalnum=\"").append(categories.size() + 1).append("\" title=\"书城\" id=\"home\">\n");
			x.append("<item").append(attrs("id", "all", "title", "全部图书", "href", url("cat", "cid", ""))).append(">")
					.append("<text").append(attrs("name", "", "value", "共" + books.size() + "本图书")).append("/></item>\n");
			for (Map.Entry<String, String> c : categories.entrySet()) {
				int n = (int) books.values().stream().filter(bk -> c.getKey().equals(bk.category)).count();
				x.append("<item").append(attrs("id", "cat-" + c.getKey(), "title", c.getValue(), "href", url("cat", "cid", c.getKey())))
						.append("><img").append(attrs("src", "http://" + host() + "/cover/" + c.getKey() + ".png")).append("/>")
						.append("<text").append(attrs("name", "", "value", "共" + n + "本图书")).append("/></item>\n");
			}
			return x.append("</block>\n</page>\n").toString();
		case "u12": {
			List<Book> hot = new ArrayList<>(books.values());
			hot.sort(Comparator.comparingInt((Book bk) -> -bk.downloads).thenComparingInt(bk -> -bk.rating));
			return listPage(x, "热门推荐", "hot", hot.subList(0, Math.min(10, hot.size())), 1, null, true).append("</page>\n").toString();
		}
		case "u4": {
			boolean byAuthor = "3".equals(q.get("queryt"));
			String kw = q.getOrDefault("skw", "").toLowerCase();
			List<Book> found = new ArrayList<>();
			for (Book bk : books.values())
				if ((byAuthor ? bk.author : bk.title).toLowerCase().contains(kw))
					found.add(bk);
			return listPage(x, "搜索: " + q.getOrDefault("skw", ""), "search", found, page(q.get("pn")),
					url("u4", "queryt", byAuthor ? "3" : "2", "skw", q.getOrDefault("skw", "")), true).append("</page>\n").toString();
		}
		case "cat": {
			String cid = q.getOrDefault("cid", ""), sort = q.getOrDefault("sort", "");
			if (cid.length() > 0 && !categories.containsKey(cid))
				return null;
			List<Book> list = new ArrayList<>();
			for (Book bk : books.values())
				if (cid.isEmpty() || cid.equals(bk.category))
					list.add(bk);
			if (sort.equals("rating"))
				list.sort(Comparator.comparingInt(bk -> -bk.rating));
			else if (sort.equals("author"))
				list.sort(Comparator.comparing(bk -> bk.author));
			else if (sort.equals("name"))
				list.sort(Comparator.comparing(bk -> bk.title));
			listPage(x, cid.isEmpty() ? "全部图书" : categories.get(cid), "cat-" + cid, list, page(q.get("pn")),
					url("cat", "cid", cid, "sort", sort), false);
			// sort entries for the page's menu: 9 by rating, 10 by author, 11 by name
			String[][] sorts = { { "9", "rating", "按评分" }, { "10", "author", "按作者" }, { "11", "name", "按书名" } };
			for (String[] s : sorts)
				x.append("<button").append(attrs("show", "0", "type", s[0], "href", url("cat", "cid", cid, "sort", s[1]), "name", s[2])).append("/>\n");
			return x.append("</page>\n").toString();
		}
		case "book":
			if (b == null)
				return null;
			x.append("<page result=\"0\">\n");
			detailBlock(x, b);
			x.append("<button").append(attrs("show", "1", "type", "1", "href", encrypt(downloadUrl(b)), "name", "下载")).append("/>\n");
			x.append("<button").append(attrs("show", "1", "type", "5", "href", url("toc", "bid", b.id), "name", "在线阅读")).append("/>\n");
			return x.append("</page>\n").toString();
		case "toc":
			if (b == null)
				return null;
			x.append("<page result=\"0\">\n");
			detailBlock(x, b);
			x.append("<block type=\"4\" num=\"").append(b.chapters.size()).append("\" totalnum=\"").append(b.chapters.size())
					.append("\"").append(attrs("title", b.title, "id", "toc-" + b.id)).append(">\n");
			for (int i = 0; i < b.chapters.size(); i++) {
				// chapters past the free ones of a priced book are sent without a link
				String href = b.price > 0 && i >= FREE_CHAPTERS ? "" : url("chap", "bid", b.id, "n", String.valueOf(i + 1));
				x.append("<item").append(attrs("id", b.id + "-" + (i + 1), "title", b.chapters.get(i)[0], "href", href)).append(">")
						.append("<text").append(attrs("name", "", "value", b.chapters.get(i)[0])).append("/></item>\n");
			}
			x.append("</block>\n<button").append(attrs("show", "1", "type", "1", "href", encrypt(downloadUrl(b)), "name", "下载")).append("/>\n");
			return x.append("</page>\n").toString();
		case "chap": {
			if (b == null)
				return null;
			int n = page(q.get("n"));
			if (n > b.chapters.size())
				return null;
			if (b.price > 0 && n > FREE_CHAPTERS)
				return x.append("<page").append(attrs("result", "1", "show_info", "请购买图书后阅读")).append("/>\n").toString();
			String[] ch = b.chapters.get(n - 1);
			x.append("<page result=\"0\">\n<block type=\"7\" num=\"1\" totalnum=\"1\"").append(attrs("title", ch[0], "id", "chap-" + b.id + "-" + n)).append(">\n");
			x.append("<item").append(attrs("id", b.id + "-" + n, "title", ch[0], "href", "")).append(">")
					.append("<text").append(attrs("name", "", "value", ch[1])).append("/></item>\n");
			return x.append("</block>\n</page>\n").toString();
		}
		case "u8": {
			if (b == null)
				return null;
			List<String[]> all = new ArrayList<>(comments.getOrDefault(b.id, Collections.emptyList()));
			Collections.reverse(all); // newest first
			// at most 20 a page, whatever ps asks (the app asks 10000 on its first load)
			int ps = q.containsKey("ps") ? Math.min(PAGE_SIZE, page(q.get("ps"))) : PAGE_SIZE, pn = page(q.get("pn"));
			List<String[]> part = all.subList(Math.min(all.size(), (pn - 1) * ps), Math.min(all.size(), pn * ps));
			x.append("<page result=\"0\">\n<block type=\"2\" num=\"").append(part.size()).append("\" totalnum=\"").append(all.size())
					.append("\"").append(attrs("title", "《" + b.title + "》的评论", "id", "comments-" + b.id)).append(">\n");
			for (int i = 0; i < part.size(); i++) {
				String[] c = part.get(i);
				x.append("<item").append(attrs("id", b.id + "-c" + (all.size() - (pn - 1) * ps - i), "title", c[2], "href", ""))
						.append("><text").append(attrs("name", "", "value", c[0] + "  " + c[1])).append("/></item>\n");
			}
			x.append("</block>\n");
			// the comment page asks for the next page by its number (PageContentProvider parses it)
			if (pn * ps < all.size())
				x.append("<button").append(attrs("show", "0", "type", "4", "href", String.valueOf(pn + 1), "name", "更多")).append("/>\n");
			return x.append("</page>\n").toString();
		}
		case "u7": {
			if (b == null)
				return null;
			String text = parseQuery(body.startsWith("comment=") ? body : "").getOrDefault("comment", "").trim();
			if (text.isEmpty())
				return x.append("<response").append(attrs("result", "1", "show_info", "评论内容为空")).append("/>\n").toString();
			String did = q.getOrDefault("imei", q.getOrDefault("did", ""));
			String user = "用户" + did.substring(Math.max(0, did.length() - 4));
			comments.computeIfAbsent(b.id, k -> new ArrayList<>())
					.add(new String[] { user, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), text });
			return x.append("<response").append(attrs("result", "0", "show_info", "评论已发表")).append("/>\n").toString();
		}
		case "u9":
		case "u10":
			(addr.equals("u9") ? reports : statistics).add(Collections.unmodifiableMap(q));
			return x.append("<response result=\"0\"/>\n").toString();
		case "order": {
			lastOrderQuery = Collections.unmodifiableMap(q);
			if (b == null)
				return x.append("<response").append(attrs("result", "1", "show_info", "没有这本图书")).append("/>\n").toString();
			boolean owned = b.price == 0 || orders.getOrDefault(b.id, Collections.emptySet()).contains(q.getOrDefault("msg", ""));
			return x.append("<response").append(attrs("result", owned ? "0" : "1", "show_info",
					owned ? "您已拥有《" + b.title + "》" : "订购码无效，尚未订购《" + b.title + "》")).append("/>\n").toString();
		}
		default:
			return null;
		}
	}

	/** Opens the page: a block of type 2 with one page of books and, if more follow, a type-4 next-page button. */
	private StringBuilder listPage(StringBuilder x, String title, String id, List<Book> list, int pn, String selfUrl, boolean orderLinks) {
		int from = Math.min(list.size(), (pn - 1) * PAGE_SIZE), to = Math.min(list.size(), pn * PAGE_SIZE);
		x.append("<page result=\"0\">\n<block type=\"2\" num=\"").append(to - from).append("\" totalnum=\"").append(list.size())
				.append("\"").append(attrs("title", title, "id", id)).append(">\n");
		for (Book b : list.subList(from, to))
			bookItem(x, b, orderLinks, false);
		x.append("</block>\n");
		if (to < list.size() && selfUrl != null)
			x.append("<button").append(attrs("show", "0", "type", "4", "href", selfUrl + "&pn=" + (pn + 1), "name", "更多")).append("/>\n");
		return x;
	}

	private void detailBlock(StringBuilder x, Book b) {
		x.append("<block type=\"6\" num=\"1\" totalnum=\"1\"").append(attrs("title", b.title, "id", "book-" + b.id)).append(">\n");
		bookItem(x, b, false, true);
		x.append("</block>\n");
	}

	/**
	 * In lists opened from the store home, hot picks and search (orderLinks), a priced book links
	 * to its order check (link = its detail page, href = the order URL); everywhere else href is
	 * the detail page and link is empty.
	 */
	private void bookItem(StringBuilder x, Book b, boolean orderLinks, boolean detail) {
		boolean order = orderLinks && b.price > 0;
		String detailUrl = url("book", "bid", b.id);
		x.append("<item").append(attrs("id", b.id, "title", b.title, "href", order ? url("order", "bid", b.id) : detailUrl,
				"link", order ? detailUrl : "", "type", b.category, "downcount", String.valueOf(b.downloads)));
		if (b.price > 0) {
			x.append(attrs("fcode", encrypt(String.valueOf(b.price)), "feename", String.format("%d.%02d元", b.price / 100, b.price % 100)));
			if (detail)
				x.append(attrs("appid", encrypt(b.id), "appkey", encrypt(b.id + "-" + (++orderSeq))));
		}
		x.append(">\n<img").append(attrs("src", "http://" + host() + "/cover/" + b.category + ".png", "href", "")).append("/>\n");
		x.append("<text").append(attrs("name", "作者", "value", b.author, "href", "")).append("/>\n");
		if (detail)
			x.append("<text").append(attrs("name", "简介", "value", b.summary, "href", "")).append("/>\n");
		x.append("<ratio").append(attrs("value", String.valueOf(b.rating))).append("/>\n</item>\n");
	}

	private String url(String addr, String... kv) {
		StringBuilder u = new StringBuilder("http://").append(host()).append("/wepps/wf.do?wfaddr=").append(addr);
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1].length() > 0 || kv[i].equals("cid"))
				u.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		return u.toString();
	}

	private String downloadUrl(Book b) {
		return "http://" + host() + "/book/" + b.id + ".txt";
	}

	static int page(String s) {
		try {
			return Math.max(1, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	static String attrs(String... kv) {
		StringBuilder a = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			a.append(' ').append(kv[i]).append("=\"").append(kv[i + 1].replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;")).append('"');
		return a.toString();
	}

	/** DESede (ECB, PKCS5) with FEED_KEY, as upper-case hex: what pay/DesUtil.decrypt reads. */
	static String encrypt(String plain) {
		try {
			Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(FEED_KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
			StringBuilder hex = new StringBuilder();
			for (byte v : c.doFinal(plain.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02X", v));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The version that version.info offers if it is newer than the client's, else a response with
	 * no item; its forced=true gives updateType 1, else 0. Read at each request, so an edit counts.
	 */
	private String versionAnswer(String clientVer) throws IOException {
		Map<String, String> offer = readInfo(new File(dataDir, "version.info"));
		String version = offer.get("version");
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response result=\"0\">\n");
		if (version != null && compareVersions(version, clientVer == null ? "" : clientVer) > 0) {
			String pkg = "http://" + host() + "/update/pkg/" + packageName(version) + ".apk";
			x.append("<item").append(attrs("title", version, "id", version, "link", pkg, "href", pkg, "name", packageName(version),
					"updateType", Boolean.parseBoolean(offer.get("forced")) ? "1" : "0")).append("/>\n");
		}
		return x.append("</response>\n").toString();
	}

	static String packageName(String version) {
		return "wefound-" + version;
	}

	/** Compares dotted versions number by number: "1.10" > "1.9" > "1.0.0" = "1.0". */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q)
				return Long.compare(p, q);
		}
		return 0;
	}

	/** The package of the offered version: a small zip naming that version; null for any other file. */
	private byte[] packageFile(String file) throws IOException {
		String version = readInfo(new File(dataDir, "version.info")).get("version");
		if (version == null || !file.equals(packageName(version) + ".apk"))
			return null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("stand-in package of version " + version + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	/** Starts on the given data folder (default stubs/store) and prints the host. */
	public static void main(String[] args) throws Exception {
		StoreServer s = new StoreServer(new File(args.length > 0 ? args[0] : "stubs/store"));
		s.start();
		System.out.println(s.host());
		Thread.currentThread().join();
	}
}
