package com.elnovio.pl.perfdownload.platform.zipalyzer;

/**
 * Interface to frame the problem - each implementation will provide proper visitors to perform 2 passes through
 * contents of the zip - it allows for example to cache zip contents for later use or reset or other tasks
 *
 */
public interface TwoPassVisitor
{
  /**
   * Visitor for the first walk over the zip. It may cache content or collect data for the second
   * walk.
   */
  FileVisitor firstPassVisitor();
  /**
   * Visitor for the second walk, where checks can use what the first walk collected.
   */
  FileVisitor secondPassVisitor();
}
