/*
 * Builds version-1 UUIDs. The low 64 bits, clock sequence plus node id with the variant bits, are
 * fixed at construction. Each generate call fills only the high 64 bits from a fresh UUIDTimer
 * timestamp.
 */
package cn.welnetor.jraf.impl;

import java.util.UUID;
import com.fasterxml.uuid.UUIDTimer;

/** 生成基于时间的Universally Unique Identifiers (UUID) */
public final class TimeBasedUuidGenerator extends UuidGenerator {

	/** 网络节点标识的提供者 */
	protected final NodeIdProvider nodeGenerator;

	/** 提供时间戳和时钟序列的时钟 */
	protected final UUIDTimer clock;

	/** 由时钟序列和节点标识组成的UUID低64位 */
	protected final long clockSeqAndNode;

	/** 创建一个基于时间的UUID产生器 */
	public TimeBasedUuidGenerator(NodeIdProvider nodeGenerator,
			UUIDTimer clock) {
		// Only bytes 8 onward are used: 8 and 9 take the clock sequence, 10 onward the node id.
		byte[] buf = new byte[16];
		// 未指定节点标识提供者时使用默认的
		if (nodeGenerator == null) {
			nodeGenerator = NodeIdProvider.getDefault();
		}
		this.nodeGenerator = nodeGenerator;
		// 节点标识写入第10字节起
		this.nodeGenerator.writeNodeId(buf, 10);
		int clockseq = clock.getClockSequence();
		buf[8] = (byte) (clockseq >> 8);
		buf[9] = (byte) clockseq;

		// 清除最高两位后置入variant位
		clockSeqAndNode = (BitConverter.toLong(buf, 8) << 2) >>> 2 | 0x8000000000000000L;
		// The clock has no default like the node provider, so a null clock already fails at
		// getClockSequence above.
		this.clock = clock;

	}

	public Binding getVersion() {
		return Binding.TIME_BASED;
	}

	/** 返回节点标识提供者 */
	public NodeIdProvider getNodeGenerator() {
		return nodeGenerator;
	}

	public UUID generate() {
		long time = clock.getTimestamp();

		// The low 32 bits of the timestamp become time_low; the high 32 bits carry time_mid in
		// their lower half and time_hi in their upper half.
		int timeHigh = (int) (time >>> 32);
		int timeLow = (int) time;
		// 交换高位时间的两个半字并写入版本号1
		timeHigh = (((timeHigh << 16) | (timeHigh >>> 16)) & ~0x0000F000)
				| 0x00001000;
		// Shifting left and then unsigned right by 32 keeps timeHigh as 32 unsigned bits, so a
		// negative int does not sign-extend over timeLow.
		return new UUID(((long) timeLow << 32)
				| ((((long) timeHigh) << 32) >>> 32), clockSeqAndNode);
	}
}
