package cn.welnetor.jraf.impl;

/** 提供基于时间的 UUID 所用的 6 字节节点标识 */
public class NodeIdProvider
{
	private static final NodeIdProvider defaultProvider = new NodeIdProvider();

	private final byte[] nodeId = new byte[6];

	/** 随机节点标识, 按 RFC 4122 4.5 置多播位 */
	private NodeIdProvider()
	{
		SecureRandomHolder.getRandom().nextBytes(nodeId);
		nodeId[0] |= 0x01;
	}

	public static NodeIdProvider getDefault()
	{
		return defaultProvider;
	}

	public void writeNodeId(byte[] buffer, int offset)
	{
		System.arraycopy(nodeId, 0, buffer, offset, nodeId.length);
	}
}
