/*
 * Stand-in for paipai.com (gone; these machines have no outside network), for PaiPaiScraper.
 * A small HTTP server that the scraper reaches as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). It renders, in GBK, from a data file
 * (paipai-data.txt beside this file; line: shop id|item code|price in yuan|auction end|name):
 *   shop.paipai.com/{shop}/0-0000000000-0-4-{page}-8-1-0-0-0/index.shtml   shop page
 *   shop.paipai.com/{shop}/0-0000000000-0-4-{page}-96-1-0-0-0/index.shtml  list page (96 a page)
 *   api.paipai.com/item/buyerSearchItemList.xhtml?sellerUin={shop}         seller API
 *   auction1.paipai.com/{item} and auction2.paipai.com/{item}              item page
 * Anything else gets the site's "not found" page. Every page has a head of HEAD_BYTES bytes
 * (its title within bytes 200-300) before the body, so the byte counts of paiskip.properties are 30000.
 * Start: java cn.welnetor.jraf.stub.PaiPaiStandIn [port [data file]]
 */
package cn.welnetor.jraf.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PaiPaiStandIn implements HttpHandler {

	public static final int HEAD_BYTES = 30000;

	private final List<String[]> items = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		String data = args.length > 1 ? args[1] : "stubs/cn/welnetor/jraf/stub/paipai-data.txt";
		start(port, data);
		System.out.println("paipai.com stand-in on port " + port);
	}

	/** Starts the server (port 0: any free port) and returns it. */
	public static HttpServer start(int port, String dataFile) throws IOException {
		PaiPaiStandIn handler = new PaiPaiStandIn();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				handler.items.add(line.split("\\|", -1));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		String[] path = uri.getPath().split("/");
		String page = null;
		if ("shop.paipai.com".equals(host) && path.length == 4) {
			String[] f = path[2].split("-");
			page = "96".equals(f[5]) ? listPage(path[1], Integer.parseInt(f[4])) : shopPage(path[1]);
		} else if ("api.paipai.com".equals(host)) {
			page = sellerApi(query(uri.getQuery(), "sellerUin"));
		} else if (("auction1.paipai.com".equals(host) || "auction2.paipai.com".equals(host)) && path.length == 2) {
			page = itemPage(path[1]);
		}
		if (page == null) {
			page = html("拍拍网 - 找不到网页", "<p>您访问的网页不存在</p>");
		}
		byte[] bytes = page.getBytes("GBK");
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String query(String query, String name) {
		if (query != null) {
			for (String p : query.split("&")) {
				if (p.startsWith(name + "=")) {
					return p.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	private List<String[]> shopItems(String shop) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] item : items) {
			if (item[0].equals(shop)) {
				list.add(item);
			}
		}
		return list;
	}

	private static String itemLi(String[] item) {
		return "<li commodityid=\"" + item[1] + "\">\n<a href=\"http://auction1.paipai.com/" + item[1]
				+ "\" target=\"_blank\">" + item[4] + "</a>\n<p class=\"item_price\"><em>" + item[2]
				+ "</em>元</p>\n</li>\n";
	}

	private String shopPage(String shop) {
		List<String[]> list = shopItems(shop);
		if (list.isEmpty()) {
			return null;
		}
		StringBuilder body = new StringBuilder("<div class=\"pfhlkd_mode3\">\n<ul>\n");
		for (String[] item : list) {
			body.append(itemLi(item));
		}
		return html("拍拍网 - 店铺" + shop, body.append("</ul>\n</div>\n").toString());
	}

	private String listPage(String shop, int page) {
		List<String[]> list = shopItems(shop);
		if (list.isEmpty()) {
			return null;
		}
		StringBuilder body = new StringBuilder("<div class=\"pfhlkd_toolbar\" totalsize=\"" + list.size()
				+ "\"></div>\n<ul>\n");
		for (int i = (page - 1) * 96; i < list.size() && i < page * 96; i++) {
			body.append(itemLi(list.get(i)));
		}
		return html("拍拍网 - 店铺" + shop, body.append("</ul>\n").toString());
	}

	private String sellerApi(String shop) {
		StringBuilder s = new StringBuilder("{\"errCode\":0,\"sellerUin\":\"" + shop + "\",\"itemList\":[");
		List<String[]> list = shopItems(shop);
		for (int i = 0; i < list.size(); i++) {
			String[] item = list.get(i);
			s.append(i > 0 ? "," : "").append("{\"itemCode\":\"").append(item[1]).append("\",\"itemName\":\"")
					.append(item[4]).append("\",\"itemPrice\":\"")
					.append(new BigDecimal(item[2]).movePointRight(2).intValue()).append("\"}");
		}
		return s.append("]}").toString();
	}

	private String itemPage(String code) {
		for (String[] item : items) {
			if (item[1].equals(code)) {
				String body = "<h1>" + item[4] + "</h1>\n<p>价格：<em id=\"commodityCurrentPrice\" defaultVal=\""
						+ item[2] + "\">" + item[2] + "</em>元</p>\n";
				if (item[3].length() > 0) {
					body += "<p>此商品将于" + item[3] + "结束拍卖 <a href=\"http://auction2.paipai.com/" + item[1]
							+ "\">出价</a></p>\n";
				}
				return html("拍拍网 - 商品", body);
			}
		}
		return null;
	}

	/** A page: head padded to HEAD_BYTES (GBK bytes), title starting at byte 210. */
	private static String html(String title, String body) {
		StringBuilder s = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=gbk\" />\n<!--");
		pad(s, 210 - 4);
		s.append("-->\n<title>").append(title).append("</title>\n<!--");
		pad(s, HEAD_BYTES - 4);
		return s.append("-->\n</head>\n<body>\n").append(body).append("</body>\n</html>\n").toString();
	}

	private static void pad(StringBuilder s, int bytes) {
		int n = bytes - s.toString().getBytes(java.nio.charset.Charset.forName("GBK")).length;
		for (int i = 0; i < n; i++) {
			s.append(' ');
		}
	}
}
