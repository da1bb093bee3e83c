/*
 * Exercises three statistics types. StatisticCounter gives the count, extremes, mean and standard
 * deviation of long values. StatisticData counts occurrences per key. HistogramStatistic gives the
 * median and percentiles, built here for a fixed identifier. A second test checks that negative
 * first values still set both minimum and maximum.
 */
package torvatra.util.statistic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import torvatra.util.statistic.aggregation.HistogramStatistic;
import torvatra.util.statistic.aggregation.HistogramValueClonerHelper;
import torvatra.util.statistic.aggregation.HistogramValueMedianHelper;
import torvatra.util.statistic.aggregation.IHistogramStatisticIdentifier;

/**
 * Tests the counters, the keyed statistic and the histogram.
 */
public class StatisticCounterTest
{
    /**
     * A fixed identifier.
     */
    private static class Id implements IHistogramStatisticIdentifier<String>
    {
        /**
         * Every Id reports the same type, so any two compare as equal.
         */
        public String getType()
        {
            return "id";
        }

        public int compareTo(IHistogramStatisticIdentifier<String> identifier)
        {
            return getType().compareTo(identifier.getType());
        }
    }

    /**
     * Job 6: count, min, max, average and standard deviation; counting by key; median and
     * percentiles.
     */
    @Test
    public void counterKeyedStatisticAndHistogram()
    {
        StatisticCounter counter = new StatisticCounter();
        // The sum 40 over 8 values gives the mean 5. The squared deviations sum to
        // 9+1+1+1+0+0+4+16=32, and 32/8=4 gives a deviation of 2, which is the population form.
        for (long v : new long[] {2, 4, 4, 4, 5, 5, 7, 9})
        {
            counter.add(v);
        }
        assertEquals(8, counter.getCounter());
        assertEquals(2, counter.getMinValue());
        assertEquals(9, counter.getMaxValue());
        assertEquals(5D, counter.getAverage(), 1E-9);
        assertEquals(2D, counter.getStandardDeviation(), 1E-9);

        StatisticData<String, String> data = new StatisticData<String, String>();
        data.add("a");
        data.add("b");
        data.add("a");
        // size counts distinct keys, a and b, while getCounter reports that a was added twice.
        assertEquals(2, data.size());
        assertEquals(2, data.getCounter("a"));

        HistogramStatistic<Id, Long> histogram = new HistogramStatistic<Id, Long>(new Id(), HistogramValueMedianHelper.getInstance().getLongValueMedian());
        // Ten values from 10 down to 1; the median 5.5 is the mean of the middle values 5 and 6.
        for (long v = 10; v >= 1; v--)
        {
            histogram.add(v);
        }
        assertEquals(5.5D, histogram.getMedian().doubleValue(), 1E-9);
        // Over 1..10 the 25th percentile is 3 and the 75th is 8, and the 100th gives the maximum,
        // 10.
        assertEquals(3L, histogram.getPercentil(25));
        assertEquals(8L, histogram.getPercentil(75));
        assertEquals(10L, histogram.getPercentil(100));
        histogram.add(10L);
        // A second 10 makes eleven values, so the median becomes the sixth one, 6; the clone made
        // with the long cloner reports the same median.
        assertEquals(6L, histogram.clone(HistogramValueClonerHelper.getInstance().getLongValueCloner()).getMedian());
        // Index 9 holds value 10, now counted twice, which matches one entry per distinct value in
        // ascending order.
        assertEquals(2, histogram.getHistogramDataValues().get(9).getCounter());
    }

    /**
     * The first value sets minimum and maximum even when it is larger than 0 or negative.
     */
    @Test
    public void firstValueSetsMinAndMax()
    {
        StatisticCounter counter = new StatisticCounter();
        // Both values are negative, so min -7 and max -3 show that the first add sets both, rather
        // than a comparison against 0.
        counter.add(-3);
        counter.add(-7);
        assertEquals(-7, counter.getMinValue());
        assertEquals(-3, counter.getMaxValue());
    }
}
