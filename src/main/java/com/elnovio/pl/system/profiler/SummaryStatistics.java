/*
 * Accumulates the count, sum, sum of squares and maximum of int samples to give mean, variance and
 * standard deviation. An instance built from saved figures holds a fixed variance and rejects
 * further updates.
 */
package com.elnovio.pl.system.profiler;

public class SummaryStatistics {
  private int n=0;
  private int sum=0;
  private long sumSqr=0;
  private double variance=0;
  private final boolean varianceSpecified;
  private int max=0;

  public SummaryStatistics() {
    varianceSpecified = false;
  }

  public SummaryStatistics(int n, int sum, double variance, int max) {
    this.n=n;
    this.sum=sum;
    this.variance=variance;
    this.varianceSpecified=true;
    this.max=max;
  }

  public void update(int x) {
    if (varianceSpecified) {
      throw new IllegalStateException("Cannot update saved statistics");
    }
    n++;
    sum+=x;
    // Widening to long before multiplying keeps x*x from overflowing int; 50000 squared would
    // otherwise wrap.
    sumSqr+=(long) x*x;
    max = Math.max(x, max);
  }

  public void merge(SummaryStatistics other) {
    if (varianceSpecified) {
      throw new IllegalStateException("Cannot update saved statistics");
    }
    n+=other.n;
    sum+=other.sum;
    sumSqr+=other.sumSqr;
    max = Math.max(other.max, max);
  }

  public int getCount() {
    return n;
  }
  public int getSum() {
    return sum;
  }
  public int getSumOfSquares() {
    return (int) sumSqr;
  }

  public double getMean() {
    return (n==0)? 0 : (double) sum / n;
  }
  public double getVariance() {
    if (varianceSpecified) {
      return variance;
    }
    else {
      // Sample variance from the running sums: samples 2 and 4 give n=2, sum=6 and sumSqr=20, so
      // (20 - 36/2)/1 = 2.
      return (n==0 || n==1)? 0 : Math.abs((sumSqr- ((double) sum*sum)/n )/(n-1));
    }
  }

  public double getStandardDeviation() {
    final double stdDev;
    if (getCount() > 1) {
      stdDev = Math.sqrt(getVariance());
    } else {
      stdDev = 0.0;
    }
    return stdDev;
  }

  


  public int getMaximum() {
    return max;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SummaryStatistics that = (SummaryStatistics) o;

    // The sum of squares is not compared. Variance goes through getVariance, so computed and saved
    // instances are compared by the same figure.
    if (max != that.max) return false;
    if (n != that.n) return false;
    if (sum != that.sum) return false;
    if (Double.compare(that.getVariance(), getVariance()) != 0) return false;

    return true;
  }

  public int hashCode() {
    int result;
    long temp;
    result = n;
    result = 31 * result + sum;
    // Zero, and negative zero, which compares equal to it, both hash as 0L.
    temp = getVariance() != +0.0d ? Double.doubleToLongBits(getVariance()) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + max;
    return result;
  }
}
