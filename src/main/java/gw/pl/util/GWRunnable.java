package gw.pl.util;

/**
 * A unit of work that may throw any exception, e.g. the body of a transaction.
 */
public interface GWRunnable {
  void run() throws Exception;
}
