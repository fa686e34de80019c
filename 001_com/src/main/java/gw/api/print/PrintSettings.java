/*
 * Carries the layout and tuning values for a print run, seeded at construction from system
 * configuration and then open to override through setters. Page size, margins, fonts and line
 * height are kept as strings exactly as configured. The nested internal settings hold widget
 * exclusions, list view titles, size limits and an optional processor factory. PrintAction reads
 * that factory from the settings it is given and uses it in place of its own before printing. Each
 * new instance queries system configuration once, in its constructor.
 */
package gw.api.print;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.web.print.process.PrintProcessorFactory;

import gw.api.system.PLConfigParameters;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.HashMap;
import java.util.HashSet;

public class PrintSettings
{
  public static class InternalPrintSettings
  {
    /**
     * Raw set of widget ids; excludeWidget accepts null, but isWidgetExcluded never reports null
     * as excluded.
     */
    private HashSet _ignoreWidgetList = new HashSet();
    private boolean _printListViewOnly = false;
    private HashMap _listViewTitleMap = new HashMap();
    /**
     * All three sizes stay 0 until loadSettingsFromConfig copies configuration values into them
     * from the outer constructor.
     */
    private int _maxFOPClaimPrintFileSize;    //set from config param by default
    private int _listViewBlockSize;     //set from config param by default
    private int _maxNestedListViewSize; //set from config param by default
    /**
     * Null by default; PrintAction replaces its processor factory only when this is non-null.
     */
    private PrintProcessorFactory _factory;

    public void excludeWidget(String widgetId)
    {
      _ignoreWidgetList.add(widgetId);
    }

    public boolean isWidgetExcluded(String widgetId) {
      return widgetId != null && _ignoreWidgetList.contains(widgetId);
    }

    public boolean isPrintListViewOnly()
    {
      return _printListViewOnly;
    }

    void setPrintListViewOnly(boolean printListViewOnly)
    {
      _printListViewOnly = printListViewOnly;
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
      if( listViewWidgetId != null )
      {
        // A null id is ignored and a null label is stored as an empty string, so a registered id
        // never yields null.
        _listViewTitleMap.put( listViewWidgetId, displayLabel == null ? "" : displayLabel );
      }
    }

    public String getListViewTitle(String listViewWidgetId)
    {
      // A null id returns an empty string, but an id never added returns null from the map; for
      // example, getListViewTitle("x") with no prior addListViewTitle gives null.
      return listViewWidgetId != null? (String) _listViewTitleMap.get( listViewWidgetId ) : "";
    }

    public int getMaxFOPClaimPrintFileSize()
    {
      return _maxFOPClaimPrintFileSize;
    }

    private void setMaxFOPClaimPrintFileSize(Integer maxFOPClaimPrintFileSize)
    {
      // The Integer is unboxed here, so a null configuration value throws NullPointerException.
      _maxFOPClaimPrintFileSize = maxFOPClaimPrintFileSize;
    }

    public int getListViewBlockSize()
    {
      return _listViewBlockSize;
    }

    public void setListViewBlockSize(int listViewBlockSize)
    {
      _listViewBlockSize = listViewBlockSize;
    }

    public int getMaxNestedListViewSize()
    {
      return _maxNestedListViewSize;
    }

    public void setMaxNestedListViewSize(int maxNestedListViewSize)
    {
      _maxNestedListViewSize = maxNestedListViewSize;
    }
  }

  @Scriptable (ScriptabilityModifier.UI)
  public static final PrintProcessorFactory DEBUG_XSL_FACTORY = PrintProcessorFactory.XSL_FACTORY ;

  public PrintSettings()
  {
    // Must precede loadSettingsFromConfig, which writes through getInternalSettings(). The field
    // initializers declared below run before this constructor body, so their null does not
    // overwrite it.
    _internalSettings = new InternalPrintSettings();
    loadSettingsFromConfig();
  }

  /**
   * Layout fields start null and are filled by the constructor from configuration; a null here
   * comes only from configuration or a setter.
   */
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
  private InternalPrintSettings _internalSettings = null;
  private String _headerLabel = null;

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

  public String getMarginBottom()
  {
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

  public void setMarginRight(String marginRight)
  {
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

  public String getHeaderFontSize()
  {
    return _headerFontSize;
  }

  public void setHeaderFontSize(String headerFontSize)
  {
    _headerFontSize = headerFontSize;
  }

  public String getListViewFontSize()
  {
    return _listViewFontSize;
  }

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

  private void loadSettingsFromConfig()
  {
    // Every value is copied as returned, with no parsing or validation, so layout values such as
    // page sizes and margins stay strings.
    SystemConfiguration systemConfiguration = ServerDependencies.getSystemConfiguration();
    this.setPageHeight(systemConfiguration.getParameterValue(PLConfigParameters.PrintPageHeight));
    this.setPageWidth(systemConfiguration.getParameterValue(PLConfigParameters.PrintPageWidth));
    this.setMarginTop(systemConfiguration.getParameterValue(PLConfigParameters.PrintMarginTop));
    this.setMarginBottom(systemConfiguration.getParameterValue(PLConfigParameters.PrintMarginBottom));
    this.setMarginLeft(systemConfiguration.getParameterValue(PLConfigParameters.PrintMarginLeft));
    this.setMarginRight(systemConfiguration.getParameterValue(PLConfigParameters.PrintMarginRight));
    this.setLineHeight(systemConfiguration.getParameterValue(PLConfigParameters.PrintLineHeight));
    this.setFontFamilyName(systemConfiguration.getParameterValue(PLConfigParameters.PrintFontFamilyName));
    this.setFontSize(systemConfiguration.getParameterValue(PLConfigParameters.PrintFontSize));
    this.setListViewFontSize(systemConfiguration.getParameterValue(PLConfigParameters.PrintListViewFontSize));
    this.setHeaderFontSize(systemConfiguration.getParameterValue(PLConfigParameters.PrintHeaderFontSize));

    // The three size limits are integers. The list view block and nested sizes call intValue(), so
    // a null parameter value throws NullPointerException, as with the file-size limit.
    this.getInternalSettings().setMaxFOPClaimPrintFileSize(systemConfiguration.getParameterValue(PLConfigParameters.PrintMaxPDFInputFileSize));
    this.getInternalSettings().setListViewBlockSize(systemConfiguration.getParameterValue(PLConfigParameters.PrintListViewBlockSize).intValue());
    this.getInternalSettings().setMaxNestedListViewSize(systemConfiguration.getParameterValue(PLConfigParameters.PrintMaxNestedListViewSize).intValue());
  }
}
