package cn.welnetor.jraf.li;

/**
 * 许可证类的占位。产品发行时附带的是混淆过的 Li 类，其内容不在本源码中；
 * 这里只是最简单的一个类，让 LiDumper 有类文件可输出，它不让任何许可证检查通过。
 */
public final class Li {
}
