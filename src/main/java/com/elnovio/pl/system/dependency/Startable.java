package com.elnovio.pl.system.dependency;

/**
 * A server component that InitTab starts when the server enters a run level and stops when it
 * leaves it.
 */
public interface Startable {
  void start() throws Exception;

  void stop() throws Exception;
}
