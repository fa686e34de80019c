/*
 * Accumulates the count, sum, sum of squares and maximum of int observations, one at a time
 * through update or in bulk through merge, and derives the mean, sample variance and standard
 * deviation from them. The four-argument constructor builds a fixed snapshot that stores its
 * variance directly and rejects update and merge. equals and hashCode go by count, sum, variance
 * and maximum, never by the sum of squares.
 */
package com.elnovio.pl.system.profiler;

public class SummaryStatistics {

    /** number of observations */
    private int n = 0;
    /** sum of observations */
    private int sum = 0;
    /** sum of observations squared */
    private long sumSqr = 0;
    /** sample variance */
    private double variance = 0;
    /** whether the variance is known in advance or calculated from data */
    private final boolean varianceSpecified;
    /**
     * Starts at 0 and only changes through Math.max, so it reads 0 when nothing has been observed.
     */
    private int max = 0;

    public SummaryStatistics() {
        varianceSpecified = false;
    }

    public SummaryStatistics(int n, int sum, double variance, int max) {
        this.n = n;
        this.sum = sum;
        this.variance = variance;
        this.varianceSpecified = true;
        this.max = max;
    }

    public void update(int x) {
        // A snapshot's variance is a stored value that cannot follow new data, so adding
        // observations would put it out of step with count and sum.
        if (varianceSpecified) throw new IllegalStateException("Cannot update saved statistics");
        n++;
        sum += x;
        // The widening to long happens before the multiply so that the square cannot overflow int;
        // for example, 50000 * 50000 is 2.5e9, which is above Integer.MAX_VALUE.
        sumSqr += (long) x * x;
        max = Math.max(x, max);
    }

    public void merge(SummaryStatistics s) {
        if (varianceSpecified) throw new IllegalStateException("Cannot update saved statistics");
        n += s.n;
        sum += s.sum;
        sumSqr += s.sumSqr;
        max = Math.max(s.max, max);
    }

    public int getCount() {
        return n;
    }

    public int getSum() {
        return sum;
    }

    public double getMean() {
        return (n == 0) ? 0 : (double) sum / n;
    }

    public double getVariance() {
        // Uses the one-pass form (sumSqr - sum²/n) / (n - 1); for observations 2 and 4 that is (20
        // - 36/2) / 1 = 2. Fewer than two observations yield 0, and Math.abs keeps the result
        // non-negative.
        return varianceSpecified ? variance : (n == 0 || n == 1) ? 0 : Math.abs((sumSqr - ((double) sum * sum / n)) / (n - 1));
    }

    public double getStandardDeviation() {
        double stdDev = 0.0;
        // With a count of 0 or 1 the result is 0, even for a snapshot whose stored variance is
        // nonzero.
        if (getCount() > 1) {
            stdDev = Math.sqrt(getVariance());
        }
        return stdDev;
    }

    public int getMaximum() {
        return max;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SummaryStatistics that = (SummaryStatistics)o;

        if (max != that.max) return false;
        if (n != that.n) return false;
        if (sum != that.sum) return false;
        // Compares the derived variance rather than sumSqr, so a snapshot and a live accumulator
        // that have the same figures are equal.
        if (Double.compare(that.getVariance(), getVariance()) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = n;
        result = 31 * result + sum;
        // Both +0.0 and -0.0 compare equal to +0.0d here, so a zero variance of either sign hashes
        // to 0.
        temp = getVariance() != +0.0d ? Double.doubleToLongBits(getVariance()) : 0L;
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        result = 31 * result + max;
        return result;
    }
}
