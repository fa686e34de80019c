/*
 * Carries the file widget's configuration: button text and value-displayed expressions, the
 * multiple flag, a triggered widget id and a comma-separated list of dropzone widget ids. Every
 * instance installs one shared action listener, which streams the widget's model value to the
 * client, either a single file or each file in a collection.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Splitter;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.api.web.WebFile;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public class FileValueWidgetConfig extends ValueWidgetConfig {

  /**
   * The listener has no fields, so one instance is shared by all configs.
   */
  private static final ActionListener ACTION_LISTENER = new FileActionListener();

  private IMethodHandle _buttonText;
  private boolean _multiple;
  private String _triggeredWidget = null;
  private IMethodHandle _valueDisplayed;
  private String _dropzoneWidgets;

  /**
   * This class has an action listener that will forward the file to the client.
   */
  private static class FileActionListener extends AbstractActionListener {
    @Override
    public void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
      FileValueWidget fileInput = (FileValueWidget) eventSource;
      Object file = fileInput.getModelValue();
      if (file instanceof WebFile) {
        renderFile((WebFile) file);
      } else if (file instanceof Collection) {
        //noinspection unchecked
        Collection<WebFile> webFiles = (Collection<WebFile>) file;
        for (WebFile webFile : webFiles) {
          renderFile(webFile);
        }
      }
    }

    private void renderFile(WebFile webFile) {
      try {
        WebFileUtil.copyFileToClient(webFile);
      } catch (IOException ioe) {
        // Client aborts are matched by class-name suffix and skipped without logging; other I/O
        // failures are logged as warnings. In both cases any remaining files in a collection are
        // still sent.
        if (!ioe.getClass().getName().endsWith(".ClientAbortException")) { //NON-NLS
          String errMsg = "Could not render web file \"" + webFile.getName() + '\"';
          PLLoggerCategory.UI.warn(errMsg, ioe);
        }
        return;
      }
    }
  }

  public FileValueWidgetConfig() {
    super();
    setAction(ACTION_LISTENER);
  }

  public IMethodHandle getButtonText() {
    return _buttonText;
  }

  public boolean isMultiple() {
    return _multiple;
  }

  public IMethodHandle getValueDisplayed() {
    return _valueDisplayed;
  }

  public String getTriggeredWidget() {
    return _triggeredWidget;
  }

  public List<String> getDropzoneWidgets() {
    // A null setting counts as empty; entries are trimmed and blanks dropped, so "a, ,b " yields
    // [a, b].
    String toParse = _dropzoneWidgets != null ? _dropzoneWidgets : "";
    return Splitter.on(',').omitEmptyStrings().trimResults().splitToList(toParse);
  }
}
