/*
 * Holds the page layout, font, output file and render-parameter settings used for printing, plus a
 * nested set of internal options about widgets and list views. The constructor creates the
 * internal settings, seeds one excluded widget type and then fills every layout and output field
 * from the system configuration, so a new instance starts from configured defaults that callers
 * may override through the setters. Output file name, extensions and MIME types go through a
 * non-empty check, while layout and font values are stored as given, null included. User render
 * parameters are kept by name in a map that rendering can read back.
 */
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

public class PrintSettings
{
  /**
   * Widget exclusions, list-view titles and size limits consulted while printing; the enclosing
   * class reaches its private fields and setters directly to seed them.
   */
  public static class InternalPrintSettings
  {
    /**
     * Widget ids to leave out; adding an id twice changes nothing.
     */
    private HashSet<String> _ignoreWidgetList;
    /**
     * Widget classes to leave out, matched by exact class through set membership, so a subclass of
     * a listed class is not excluded; only the enclosing constructor adds to it.
     */
    private HashSet<Class<? extends Widget>> _ignoreWidgetTypes;
    private boolean _printListViewOnly;
    /**
     * Values are put only by addListViewTitle, so each stored value is a non-null String.
     */
    private HashMap _listViewTitleMap;
    /**
     * These int limits stay 0 until loadSettingsFromConfig assigns them during construction.
     */
    private int _maxFOPClaimPrintFileSize;
    private int _listViewBlockSize;
    private int _maxNestedListViewSize;
    private PrintProcessorFactory _factory;

    /**
     * Starts with no excluded ids or types and list-view-only printing off; the factory stays null
     * until setPrintProcessorFactory is called.
     */
    public InternalPrintSettings()
    {
      _ignoreWidgetList = new HashSet<String>();
      _ignoreWidgetTypes = new HashSet<Class<? extends Widget>>();
      _printListViewOnly = false;
      _listViewTitleMap  = new HashMap();
    }

    public void excludeWidget(String widgetId) {
      _ignoreWidgetList.add(widgetId);
    }

    public boolean isWidgetExcluded(String widgetId) {
      // A null id is never reported as excluded.
      return widgetId != null && _ignoreWidgetList.contains(widgetId);
    }

    public boolean isWidgetExcluded(Class<? extends Widget> type) {
      return type != null && _ignoreWidgetTypes.contains(type);
    }

    public boolean isPrintListViewOnly() {
      return _printListViewOnly;
    }

    void setPrintListViewOnly(boolean printListViewOnly) {
      _printListViewOnly = printListViewOnly;
    }

    public PrintProcessorFactory getPrintProcessorFactory(){
      return _factory;
    }

    public void setPrintProcessorFactory(PrintProcessorFactory factory){
      _factory = factory;
    }

    void addListViewTitle(String listViewWidgetId, String displayLabel) {
      if (listViewWidgetId != null) {
        // A null id is ignored and a null label is stored as the empty string, so a registered id
        // never maps to null.
        _listViewTitleMap.put(listViewWidgetId, (displayLabel == null) ? "" : displayLabel);
      }
    }

    public String getListViewTitle(String listViewWidgetId) {
      // Returns "" for a null id but null for an id never passed to addListViewTitle.
      return listViewWidgetId == null ? "" : (String) _listViewTitleMap.get(listViewWidgetId);
    }

    public int getMaxFOPClaimPrintFileSize() {
      return _maxFOPClaimPrintFileSize;
    }

    /**
     * Private, so only the enclosing class sets it, from configuration during construction; the
     * Integer is unboxed on assignment.
     */
    private void setMaxFOPClaimPrintFileSize(Integer maxFOPClaimPrintFileSize) {
      _maxFOPClaimPrintFileSize = maxFOPClaimPrintFileSize;
    }

    public int getListViewBlockSize() {
      return _listViewBlockSize;
    }

    public void setListViewBlockSize(int listViewBlockSize) {
      _listViewBlockSize = listViewBlockSize;
    }

    public int getMaxNestedListViewSize() {
      return _maxNestedListViewSize;
    }

    public void setMaxNestedListViewSize(int maxNestedListViewSize) {
      _maxNestedListViewSize = maxNestedListViewSize;
    }
  }

  /**
   * Same object as PrintProcessorFactory.XSL_FACTORY.
   */
  public static final PrintProcessorFactory DEBUG_XSL_FACTORY = PrintProcessorFactory.XSL_FACTORY;

  /**
   * Java runs the field initializers below, including _internalSettings = null, before this body,
   * so the assignment here is the value that stays. The checkbox input widget type is added
   * straight into the ignore set because the nested class has no method for types; configuration
   * is read last and can throw if an output setting is empty.
   */
  public PrintSettings()
  {
    _internalSettings = new InternalPrintSettings();
    _internalSettings._ignoreWidgetTypes.add(PanelIteratorEntryCheckBoxInputWidget.class);
    loadSettingsFromConfig();
  }

  private String _headerLabel = null;
  private String _pageHeight = null;
  private String _pageWidth = null;
  private String _marginTop = null;
  private String _marginBottom = null;
  private String _marginLeft = null;
  private String _marginRight = null;
  private String _fontFamilyName = null;
  private String _fontSize = null;
  private String _listViewFontSize = null;
  private String _headerFontSize = null;
  private String _lineHeight = null;
  private String _outputFileName = null;
  private String _pdfOutputExtension = null;
  private String _csvOutputExtension = null;
  private String _pdfOutputMimeType = null;
  private String _csvOutputMimeType = null;
  private InternalPrintSettings _internalSettings = null;
  /**
   * Keyed by parameter name, so adding the same name again replaces the earlier parameter.
   */
  private Map<String,PrintTemplateParameter> _customerRenderParameters = new HashMap<String,PrintTemplateParameter>();
  /**
   * Returns the live map, so entries put into it directly skip the checks in
   * addUserRenderParameter.
   */
  public Map<String,PrintTemplateParameter> getUserRenderParameters(){
    return _customerRenderParameters;
  }
  
  /**
   * Requires a type and rejects the two names "html" and "escape", which are reserved for system
   * render parameters; the value may be null. StringUtils.equals is null-safe, so a null name
   * passes these checks and is then rejected by the PrintTemplateParameter constructor with a
   * NullPointerException.
   */
  public void addUserRenderParameter(String name, Object value, IType typeOfValue){
    if(typeOfValue==null)
    {
      throw new IllegalArgumentException("'typeOfValue' cannnot be null");
    }
    if(StringUtils.equals(name, "html") || StringUtils.equals(name, "escape")){
      throw new IllegalArgumentException("Parameter name conflicts with system-defined render parameter name.");  
    }
    _customerRenderParameters.put(name, new PrintTemplateParameter(name,value,typeOfValue));
  }

  public String getOutputFilename() {
    return _outputFileName;
  }

  public String getPdfOutputExtension() {
    return _pdfOutputExtension;
  }

  public String getCsvOutputExtension() {
    return _csvOutputExtension;
  }

  public String getPdfOutputMimeType() {
    return _pdfOutputMimeType;
  }

  public String getCsvOutputMimeType() {
    return _csvOutputMimeType;
  }

  public void setOutputFilename(String filename) {
    // Rejects null and "" with IllegalArgumentException; a whitespace-only name passes.
    _outputFileName = ensureNotEmpty(filename, "OutputFilename");
  }

  public void setPdfOutputExtension(String ext) {
    _pdfOutputExtension = ensureNotEmpty(ext, "PdfOutputExtension");
  }

  public void setCsvOutputExtension(String ext) {
    _csvOutputExtension = ensureNotEmpty(ext, "CsvOutputExtension");
  }

  public void setPdfOutputMimeType(String mimeType) {
    _pdfOutputMimeType = ensureNotEmpty(mimeType, "PdfOutputMimeType");
  }

  public void setCsvOutputMimeType(String mimeType) {
    _csvOutputMimeType = ensureNotEmpty(mimeType, "CsvOutputMimeType");
  }

  public String getHeaderLabel()
  {
    return _headerLabel;
  }

  public void setHeaderLabel(String headerLabel)
  {
    _headerLabel = headerLabel;
  }

  public String getPageHeight()
  {
    return _pageHeight;
  }

  public void setPageHeight(String pageHeight)
  {
    _pageHeight = pageHeight;
  }

  public String getPageWidth()
  {
    return _pageWidth;
  }

  public void setPageWidth(String pageWidth)
  {
    _pageWidth = pageWidth;
  }

  public String getMarginTop()
  {
    return _marginTop;
  }

  public void setMarginTop(String marginTop)
  {
    _marginTop = marginTop;
  }

  public String getMarginBottom() {
    return _marginBottom;
  }

  public void setMarginBottom(String marginBottom)
  {
    _marginBottom = marginBottom;
  }

  public String getMarginLeft()
  {
    return _marginLeft;
  }

  public void setMarginLeft(String marginLeft)
  {
    _marginLeft = marginLeft;
  }

  public String getMarginRight()
  {
    return _marginRight;
  }

  public void setMarginRight(String marginRight) {
    _marginRight = marginRight;
  }

  public String getFontSize()
  {
    return _fontSize;
  }

  public void setFontSize(String fontSize)
  {
    _fontSize = fontSize;
  }

  public String getHeaderFontSize() {
    return _headerFontSize;
  }

  public void setHeaderFontSize(String headerFontSize) {
    _headerFontSize = headerFontSize;
  }

  public String getListViewFontSize() {
    return _listViewFontSize;
  }

  public void setListViewFontSize(String listViewFontSize) {
    _listViewFontSize = listViewFontSize;
  }

  public String getLineHeight()
  {
    return _lineHeight;
  }

  public void setLineHeight(String lineHeight)
  {
    _lineHeight = lineHeight;
  }

  public InternalPrintSettings getInternalSettings()
  {
    return _internalSettings;
  }

  public String getFontFamilyName()
  {
    return _fontFamilyName;
  }

  public void setFontFamilyName(String fontFamilyName)
  {
    _fontFamilyName = fontFamilyName;
  }

  /**
   * Returns the value unchanged when it has at least one character; the name only feeds the
   * message, e.g. "PdfOutputExtension cannot be null or the empty string".
   */
  private String ensureNotEmpty(String settingValue, String settingName) {
    if (Strings.isNullOrEmpty(settingValue)) {
      throw new IllegalArgumentException(settingName + " cannot be null or the empty string");
    }
    return settingValue;
  }

  /**
   * Reads each print parameter from the server's system configuration and passes it through the
   * matching setter, so the non-empty check in the output setters applies to configured values
   * too: an empty base file name, extension or MIME type makes construction fail.
   */
  private void loadSettingsFromConfig() {
    SystemConfiguration systemConfiguration = ServerDependencies.getSystemConfiguration();

    setPageHeight(systemConfiguration.getParameterValue(PLConfigParameters.PrintPageHeight));
    setPageWidth(systemConfiguration.getParameterValue(PLConfigParameters.PrintPageWidth));
    setMarginTop(systemConfiguration.getParameterValue(PLConfigParameters.PrintMarginTop));
    setMarginBottom(systemConfiguration.getParameterValue(PLConfigParameters.PrintMarginBottom));
    setMarginLeft(systemConfiguration.getParameterValue(PLConfigParameters.PrintMarginLeft));
    setMarginRight(systemConfiguration.getParameterValue(PLConfigParameters.PrintMarginRight));
    setLineHeight(systemConfiguration.getParameterValue(PLConfigParameters.PrintLineHeight));
    setFontFamilyName(systemConfiguration.getParameterValue(PLConfigParameters.PrintFontFamilyName));
    setFontSize(systemConfiguration.getParameterValue(PLConfigParameters.PrintFontSize));
    setListViewFontSize(systemConfiguration.getParameterValue(PLConfigParameters.PrintListViewFontSize));
    setHeaderFontSize(systemConfiguration.getParameterValue(PLConfigParameters.PrintHeaderFontSize));
    setOutputFilename(systemConfiguration.getParameterValue(PLConfigParameters.PrintDefaultBaseFileName));
    setPdfOutputExtension(systemConfiguration.getParameterValue(PLConfigParameters.PrintPdfDefaultBaseFileExtension));
    setCsvOutputExtension(systemConfiguration.getParameterValue(PLConfigParameters.PrintCsvDefaultBaseFileExtension));
    setPdfOutputMimeType(systemConfiguration.getParameterValue(PLConfigParameters.PrintPdfMimeType));
    setCsvOutputMimeType(systemConfiguration.getParameterValue(PLConfigParameters.PrintCsvMimeType));
    // The nested setter is private, but the enclosing class may call it; the block and nesting
    // sizes below use public setters that callers can also change later.
    getInternalSettings().setMaxFOPClaimPrintFileSize(systemConfiguration.getParameterValue(PLConfigParameters.PrintMaxPDFInputFileSize));

    getInternalSettings().setListViewBlockSize(systemConfiguration.getParameterValue(PLConfigParameters.PrintListViewBlockSize));
    getInternalSettings().setMaxNestedListViewSize(systemConfiguration.getParameterValue(PLConfigParameters.PrintMaxNestedListViewSize));
  }
}
