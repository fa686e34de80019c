package gw.pl.io;

/**
 * Work done on each line read from a file. Returning false stops the reading.
 */
public interface LineBlock {
  boolean run(String line);
}
