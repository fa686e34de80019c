/*
 * Keeps one Appendable per thread and hands it to a detail-logging bundle callback. The
 * thread-local is static, so all instances share it.
 */
package gw.pl.util;

import com.elnovio.pl.system.logging.DetailLoggingBundleTransactionCallback;

import gw.pl.persistence.core.Bundle;

public class DataChangeUtil
{
  private static final ThreadLocal<Appendable> _threadAppender = new ThreadLocal<Appendable>();

  // directs results written on the current thread to the given appendable
  public static void setLocalAppender(Appendable appender)
  {
    _threadAppender.set(appender);
  }

  public void setDetailResultWriting(Bundle bundle)
  {
    bundle.addBundleTransactionCallback(new DetailLoggingBundleTransactionCallback(getResultsWriter()));
  }

  /**
   * Creates and stores a StringBuilder on first use, so repeated calls on one thread return the
   * same writer.
   */
  public Appendable getResultsWriter()
  {
    Appendable appender = _threadAppender.get();
    if( appender == null )
    {
      appender = new StringBuilder();
      _threadAppender.set(appender);
    }
    return _threadAppender.get();
  }

}
