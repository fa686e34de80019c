/*
 * Sets up file value widgets with one shared, stateless action listener. When the listener fires,
 * it streams the widget's current WebFile into the HTTP response.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.WebFileRenderUtil;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.api.web.WebFile;
import gw.lang.reflect.IType;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class FileValueWidgetConfig extends ValueWidgetConfig {
  private static final FileActionListener ACTION_LISTENER = new FileActionListener();

  /**
   * Construct a Config element for a FileValueWidget.
   */
  public FileValueWidgetConfig() {
    // Every config starts with the shared download listener.
    setAction(ACTION_LISTENER);
  }

  public void initFromOtherElement( PCFElementConfig otherConfig, IType modelValue ) {
    super.initFromOtherElement(otherConfig, modelValue);
    // A listener copied from the other element is kept; the download listener is used only when
    // none was copied.
    if(getActionListener() == null) {
      setAction(ACTION_LISTENER);
    }
  }

  private static class FileActionListener extends AbstractActionListener {
    public void onAction( SymbolProviderElement eventSource, WidgetEvent event ) {
      FileValueWidget widget = (FileValueWidget) eventSource;
      HttpServletResponse httpResponse = PLDependencies.getWebController().getResponse();
      WebFile webFile = (WebFile) widget.getModelValue();
      try {
        WebFileRenderUtil.renderWebFile(webFile, httpResponse);
      } catch(IOException ioe) {
        // Client aborts are matched by class-name suffix rather than by type. Any other
        // IOException is logged as a warning with the file name.
        if (ioe.getClass().getName().endsWith(".ClientAbortException")) {
          // the client aborted the transfer; silently ignore
        } else {
          PLLoggerCategory.UI.warn("Could not render web file \"" + webFile.getName() + "\"", ioe);
        }
      }
    }
  }
}
