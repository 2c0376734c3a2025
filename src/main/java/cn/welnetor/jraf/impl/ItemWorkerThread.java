package cn.welnetor.jraf.impl;

/**
 * 拍拍网扫描线程：每个配置的 key 一个线程。
 * 运行模式 0：反复扫描店铺商品列表页；1：反复查询卖家商品接口；其它：扫描一次拍卖页面范围。
 */
public class ItemWorkerThread extends Thread {

	// 两次扫描之间的间隔时间
	private static final long PAUSE_MS = 3000;

	private String key;

	private int flag;

	public ItemWorkerThread(String key, int flag) {
		this.key = key;
		this.flag = flag;
	}

	public void run() {
		if (2 == flag) {
			new PaiPaiScraper().scanAuctionRange(key);
			return;
		}
		while (true) {
			PaiPaiScraper scraper = new PaiPaiScraper();
			if (0 == flag) {
				scraper.scanShopPage(key, 1);
			} else {
				scraper.checkSellerItems(key);
			}
			try {
				Thread.sleep(PAUSE_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
