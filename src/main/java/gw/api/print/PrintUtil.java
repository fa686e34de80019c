/*
 * Exposes print-mode flags to UI scripts: a CSV flag kept here and set only from within this
 * package, and the PDF flag read from PrintAction. Either flag reads as false when never set.
 */
package gw.api.print;

import com.elnovio.util.ScopedThreadLocal;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class PrintUtil
{
  private static ScopedThreadLocal _isPrintCSV = new ScopedThreadLocal(ScopedThreadLocal.STATIC_SCOPE);

  @Scriptable (ScriptabilityModifier.HIDDEN)
  static void setPrintCSV(boolean print)
  {
    _isPrintCSV.set(print);
  }

  @Scriptable (ScriptabilityModifier.UI)
  public static boolean isPrintingCSV()
  {
    return Boolean.TRUE.equals(_isPrintCSV.get());
  }

  @Scriptable (ScriptabilityModifier.UI)
  public static boolean isPrintingPDF()
  {
    return PrintAction.isPrinting();
  }

  private PrintUtil()
  {
  }
}
