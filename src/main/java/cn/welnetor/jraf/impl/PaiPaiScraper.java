/*
 * A command-line scanner that reads its settings from the paiskip.properties resource, starts one
 * ItemWorkerThread per key in siteRanges and then parks the main thread. Depending on the mode
 * argument, siteRanges maps names either to Long byte offsets or to String[] scan ranges, and each
 * method reads it with the matching cast. The scan methods download pages, locate items by
 * searching fixed HTML markers, and print matching URLs or launch them in the configured browser.
 * The static fields are shared by every thread: excludedItems and openedItems keep an item from
 * being opened twice, and lastOpenTime holds back further openings for minIntervalMs.
 */
package cn.welnetor.jraf.impl;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class PaiPaiScraper {

	/**
	 * In modes 0 and 1 the values are Long skip offsets, in mode 2 String[] {name, start, end};
	 * fetchPageHead casts its site key's value to Long and scanAuctionRange casts its range key's
	 * value to String[].
	 */
	public static Hashtable siteRanges = new Hashtable();

	// 拍拍网店铺的 URL
	public static String shopBaseUrl = "http://shop.paipai.com/";
	/**
	 * Shop and list URLs are shopBaseUrl + shop id + this prefix + page number + a suffix;
	 * scanShopPage and crawlListPage differ only in the suffix they use.
	 */
	public static String shopPathPrefix = "/0-0000000000-0-4-";
	public static String shopPathSuffix = "-8-1-0-0-0/index.shtml";
	/**
	 * Each item on a list page begins with this marker; the link parsers search for it and take
	 * the first href that follows.
	 */
	public static String itemMarker = "<li commodityid=\"";
	public static String listPathSuffix = "-96-1-0-0-0/index.shtml";
	public static String sellerListUrl = "http://api.paipai.com/item/buyerSearchItemList.xhtml?sellerUin=";
	public static String sellerListQuery = "&pageSize=28&orderType=7";

	public static String auctionBaseUrl = "http://auction1.paipai.com/";
	public static String auctionHost = "http://auction2.paipai.com";
	public int counter = 0;

	// 打开页面的浏览器，谨慎使用
	public static String browserPath = "C:\\Program Files\\Maxthon\\Maxthon.exe";

	public static int retryCount = 0;

	// 最近一次打开页面的时间
	public static long lastOpenTime = 0;

	// 不再重复加载的拍品
	public static String excludedItems = "";

	// 拍品被加载后的间隔时间
	public static int minIntervalMs = 30000;

	public static int maxPortNumber = 65535;

	// 已经打开过的商品
	public static Hashtable openedItems = new Hashtable();

	public static void main(String[] args) {
		try {
			System.out.println("start");

			// 运行模式：0、1 读取读取偏移配置，其它读取扫描范围配置
			int flag = 0;

			// "0" and "1" both select the offset line of the config, any other argument selects
			// the range line; with no argument the mode stays 0.
			if (args.length > 0) {
				if ("0".equals(args[0])) {
					flag = 0;
				} else if ("1".equals(args[0])) {
					flag = 1;
				} else {
					flag = 2;
				}
				System.out.println("args[0]=" + args[0]);
			}

			loadConfig(flag);

			Object[] keys = siteRanges.keySet().toArray();

			for (int i = 0; i < keys.length; i++) {
				// One worker per configured key, each given the same mode.
				new ItemWorkerThread((String) keys[i], flag).start();
			}

			String para = "";

			// 让主线程一直等待
			synchronized (para) {
				// wait() requires holding the monitor, so the block synchronizes on the same
				// object it waits on; the thread stays here until notified or interrupted.
				para.wait();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将传入的参数用至少5位的大写十六进制数字表示，不足5位时左侧补0。如：30->0001E， 2030->007EE
	 * 
	 * @param i
	 *            要转换的int数
	 * @return 转换后的字符串
	 */
	public String toPaddedHex(int i) {
		String ret = Integer.toHexString(i);
		String pads = "";
		// Padding stops at five characters, so longer values keep all their digits, e.g. 1048576
		// gives 100000; negative input comes out as eight two's-complement digits.
		for (int j = ret.length(); j < 5; j++) {
			pads += "0";
		}
		ret = pads + ret;
		ret = ret.toUpperCase();
		return ret;
	}

	/**
	 * 扫描指定范围内的拍卖页面，输出包含指定标记的URL
	 * 
	 * @param range
	 */
	public void scanAuctionRange(String range) {

		// 读取页面时跳过的字节数
		siteRanges.put("parseA2", new Long(30000));

		// key:siteName,value[0]=前缀，value[1]=范围起始，value[2]=范围结束
		String[] values = (String[]) siteRanges.get(range);
		// Start and end are parsed as decimal; a non-numeric value throws out of the method before
		// any page is read.
		int start = new Integer(values[1]).intValue();
		int end = new Integer(values[2]).intValue();

		int i = start;
		// Walks from start to end inclusive in either direction, e.g. start 5 and end 2 visit 5,
		// 4, 3, 2; when start equals end neither condition holds and nothing is scanned.
		while ((start < end && i <= end) || (start > end && i >= end)) {
			try {
				// The range key supplies the path between the host and the five-digit hex index.
				String url = auctionHost + range + toPaddedHex(i);
				// Uses the "parseA2" offset set at the top of this method, so only the text after
				// that offset is searched.
				String fwdTo = fetchPageHead(url, "parseA2");
				int point = fwdTo.indexOf("此商品将于2010-");

				// A positive index is required, so a match at position 0 is not reported; the same
				// test is used for marker searches throughout the class.
				if (0 < point) {
					System.out.println("**** " + url);
				}
			} catch (Exception e) {
				// A failure on one index is printed and the walk continues with the next.
				e.printStackTrace();
			}

			if (start < end) {
				i++;
			} else {
				i--;
			}
		}

		System.out.println(range + " END.");

	}

	/**
	 * 扫描店铺商品列表页，并且用浏览器打开价格为1 - 2元的商品
	 */
	public void scanShopPage(String shopId, int page) {
		// 距上次打开页面未满间隔时间则不处理
		if (new Date().getTime() - lastOpenTime < minIntervalMs) {
			return;
		}
		// The shop id doubles as the site key for fetchPageHead, so siteRanges needs a Long offset
		// under that id; otherwise the lookup throws and the catch below prints it.
		try {
			String shopUrl = shopBaseUrl + shopId + shopPathPrefix + page
					+ shopPathSuffix;
			String shopPage = this.fetchPageHead(shopUrl, shopId);

			// 页面中没有商品列表时输出提示
			if (-1 == shopPage.indexOf("<div class=\"pfhlkd_mode3\">")) {
				// Only a warning; item parsing still runs on the same text.
				System.out.println(shopUrl + " skip error *******");
			}

			int pageLoopEnd = 0;
			long s = 0;
			long e = 0;

			if (1 == page) {
				s = new Date().getTime();
				counter = 0;
			}

			// 解析价格为1 - 2元的商品，并且打开商品详细页
			launchCheapItems(shopPage, 0);

			// 处理第一页之外的分页
			for (int j = 2; j <= pageLoopEnd; j++) {
				this.scanShopPage(shopId, j);
			}

			if (1 == page) {
				e = new Date().getTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches a seller's item list and opens at most one item, the one whose itemCode is the
	 * nearest before the first price field equal to "110"; like scanShopPage it does nothing
	 * within minIntervalMs of the last opening.
	 */
	public void checkSellerItems(String sellerId) {
		// 距上次打开页面未满间隔时间则不处理
		if (new Date().getTime() - lastOpenTime < minIntervalMs) {
			return;
		}

		try {
			String listUrl = sellerListUrl + sellerId + sellerListQuery;

			String listPage = this.fetchPage(listUrl);

			String cheapMarker = "\"itemPrice\":\"110\"";
			int point = listPage.indexOf(cheapMarker);

			if (0 < point) {
				// 12 is the length of the "itemCode":" marker, so the code is the text from just
				// after it up to the next quote.
				int itemPtr = listPage.lastIndexOf("\"itemCode\":\"", point);
				int nextPtr = listPage.indexOf("\"", itemPtr + 12);
				String itemId = listPage.substring(itemPtr + 12, nextPtr);

				String itemUrl = auctionBaseUrl + itemId;
				if (-1 != excludedItems.indexOf(itemUrl)
						|| openedItems.containsKey(itemUrl)) {
					return;
				}

				try {
					// The URL and the time are recorded before launching, so a launch that fails
					// still counts as opened and still starts the interval.
					openedItems.put(itemUrl, itemUrl);
					System.out.println(itemUrl);
					lastOpenTime = new Date().getTime();
					// Passing an argument array hands the URL to the program as one argument,
					// without shell parsing.
					Runtime.getRuntime().exec(new String[] { browserPath, itemUrl });
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析商品列表页，用浏览器打开价格在1至2元之间的商品
	 */
	public void launchCheapItems(String html, int start) {
		// Each match handles one item and then recurses from the end of its link, so recursion
		// depth grows with the number of items on the page.
		int marker = html.indexOf(itemMarker, start);
		if (0 < marker) {
			int nameBegin = html.indexOf("<a href=\"", marker);
			// 9 is the length of <a href=", so the link runs from just after it to the next quote.
			int nameEnd = html.indexOf("\"", nameBegin + 9);

			// 商品链接获取
			String itemUrl = html.substring(nameBegin + 9, nameEnd);

			int pricePtr = html.indexOf("<p class=\"item_price\"><em>",
					nameEnd);
			// 26 is the length of the price opening tag; the price text runs to the next closing
			// em followed by the currency character.
			String price = html
					.substring(pricePtr + 26, html.indexOf("</em>元",
							pricePtr + 26));

			// 判断价格范围
			double price_value = new Double(price).doubleValue();

			// Only prices in [1.00, 2.00) go on, e.g. 1.99 is opened while 0.99 and 2.00 are
			// skipped.
			if (price_value < 1.00 || price_value >= 2.00) {
				launchCheapItems(html, nameEnd);
				return;
			}

			// excludedItems is one line of text searched by substring, so any URL contained in it
			// is skipped; openedItems blocks reopening across calls and threads.
			if (-1 != excludedItems.indexOf(itemUrl)
					|| openedItems.containsKey(itemUrl)) {
				launchCheapItems(html, nameEnd);
				return;
			}

			try {
				openedItems.put(itemUrl, itemUrl);
				System.out.println(itemUrl);
				lastOpenTime = new Date().getTime();
				Runtime.getRuntime().exec(new String[] { browserPath, itemUrl });
			} catch (Exception e) {
				e.printStackTrace();
			}

			launchCheapItems(html, nameEnd);
		}
	}

	/**
	 * Prints the URL when the item page contains the current-price element with the exact value
	 * 1.10; URLs contained in excludedItems are never fetched.
	 */
	public void checkItemPrice(String itemUrl) {
		if (-1 < excludedItems.indexOf(itemUrl)) {
			return;
		}

		try {
			String itemPage = this.fetchPage(itemUrl);
			String testMarker = "<em id=\"commodityCurrentPrice\" defaultVal=\"1.10\">1.10</em>";
			int point = itemPage.indexOf(testMarker);
			if (0 < point) {
				System.out.println(itemUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void crawlListPage(String shopId, int page) {
		try {
			String listUrl = shopBaseUrl + shopId + shopPathPrefix + page
					+ listPathSuffix;

			System.out.println(listUrl);

			String listPage = this.fetchPage(listUrl);

			int pageLoopEnd = 0;
			long s = 0;
			long e = 0;

			// 处理第一页时获取分页个数并记录开始时间
			if (1 == page) {
				s = new Date().getTime();
				counter = 0;

				String tail = "<div class=\"pfhlkd_toolbar\"";
				// totalsize is searched from the toolbar div onward; if the div is absent indexOf
				// gives -1 and the search starts from the beginning.
				int depth = listPage.indexOf(tail);

				String head = "totalsize=\"";
				int i = listPage.indexOf(head, depth);
				String total = listPage.substring(i + head.length(),
						listPage.indexOf("\"", i + head.length()));
				// 每页96个商品
				pageLoopEnd = (Integer.parseInt(total) + 96 - 1) / 96;
				System.out.println("total:" + total + ",page:" + pageLoopEnd);

			}

			parseItemLinks(listPage, 0);

			// 处理第一页之外的分页
			for (int j = 2; j <= pageLoopEnd; j++) {
				// Only page 1 sets pageLoopEnd above 0, so the recursive calls do not recurse
				// again.
				this.crawlListPage(shopId, j);
			}

			// 如果是第一页则输出耗时
			if (1 == page) {
				e = new Date().getTime();
				// The elapsed milliseconds cover the whole shop, including the pages scanned
				// recursively.
				System.out.println(shopId + " END " + (e - s));
			}
		} catch (Exception e) {
			// Any failure, such as a missing totalsize, is reported with shop id and page; on page
			// 1 it also skips all later pages.
			System.out.println(shopId + ",pn=" + page);
			e.printStackTrace();
		}
	}

	/**
	 * Same link extraction as launchCheapItems, but every link goes to checkAuctionItem with no
	 * price filter.
	 */
	public void parseItemLinks(String html, int start) {
		int marker = html.indexOf(itemMarker, start);
		if (0 < marker) {
			int nameBegin = html.indexOf("<a href=\"", marker);
			int nameEnd = html.indexOf("\"", nameBegin + 9);

			String itemUrl = html.substring(nameBegin + 9, nameEnd);

			checkAuctionItem(itemUrl);

			parseItemLinks(html, nameEnd);
		}
	}

	public void checkAuctionItem(String itemUrl) {
		if (-1 < excludedItems.indexOf(itemUrl)) {
			return;
		}

		try {
			String itemPage = this.fetchPage(itemUrl);
			// The whole item page is fetched and flagged when the auction host's address appears
			// anywhere after its first character.
			if (0 < itemPage.indexOf(auctionHost)) {
				System.out.println("***:" + itemUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取页面内容：先检查页面标题是否为找不到网页，是则返回空串，
	 * 否则按站点配置跳过部分字节后读取剩余内容
	 * 
	 * @throws Exception
	 */
	public String fetchPageHead(String url, String site) throws Exception {
		InputStream in = null;
		ByteArrayOutputStream out = null;
		int readCount = 0;

		try {
			in = new URL(url).openStream();

			// The title is looked for in bytes 200 to 299; skipNBytes throws EOFException if the
			// stream ends sooner.
			in.skipNBytes(200);
			// 获取title
			byte[] tt = new byte[100];
			int c;
			// Exactly 100 single bytes are read; past end of stream the remaining slots stay zero.
			for (int i = 0; i < 100; i++) {
				c = in.read();

				if (-1 != c) {
					tt[i] = (byte) c;
				}
			}
			// Decoded with the platform default charset, so matching the Chinese title depends on
			// that charset.
			String t = new String(tt);

			int point = t.indexOf("<title>拍拍网 - 找不到网页</title>");

			// 如果是页面找不到，则返回空串
			if (0 < point) {
				return "";
			}

			// 300 bytes are already consumed, so an offset of 30000 skips 29700 more and the
			// result starts at byte 30000; an offset under 300 gives a negative count and
			// skipNBytes skips nothing.
			long prev = ((Long) siteRanges.get(site)).longValue() - 300;

			in.skipNBytes(prev);

			byte[] buffer = new byte[0x1000]; // 4K
			out = new ByteArrayOutputStream();
			readCount = 0;

			while ((readCount = in.read(buffer)) != -1) {
				out.write(buffer, 0, readCount);
				out.flush();
			}

		} finally {
			try {
				if (null != in) {
					in.close();
				}
				if (null != out) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A failure to open or read propagates from the try, so this line runs only after a full
		// read; the bytes are decoded with the platform default charset.
		return out.toString();
	}

	/**
	 * Like fetchPageHead without the skipping or the not-found check: returns the whole response
	 * body.
	 */
	public String fetchPage(String url) throws Exception {
		InputStream in = null;
		ByteArrayOutputStream out = null;
		int readCount = 0;

		try {
			in = new URL(url).openStream();

			byte[] buffer = new byte[0x1000]; // 4K
			out = new ByteArrayOutputStream();
			readCount = 0;
			while ((readCount = in.read(buffer)) != -1) {
				out.write(buffer, 0, readCount);
				out.flush();
			}

		} finally {
			try {
				if (null != in) {
					in.close();
				}
				if (null != out) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return out.toString();
	}

	/**
	 * Reads three GBK lines from the resource: excluded items, offset entries and range entries;
	 * the mode decides which of the last two fills siteRanges.
	 */
	public static void loadConfig(int flag) {

		try {
			BufferedReader txt = new BufferedReader(new InputStreamReader(
					PaiPaiScraper.class
							.getResourceAsStream("/paiskip.properties"), "gbk"));

			// Kept as raw text; every exclusion test elsewhere is a substring search on it.
			excludedItems = txt.readLine();

			String timeRegion = txt.readLine();
			// 站点及扫描范围的配置
			String siteRegion = txt.readLine();

			switch (flag) {
			case 1:
			case 0:
				// Entries are separated by |, each a name~number pair whose number is stored as a
				// Long.
				StringTokenizer timeSts = new StringTokenizer(timeRegion, "|");

				while (timeSts.hasMoreTokens()) {
					// parseA2~30000
					String o = timeSts.nextToken();
					int posi = o.indexOf("~"); // 分割符及key,value的位置
					String key = o.substring(0, posi);
					String pro = o.substring(posi + 1);
					siteRanges.put(key, new Long(pro));
				}
				break;
			case 2:
				// Entries are |-separated name~start~end triples; the whole split array is stored,
				// so index 0 is the name and indexes 1 and 2 are the bounds scanAuctionRange
				// parses.
				StringTokenizer sts = new StringTokenizer(siteRegion, "|");

				while (sts.hasMoreTokens()) {
					String str = sts.nextToken();
					String[] strs = str.split("~");
					System.out.println(strs[0] + " " + strs[1] + " " + strs[2]);
					siteRanges.put(strs[0], strs);
				}
			}

			txt.close();

		} catch (Exception e) {
			// A missing resource or malformed entry is only printed, leaving siteRanges empty or
			// partly filled; main then starts workers for whatever keys exist.
			e.printStackTrace();
		}
	}

}
