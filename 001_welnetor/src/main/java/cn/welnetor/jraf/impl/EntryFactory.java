package cn.welnetor.jraf.impl;

public final class EntryFactory {

    public static ValueMetrics obtain(final String name, final long amount,
            final long countTime, final long runningTime, final long cpuTime,
            final ValueMetrics entry) {
        if (null == entry) {
            return new ElementSpecImpl(name, amount, countTime, runningTime,
                    cpuTime);
        } else {
            ElementSpecImpl elemSpec = (ElementSpecImpl) entry;
            elemSpec.reset();
            elemSpec.setName(name);
            elemSpec.setAmount(amount);
            elemSpec.setCountTime(countTime);
            elemSpec.setRunningTime(runningTime);
            elemSpec.setCpuTime(cpuTime);
            return elemSpec;
        }
    }
}
