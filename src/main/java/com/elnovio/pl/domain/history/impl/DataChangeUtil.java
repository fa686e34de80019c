/*
 * Keeps one Appendable per thread for collecting data change output. DataChangeImpl binds its own
 * builder before running a program; other threads get a builder created on first use.
 */
package com.elnovio.pl.domain.history.impl;

import com.elnovio.pl.system.logging.DetailLoggingBundleTransactionCallback;

import gw.pl.persistence.core.Bundle;

public class DataChangeUtil
{
  private static final ThreadLocal<Appendable> _threadAppender = new ThreadLocal<Appendable>();

  static void setLocalAppender(Appendable appender) {
    _threadAppender.set(appender);
  }

  public void setDetailResultWriting(Bundle bundle)
  {
    // Detail logging from the bundle's transactions is written to this thread's results writer.
    bundle.addBundleTransactionCallback(new DetailLoggingBundleTransactionCallback(getResultsWriter()));
  }

  public Appendable getResultsWriter() {
    Appendable appender = _threadAppender.get();

    // With no appender bound, a new builder is created and bound, so later calls on the same
    // thread share it.
    if (appender == null) {
      appender = new StringBuilder();
      _threadAppender.set(appender);
    }

    return _threadAppender.get();
  }

}
