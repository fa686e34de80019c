package com.elnovio.pl.system.util;

/**
 * A piece of code handed to a method that runs it, returning what the code computes.
 */
public interface Closure
{
  Object run();
}
