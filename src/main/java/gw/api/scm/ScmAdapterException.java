/*
 * Checked exception whose cause-only constructor takes its message from the cause that
 * ExceptionUtil finds, while keeping the given throwable as the cause.
 */
package gw.api.scm;

import com.elnovio.util.ExceptionUtil;

public class ScmAdapterException extends Exception {
  
  public ScmAdapterException(String message) {
    super(message);
  }
  
  public ScmAdapterException(Throwable cause) {
    super(ExceptionUtil.findExceptionCause(cause).getMessage(), cause);
  }
  
  public ScmAdapterException(String message, Throwable cause) {
    super(message, cause);
  }
  
}
