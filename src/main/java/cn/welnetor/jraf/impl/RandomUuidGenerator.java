package cn.welnetor.jraf.impl;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

/**
 * Implementation of UUID generator that uses generation method 4, 
 * Random-based generator. If no random number generator is given,
 * a secure one is used.
 */
public final class RandomUuidGenerator extends UuidGenerator {
    protected static Random sharedRandom = null;

    protected final Random random;
    protected final boolean secure;
    
    /**
     * Constructor that may accept given instance of random number generator.
     * If <code>null</code> is passed, a secure random number generator is used.
     */
    public RandomUuidGenerator(Random rnd) {
        if (rnd == null) {
            rnd = SecureRandomHolder.getRandom();
            secure = true;
        } else {
            secure = (rnd instanceof SecureRandom);
        }
        random = rnd;
    }

    @Override
    public Binding getVersion() {
        return Binding.RANDOM_BASED;
    }

    @Override
    public UUID generate() {
        long r1, r2;
        
        if (secure) {
            byte[] buffer = new byte[16];
            random.nextBytes(buffer);
            r1 = readLong(buffer, 0);
            r2 = readLong(buffer, 8);
        } else {
    		Random rnd = random;
            r1 = rnd.nextLong();
            r2 = rnd.nextLong();
        }
        
        /* Time fields aren't used; everything else is random */
        int typeValue = Binding.RANDOM_BASED.getTypeValue();
        // clear the version nibble and put the type value in it
        long l1 = ((r1 & ~0xF000L) | (typeValue << 12));
        // and constant "variant" bits
        long l2 = (((r2 << 2) >>> 2) | 0x8000000000000000L);

        return new UUID(l1, l2);
    }

    // 按大端顺序从字节数组读取数值
    private static final long readLong(byte[] buffer, int offset) {
        return (readInt(buffer, offset) << 32) + ((readInt(buffer, offset + 4) << 32) >>> 32);
    }
    
    private static final long readInt(byte[] buffer, int offset) {
        return (buffer[offset] << 24L) + ((buffer[++offset] & 0xFF) << 16L) + ((buffer[++offset] & 0xFF) << 8L) + (buffer[++offset] & 0xFF);
    }
        
}
