/*
 * Configures a file input widget and attaches one shared, stateless action listener to every
 * instance. When the action fires, that listener copies the widget's current value to the client,
 * whether it is a single WebFile or a collection of them, one file at a time. The config also
 * holds the button text and value-displayed expressions, the multiple flag and the raw dropzone id
 * list.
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

/**
 * The config for a widget representing a file input
 */
public class FileValueWidgetConfig extends ValueWidgetConfig {

  /**
   * A single stateless instance, shared by every config.
   */
  private static final ActionListener ACTION_LISTENER = new FileActionListener();

  private IMethodHandle _buttonText;
  private boolean _multiple;
  private IMethodHandle _valueDisplayed;
  private String _dropzoneWidgets;

  public FileValueWidgetConfig() {
    setAction(ACTION_LISTENER);
  }

  private static class FileActionListener extends AbstractActionListener {
    @Override
    public void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
      // The event source is cast to FileValueWidget unchecked; values that are neither a WebFile
      // nor a Collection are ignored.
      Object modelValue = ((FileValueWidget) eventSource).getModelValue();
      if (modelValue instanceof WebFile) {
        renderFile((WebFile) modelValue);
      }
      else if (modelValue instanceof Collection) {
        //noinspection unchecked
        Collection<WebFile> webFiles = (Collection<WebFile>) modelValue;
        for (WebFile webFile : webFiles) {
          renderFile(webFile);
        }
      }
    }

    private void renderFile(WebFile webFile) {
      // Catches IOException for each file, so a failure on one file does not stop the remaining
      // files in a collection.
      try {
        WebFileUtil.copyFileToClient(webFile);
      }
      catch (IOException ioe) {
        // If it's got 'ClientAbortException' in the name of the exception class, don't log it
        if (ioe.getClass().getName().endsWith(".ClientAbortException")) {
          return;
        }
        // otherwise, log it as a warning
        PLLoggerCategory.UI.warn("Could not render web file \"" + webFile.getName() + "\"", ioe);
      }
    }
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

  public List<String> getDropzoneWidgets() {
    String dropzoneWidgets = _dropzoneWidgets != null ? _dropzoneWidgets : "";
    // Splits the raw string on commas, trims each part and drops empty parts; for example, " a,
    // ,b" gives [a, b], and null gives an empty list.
    return Splitter.on(',').omitEmptyStrings().trimResults().splitToList(dropzoneWidgets);
  }
}
