/*
 * Supplies a ValueMetrics holding a name and four long values, either by creating a new
 * ElementSpecImpl or by recycling the one passed in.
 */
package cn.welnetor.jraf.impl;

public final class EntryFactory {

    public static ValueMetrics obtain(final String name, final long amount,
            final long countTime, final long runningTime, final long cpuTime,
            final ValueMetrics entry) {
        if (null == entry) {
            return new ElementSpecImpl(name, amount, countTime, runningTime,
                    cpuTime);
        } else {
            // A non-null entry must be an ElementSpecImpl; reset runs before the five values are
            // written into it.
            ElementSpecImpl elemSpec = (ElementSpecImpl) entry;
            elemSpec.reset();
            elemSpec.setFieldName(name);
            elemSpec.setStartTime(amount);
            elemSpec.setContentLength(countTime);
            elemSpec.setBytesRead(runningTime);
            elemSpec.setCurrentTime(cpuTime);
            return elemSpec;
        }
    }
}
