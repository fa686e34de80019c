/*
 * Print failure type whose four constructors pass an optional message and cause straight to
 * IOExceptionWithCause.
 */
package gw.api.print;

import com.elnovio.util.IOExceptionWithCause;

public class PrintException extends IOExceptionWithCause
{
  public PrintException()
  {
    super();
  }

  public PrintException(Throwable cause)
  {
    super(cause);
  }

  public PrintException(String strMessage)
  {
    super(strMessage);
  }

  public PrintException(String strMessage, Throwable cause)
  {
    super(strMessage, cause);
  }

}
