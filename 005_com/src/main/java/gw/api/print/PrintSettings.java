package gw.api.print;

import com.google.common.base.Strings;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.web.panel.PanelIteratorEntryCheckBoxInputWidget;
import com.elnovio.pl.web.print.process.PrintProcessorFactory;
import com.elnovio.pl.web.widget.Widget;

import gw.api.system.PLConfigParameters;
import gw.lang.reflect.IType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The PrintSettings class allows you to change some print settings.
 */
public class PrintSettings
{

  /**
   * This class holds the rendering settings for the print module, including settings that you can not change via the public API
   */
  public static class InternalPrintSettings
  {
    /**
     * Ids of the widgets that are ignored.
     */
    private HashSet<String> _ignoreWidgetList = new HashSet<String>();

    /**
     * Widget classes that are ignored (exact class match).
     */
    private HashSet<Class<? extends Widget>> _ignoreWidgetTypes = new HashSet<Class<? extends Widget>>();

    /**
     * Defaults to false. It can only be changed from within this package.
     */
    private boolean _printListViewOnly = false;

    private HashMap _listViewTitleMap = new HashMap();

    private int _maxFOPClaimPrintFileSize;

    private int _listViewBlockSize;

    private int _maxNestedListViewSize;

    private PrintProcessorFactory _factory;

    /**
     * Ignore this widget when creating text and output.
     */
    public void excludeWidget(String widgetId)
    {
      _ignoreWidgetList.add(widgetId);
    }

    public boolean isWidgetExcluded(String widgetId)
    {
      // A null id is never excluded.
      return widgetId != null && _ignoreWidgetList.contains(widgetId);
    }

    public boolean isWidgetExcluded(Class<? extends Widget> type)
    {
      // Exact class lookup: a null type or a subclass of an excluded type returns false.
      return type != null && _ignoreWidgetTypes.contains(type);
    }

    public boolean isPrintListViewOnly()
    {
      return _printListViewOnly;
    }

    void setPrintListViewOnly(boolean b)
    {
      _printListViewOnly = b;
    }

    public PrintProcessorFactory getPrintProcessorFactory()
    {
      return _factory;
    }

    public void setPrintProcessorFactory(PrintProcessorFactory factory)
    {
      _factory = factory;
    }

    void addListViewTitle(String listViewWidgetId, String displayLabel)
    {
      if (listViewWidgetId != null)
      {
        // A null id is ignored, and a null label is stored as "" so that a known id never maps to
        // null.
        _listViewTitleMap.put(listViewWidgetId, (displayLabel == null ? "" : displayLabel));
      }
    }

    public String getListViewTitle(String listViewWidgetId)
    {
      // A null id gives "", but an id that was never added gives null.
      return (listViewWidgetId != null ? (String) _listViewTitleMap.get(listViewWidgetId) : "");
    }

    public int getMaxFOPClaimPrintFileSize()
    {
      return _maxFOPClaimPrintFileSize;
    }

    /**
     * Private, but PrintSettings can call it because the class is nested. It is set only from
     * config.
     */
    private void setMaxFOPClaimPrintFileSize(Integer i)
    {
      _maxFOPClaimPrintFileSize = i;
    }

    public int getListViewBlockSize()
    {
      return _listViewBlockSize;
    }

    public void setListViewBlockSize(int i)
    {
      _listViewBlockSize = i;
    }

    public int getMaxNestedListViewSize()
    {
      return _maxNestedListViewSize;
    }

    public void setMaxNestedListViewSize(int i)
    {
      _maxNestedListViewSize = i;
    }
  }

  /**
   * This is the same instance as PrintProcessorFactory.XSL_FACTORY and can be passed to
   * setPrintProcessorFactory.
   */
  public static final PrintProcessorFactory DEBUG_XSL_FACTORY = PrintProcessorFactory.XSL_FACTORY;

  private InternalPrintSettings _internalSettings = null;

  /**
   * Default constructor
   */
  public PrintSettings()
  {
    // The internal settings must exist before loadSettingsFromConfig runs, because it writes the
    // size limits into them.
    _internalSettings = new InternalPrintSettings();

    // Widget types are excluded by exact class match, so subclasses of this checkbox widget still
    // print unless added themselves.
    _internalSettings._ignoreWidgetTypes.add(PanelIteratorEntryCheckBoxInputWidget.class);

    // populate from the config parameters
    loadSettingsFromConfig();
  }
  
  @SuppressWarnings("unchecked")
  public Map<String, PrintTemplateParameter> getUserRenderParameters()
  {
    // Returns the live map, not a copy, so changes made by callers change these settings.
    return _customerRenderParameters;
  }

  /**
   * typeOfValue is required. The names "html" and "escape" are reserved. A repeated name replaces
   * the earlier entry, and a null name is accepted as a key.
   */
  public void addUserRenderParameter(String name, Object value, IType typeOfValue)
  {
    if (typeOfValue == null)
    {
      throw new IllegalArgumentException("'typeOfValue' cannnot be null");
    }

    // make sure there is no user defined render parameter with a system-defined name
    if (StringUtils.equals(name, "html") ||
        StringUtils.equals(name, "escape"))
    {
      throw new IllegalArgumentException("Parameter name conflicts with system-defined render parameter name.");
    }

    _customerRenderParameters.put(name, new PrintTemplateParameter(name, value, typeOfValue));
  }

  /**
   * Returns the outputFileName.
   */
  public String getOutputFilename()
  {
    return _outputFileName;
  }

  /**
   * Returns the pdfOutputExtension.
   */
  public String getPdfOutputExtension()
  {
    return _pdfOutputExtension;
  }

  /**
   * Returns the csvOutputExtension.
   */
  public String getCsvOutputExtension()
  {
    return _csvOutputExtension;
  }

  /**
   * Returns the pdfOutputMimeType.
   */
  public String getPdfOutputMimeType()
  {
    return _pdfOutputMimeType;
  }

  /**
   * Returns the csvOutputMimeType.
   */
  public String getCsvOutputMimeType()
  {
    return _csvOutputMimeType;
  }

  /**
   * Method to set the name of the output file
   */
  public void setOutputFilename(String filename)
  {
    this._outputFileName = ensureNotEmpty(filename, "OutputFilename");
  }

  /**
   * Method to set the pdf output extension
   */
  public void setPdfOutputExtension(String ext)
  {
    this._pdfOutputExtension = ensureNotEmpty(ext, "PdfOutputExtension");
  }

  /**
   * Method to set the csv output extension
   */
  public void setCsvOutputExtension(String ext)
  {
    this._csvOutputExtension = ensureNotEmpty(ext, "CsvOutputExtension");
  }

  /**
   * Method to set the pdf output mime type
   */
  public void setPdfOutputMimeType(String mimeType)
  {
    this._pdfOutputMimeType = ensureNotEmpty(mimeType, "PdfOutputMimeType");
  }

  /**
   * Method to set the csv output mime type
   */
  public void setCsvOutputMimeType(String mimeType)
  {
    this._csvOutputMimeType = ensureNotEmpty(mimeType, "CsvOutputMimeType");
  }

  /**
   * Returns the headerLabel.
   */
  public String getHeaderLabel()
  {
    return _headerLabel;
  }

  /**
   * Sets the headerLabel.
   */
  public void setHeaderLabel(String headerLabel)
  {
    this._headerLabel = headerLabel;
  }

  /**
   * Returns the pageHeight.
   */
  public String getPageHeight()
  {
    return _pageHeight;
  }

  /**
   * Sets the pageHeight.
   */
  public void setPageHeight(String pageHeight)
  {
    this._pageHeight = pageHeight;
  }

  /**
   * Returns the pageWidth.
   */
  public String getPageWidth()
  {
    return _pageWidth;
  }

  /**
   * Sets the pageWidth.
   */
  public void setPageWidth(String pageWidth)
  {
    this._pageWidth = pageWidth;
  }

  /**
   * Returns the marginTop.
   */
  public String getMarginTop()
  {
    return _marginTop;
  }

  /**
   * Sets the marginTop.
   */
  public void setMarginTop(String marginTop)
  {
    this._marginTop = marginTop;
  }

  /**
   * Returns the marginBottom.
   */
  public String getMarginBottom()
  {
    return _marginBottom;
  }

  /**
   * Sets the marginBottom.
   */
  public void setMarginBottom(String marginBottom)
  {
    this._marginBottom = marginBottom;
  }

  /**
   * Returns the marginLeft.
   */
  public String getMarginLeft()
  {
    return _marginLeft;
  }

  /**
   * Sets the marginLeft.
   */
  public void setMarginLeft(String marginLeft)
  {
    this._marginLeft = marginLeft;
  }

  /**
   * Returns the marginRight.
   */
  public String getMarginRight()
  {
    return _marginRight;
  }

  /**
   * Sets the marginRight.
   */
  public void setMarginRight(String marginRight)
  {
    this._marginRight = marginRight;
  }

  /**
   * Returns the fontSize.
   */
  public String getFontSize()
  {
    return _fontSize;
  }

  /**
   * Method to get the header font size.
   */
  public String getHeaderFontSize()
  {
    return _headerFontSize;
  }

  /**
   * Method to set the header font size.
   */
  public void setHeaderFontSize(String headerFontSize)
  {
    _headerFontSize = headerFontSize;
  }

  /**
   * Method to get the list view font size.
   */
  public String getListViewFontSize()
  {
    return _listViewFontSize;
  }

  /**
   * Method to set the list view font size.
   */
  public void setListViewFontSize(String listViewFontSize)
  {
    _listViewFontSize = listViewFontSize;
  }

  public String getLineHeight()
  {
    return _lineHeight;
  }

  public void setLineHeight(String lineHeight)
  {
    this._lineHeight = lineHeight;
  }

  /** Sets the fontSize. */
  public void setFontSize(String fontSize)
  {
    this._fontSize = fontSize;
  }

  public InternalPrintSettings getInternalSettings()
  {
    return _internalSettings;
  }

  /**
   * Field initializers run before the constructor body, so these nulls are replaced by the values
   * loaded from config and never overwrite them.
   */
  private String _headerLabel = null;

  private String _pageHeight = null;
  private String _pageWidth = null;
  private String _marginTop = null;
  private String _marginBottom = null;
  private String _marginLeft = null;
  private String _marginRight = null;

  private String _fontFamilyName = null;

  /**
   * Method to get the font family name
   */
  public String getFontFamilyName()
  {
    return _fontFamilyName;
  }

  /**
   * Method to set the font family name
   */
  public void setFontFamilyName(String fontFamilyName)
  {
    this._fontFamilyName = fontFamilyName;
  }

  private String _fontSize = null;

  private String _listViewFontSize = null;

  private String _headerFontSize = null;

  private String _lineHeight = null;

  private String _outputFileName = null;

  private String _pdfOutputExtension = null;
  private String _csvOutputExtension = null;
  private String _pdfOutputMimeType = null;
  private String _csvOutputMimeType = null;

  private Map<String,PrintTemplateParameter> _customerRenderParameters = new HashMap<String,PrintTemplateParameter>();

  /**
   * Rejects only null and "". Whitespace-only values pass. Returns the value so setters can assign
   * it in one step.
   */
  private String ensureNotEmpty(String settingValue, String settingName)
  {
    if (Strings.isNullOrEmpty(settingValue))
    {
      throw new IllegalArgumentException(settingName + " cannot be null or the empty string");
    }
    return settingValue;
  }

  private void loadSettingsFromConfig()
  {
    SystemConfiguration config = ServerDependencies.getSystemConfiguration();

    this.setPageHeight(config.getParameterValue(PLConfigParameters.PrintPageHeight));
    this.setPageWidth(config.getParameterValue(PLConfigParameters.PrintPageWidth));
    this.setMarginTop(config.getParameterValue(PLConfigParameters.PrintMarginTop));
    this.setMarginBottom(config.getParameterValue(PLConfigParameters.PrintMarginBottom));
    this.setMarginLeft(config.getParameterValue(PLConfigParameters.PrintMarginLeft));
    this.setMarginRight(config.getParameterValue(PLConfigParameters.PrintMarginRight));

    this.setLineHeight(config.getParameterValue(PLConfigParameters.PrintLineHeight));
    this.setFontFamilyName(config.getParameterValue(PLConfigParameters.PrintFontFamilyName));
    this.setFontSize(config.getParameterValue(PLConfigParameters.PrintFontSize));
    this.setListViewFontSize(config.getParameterValue(PLConfigParameters.PrintListViewFontSize));
    this.setHeaderFontSize(config.getParameterValue(PLConfigParameters.PrintHeaderFontSize));

    // These five go through ensureNotEmpty, so a missing or empty config value makes the
    // constructor throw IllegalArgumentException. The page, margin and font values above accept
    // null.
    this.setOutputFilename(config.getParameterValue(PLConfigParameters.PrintDefaultBaseFileName));
    this.setPdfOutputExtension(config.getParameterValue(PLConfigParameters.PrintPdfDefaultBaseFileExtension));
    this.setCsvOutputExtension(config.getParameterValue(PLConfigParameters.PrintCsvDefaultBaseFileExtension));
    this.setPdfOutputMimeType(config.getParameterValue(PLConfigParameters.PrintPdfMimeType));
    this.setCsvOutputMimeType(config.getParameterValue(PLConfigParameters.PrintCsvMimeType));

    // The Integer is unboxed into an int field, so a null parameter value throws
    // NullPointerException here.
    getInternalSettings().setMaxFOPClaimPrintFileSize(config.getParameterValue(PLConfigParameters.PrintMaxPDFInputFileSize));
    // intValue() also throws NullPointerException if the parameter has no value.
    getInternalSettings().setListViewBlockSize(config.getParameterValue(PLConfigParameters.PrintListViewBlockSize).intValue());
    getInternalSettings().setMaxNestedListViewSize(config.getParameterValue(PLConfigParameters.PrintMaxNestedListViewSize).intValue());
  }
}
