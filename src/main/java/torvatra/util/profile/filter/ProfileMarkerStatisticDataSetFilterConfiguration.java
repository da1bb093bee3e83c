package torvatra.util.profile.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import torvatra.util.profile.statistic.IProfileMarkerStatisticDataSet;
import torvatra.util.statistic.StatisticCounter;

/**
 * The sort order and selection of profile statistic data sets in a report, parsed from a configuration such as
 * <code>most_expensive(50%) + std_dev(50%) + call_num(&gt;5)</code>.
 * <p>
 * The configuration is a list of terms joined by <code>+</code>. A term is a criterion, optionally followed by a
 * limit in brackets:
 * <ul>
 * <li><code>most_expensive</code>: the total time (sum of all calls), highest first;</li>
 * <li><code>std_dev</code>: the standard deviation, highest first;</li>
 * <li><code>call_num</code>: the number of calls, highest first;</li>
 * <li><code>(N%)</code>: only the first N percent of the data sets in this order (rounded up);</li>
 * <li><code>(&gt;N)</code>: only the data sets whose criterion value is greater than N.</li>
 * </ul>
 * {@link #filter(List)} takes the data sets selected by the first term in its order, then those selected by the next
 * term that are not yet taken, and so on.
 */
public class ProfileMarkerStatisticDataSetFilterConfiguration
{
    /** The pattern of a term. */
    private static final Pattern TERM_PATTERN = Pattern.compile("([a-z_]+)\\s*(?:\\(\\s*(?:(\\d+)\\s*%|>\\s*(\\d+))\\s*\\))?");

    /** The terms. */
    private final List<Term> termList;

    /**
     * Constructor.
     * 
     * @param termList the terms
     */
    private ProfileMarkerStatisticDataSetFilterConfiguration(List<Term> termList)
    {
        this.termList = termList;
    }

    /**
     * Parse a configuration.
     * 
     * @param configuration the configuration, e.g. <code>most_expensive + std_dev</code>
     * @return the filter configuration
     * @throws IllegalArgumentException if the configuration is invalid
     */
    public static ProfileMarkerStatisticDataSetFilterConfiguration parse(String configuration)
    {
        // Null or blank input is rejected here with its own message, before any term is parsed.
        if (configuration == null || configuration.trim().length() == 0)
        {
            throw new IllegalArgumentException("Empty profile sort order!");
        }

        List<Term> termList = new ArrayList<Term>();
        // The limit -1 keeps trailing empty parts, so "a +" or "a + + b" fails on the empty term
        // instead of dropping it silently.
        for (String part : configuration.split("\\+", -1))
        {
            Matcher matcher = TERM_PATTERN.matcher(part.trim().toLowerCase(Locale.ROOT));
            // matches() requires the whole part to fit. A name takes only lower-case letters and
            // underscores, and a term can have at most one bracket, holding either a percentage or
            // a threshold.
            if (!matcher.matches())
            {
                throw new IllegalArgumentException("Invalid profile sort order [" + configuration + "]: [" + part.trim() + "]!");
            }

            // The pattern accepts any such name, so unknown names are caught here.
            Criterion criterion = Criterion.fromName(matcher.group(1));
            if (criterion == null)
            {
                throw new IllegalArgumentException("Invalid profile sort order [" + configuration + "]: unknown [" + matcher.group(1) + "]!");
            }

            if (matcher.group(2) != null)
            {
                // The pattern allows only digits, so the percentage is never negative. Digit
                // strings beyond the int range throw NumberFormatException, which is an
                // IllegalArgumentException.
                int percent = Integer.parseInt(matcher.group(2));
                if (percent > 100)
                {
                    // 0% is accepted, and that term then selects nothing.
                    throw new IllegalArgumentException("Invalid profile sort order [" + configuration + "]: " + percent + "% is more than 100%!");
                }
                termList.add(new Term(criterion, percent, -1));
            }
            else if (matcher.group(3) != null)
            {
                // A threshold of 0 is a real limit; -1 can stand for "none" because the pattern
                // never yields a negative number. Too many digits throw NumberFormatException, as
                // above.
                termList.add(new Term(criterion, -1, Long.parseLong(matcher.group(3))));
            }
            else
            {
                termList.add(new Term(criterion, -1, -1));
            }
        }
        return new ProfileMarkerStatisticDataSetFilterConfiguration(termList);
    }

    /**
     * @return the configuration in its normal form, e.g. <code>most_expensive(50%) + call_num(&gt;5)</code>
     */
    public String toConfiguration()
    {
        // This normal form has lower-case names, " + " between terms and no spaces inside
        // brackets. equals and hashCode rely on it, so "STD_DEV ( 50 % )" equals "std_dev(50%)".
        StringBuilder buffer = new StringBuilder();
        for (Term term : termList)
        {
            if (buffer.length() > 0)
            {
                buffer.append(" + ");
            }
            buffer.append(term);
        }
        return buffer.toString();
    }

    /**
     * Sort and select data sets.
     * 
     * @param <T> the type of the data sets
     * @param list the data sets
     * @return the selected data sets in their order
     */
    public <T extends IProfileMarkerStatisticDataSet> List<T> filter(List<T> list)
    {
        // The insertion-ordered set keeps a data set where the earliest term selecting it put it.
        // Later terms that select it again (by the data sets' equals) do not move or repeat it.
        Set<T> result = new LinkedHashSet<T>();
        for (Term term : termList)
        {
            // Each term sorts its own copy, so the input list is left unchanged and the terms do
            // not affect each other's order.
            List<T> sorted = new ArrayList<T>(list);
            final Criterion criterion = term.criterion;
            Collections.sort(sorted, new Comparator<T>()
            {
                /**
                 * {@inheritDoc}
                 */
                public int compare(T a, T b)
                {
                    // Comparing b with a gives highest first. Collections.sort is stable, so ties
                    // keep their input order.
                    return Double.compare(criterion.getValue(b.getStatisticCounter()), criterion.getValue(a.getStatisticCounter()));
                }
            });

            int count = sorted.size();
            if (term.percent >= 0)
            {
                // Rounding up: 7 data sets at 50% take ceil(3.5) = 4, so any percentage above 0 of
                // a non-empty list takes at least one.
                count = (int)Math.ceil(sorted.size() * term.percent / 100.0);
            }
            for (int i = 0; i < count; i++)
            {
                T dataSet = sorted.get(i);
                // The threshold is strict: call_num(>5) drops data sets with exactly 5 calls.
                // Without a percentage, the whole sorted list is checked.
                if (term.threshold < 0 || criterion.getValue(dataSet.getStatisticCounter()) > term.threshold)
                {
                    result.add(dataSet);
                }
            }
        }
        return new ArrayList<T>(result);
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return toConfiguration().hashCode();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        return toConfiguration().equals(((ProfileMarkerStatisticDataSetFilterConfiguration)obj).toConfiguration());
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return toConfiguration();
    }

    /**
     * The criteria of a term.
     */
    private enum Criterion
    {
        /** The total time. */
        MOST_EXPENSIVE("most_expensive"),
        /** The standard deviation. */
        STD_DEV("std_dev"),
        /** The number of calls. */
        CALL_NUM("call_num");

        /** The name in the configuration. */
        private final String configurationName;

        /**
         * Constructor.
         * 
         * @param configurationName the name in the configuration
         */
        Criterion(String configurationName)
        {
            this.configurationName = configurationName;
        }

        /**
         * @param name a name in the configuration
         * @return the criterion or null if the name is unknown
         */
        static Criterion fromName(String name)
        {
            // Names are compared with the lower-cased configuration and must fit the term pattern,
            // so each configuration name must be lower case, made only of letters and underscores,
            // and distinct.
            for (Criterion c : values())
            {
                if (c.configurationName.equals(name))
                {
                    return c;
                }
            }
            return null;
        }

        /**
         * @param counter the statistic counter of a data set
         * @return the value of this criterion
         */
        double getValue(StatisticCounter counter)
        {
            switch (this)
            {
                case MOST_EXPENSIVE:
                    return counter.getSum();
                case STD_DEV:
                    return counter.getStandardDeviation();
                // CALL_NUM falls through to this default, so a new criterion needs its own case or
                // it is treated as the call count.
                default:
                    return counter.getCounter();
            }
        }
    }

    /**
     * A term: a criterion with an optional limit.
     */
    private static final class Term
    {
        /** The criterion. */
        final Criterion criterion;

        /** The percentage to take, -1 for no percentage limit. */
        final int percent;

        /** The value to exceed, -1 for no threshold. */
        final long threshold;

        /**
         * Constructor.
         * 
         * @param criterion the criterion
         * @param percent the percentage to take, -1 for none
         * @param threshold the value to exceed, -1 for none
         */
        Term(Criterion criterion, int percent, long threshold)
        {
            this.criterion = criterion;
            this.percent = percent;
            this.threshold = threshold;
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            // Percentage is tested first, as in parse; the pattern never lets a term have both
            // limits, so at most one is printed.
            if (percent >= 0)
            {
                return criterion.configurationName + "(" + percent + "%)";
            }
            if (threshold >= 0)
            {
                return criterion.configurationName + "(>" + threshold + ")";
            }
            return criterion.configurationName;
        }
    }
}
