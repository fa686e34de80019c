/*
 * Configures a list-view cell that wraps a value widget and derives companion header,
 * column-filter and footer cell configurations for it, either from child ColumnHeader and
 * ColumnFooter elements or from its own label, icon, sort and footer attributes. During precompile
 * it may insert an iterator checkbox as its first child. While types are populated it builds the
 * header and footer cells, then checks that its visible, tooltip and label expressions do not read
 * symbols of the enclosing row or cell iterator. Verification with types populated reports
 * conflicting or misplaced attributes. Derived cells copy alignment, widths, visibility and hide
 * flags from this cell and are cached in fields, so later builds reuse them.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.expression.GosuExpressionAnalysisUtil;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.types.WidgetSortDirection;
import com.elnovio.pl.web.iterator.IteratorEntryCheckBoxWidget;
import com.elnovio.pl.web.iterator.IteratorEntryCheckBoxWidgetConfig;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.listview.ColumnFacetElementConfig;
import com.elnovio.pl.web.listview.ColumnFooterElementConfig;
import com.elnovio.pl.web.listview.ColumnHeaderElementConfig;
import com.elnovio.pl.web.listview.RowIteratorWidgetConfig;
import com.elnovio.pl.web.listview.RowSetWidgetConfig;
import com.elnovio.pl.web.listview.RowWidgetConfig;
import com.elnovio.pl.web.listview.cells.CellIteratorWidgetConfig;
import com.elnovio.pl.web.symbol.VariableElementConfig;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWrapperWidgetConfig;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.java.IJavaType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A cell is the value wrapper used inside list-view rows; its own element class is CellWidget even
 * when it wraps a header, filter or sum value widget.
 */
public class CellWidgetConfig extends ValueWrapperWidgetConfig
{
  /**
   * Derived ids append these suffixes to this cell's id; for a cell "Amount" they are
   * "AmountHeader", "AmountFooter" and "AmountFilter".
   */
  private static final String HEADER_CELL_SUFIX = "Header";
  static final String FOOTER_CELL_SUFIX = "Footer";
  private static final String FILTER_CELL_SUFFIX = "Filter";

  /**
   * Passed to the implicit header's value config only when sorting is enabled.
   */
  private WidgetSortDirection _sortDirection = WidgetSortDirection.ASCENDING;
  /**
   * These holders keep an attribute string and hand it back through get() as a BaseMethodCall;
   * get() is read as null when the attribute was never set.
   */
  private NoArgExpression _footerLabel = new NoArgExpressionAsString(this, "footerLabel");
  private NoArgExpression _iconLabel = new NoArgExpressionAsString(this, "iconLabel");
  private NoArgExpression _toolTip = new NoArgExpressionAsString(this, "toolTip");
  private String _footerSumValue;
  private String _footerSumFormat;
  /**
   * Defaults to true; it is one of three conditions that let an implicit sum footer reflect cell
   * edits.
   */
  private boolean _updatefooterSumOnCellChange = true;
  private boolean _hasColumnFilter;
  protected String _width;
  protected String _printWidth;
  protected String _sortBy;
  private String _style;
  private boolean _implicit;
  private String _icon;
  /**
   * Defaults to 1; verification reports any value below 1.
   */
  private int _colspan = 1;
  private int _sortOrder;
  private boolean _unique;
  private boolean _wrapLabel;
  /**
   * Defaults to true, so a cell with an icon gets an implicit header showing that icon unless this
   * is turned off.
   */
  private boolean _showHeaderIcon = true;
  private boolean _enableSort = true;
  private NoArgExpression _required = new NoArgExpressionAsBoolean(this, "required");
  private boolean _hasCheckBox;
  private boolean _bold;
  private boolean _wrap;
  private boolean _useHeaderStyle;
  /**
   * The three derived cells start null and are filled at most once by makeHeaderCell and
   * makeFooterCell.
   */
  private CellWidgetConfig _headerCell;
  private CellWidgetConfig _columnFilterCell;
  private CellWidgetConfig _footerCell;
  private boolean _endOfCellNav;
  /**
   * Set by setValidationLabel so verification can reject a validationLabel that is combined with a
   * label.
   */
  private boolean _validationLabelConfigured;

  public CellWidgetConfig()
  {
    setElementClass(CellWidget.class);
  }

  /**
   * Used for derived header, filter and footer cells, which wrap a value config and widget class
   * other than the cell's own.
   */
  public CellWidgetConfig(ValueWidgetConfig valueWidgetConfig, Class valueWidgetClass)
  {
    super(valueWidgetClass, valueWidgetConfig);
    setElementClass(CellWidget.class);
  }

  @Override
  protected boolean passAttributeToChild(String attributeName)
  {
    // Both conditions must hold, so any attribute the superclass already withholds stays withheld
    // as well.
    return super.passAttributeToChild(attributeName) && !"visible".equalsIgnoreCase(attributeName);  //Header and Footer cell use this for other purpose.
  }

  public CellWidgetConfig getHeaderCell()
  {
    return _headerCell;
  }

  public CellWidgetConfig getColumnFilterCell()
  {
    return _columnFilterCell;
  }

  public CellWidgetConfig getFooterCell()
  {
    return _footerCell;
  }


  public boolean isUpdatefooterSumOnCellChange()
  {
    return _updatefooterSumOnCellChange;
  }

  public void setUpdatefooterSumOnCellChange(boolean updatefooterSumOnCellChange)
  {
    _updatefooterSumOnCellChange = updatefooterSumOnCellChange;
  }

  @Override
  protected void initValueWidgetConfig(ValueWidgetConfig config)
  {
    super.initValueWidgetConfig(config);
    // With an icon, the value widget's label comes from the iconLabel expression, which is null
    // when iconLabel was never set.
    if (getIcon() != null)
    {
      config.setLabel(getIconLabel());
    }
  }

  @Override
  protected void copyConfigToValueWidget(ValueWidgetConfig valueWidgetConfig)
  {
    BaseMethodCall visible = valueWidgetConfig.getVisible(); // save the value visible because HeaderValue and FooterValue steal it for their own use.
    copyConfigToOtherWidget(valueWidgetConfig);
    // Restoring after the copy lets every other setting flow to the value widget while its own
    // visible expression, even a null one, survives.
    valueWidgetConfig.setVisible(visible);
  }

  private CellWidgetConfig makeColumnFilterCell()
  {
    // The filter value is built from this cell's value config and value type, and gets the same
    // "Filter" id as the cell that will wrap it.
    HeaderCellFilterValueWidgetConfig filterValueWidgetConfig = new HeaderCellFilterValueWidgetConfig(getValueWidgetConfig(), getValueType());
    filterValueWidgetConfig.setId(getId() + FILTER_CELL_SUFFIX);
    filterValueWidgetConfig.markImplicitId();
    filterValueWidgetConfig.setParent(this);
    return makeHeaderCellConfig(filterValueWidgetConfig, HeaderCellFilterValueWidget.class, getId() + FILTER_CELL_SUFFIX);
  }

  /**
   * Shared by the implicit header and the column filter; wrapping follows this cell's wrapLabel
   * rather than wrap, so the header wraps when the label is meant to.
   */
  private CellWidgetConfig makeHeaderCellConfig(ValueWidgetConfig valueWidgetConfig, Class valueWidgetClass, String id) {

    CellWidgetConfig headerCellConfig = new CellWidgetConfig(valueWidgetConfig, valueWidgetClass);
    headerCellConfig.setParent(this);
    headerCellConfig.setId(id);
    headerCellConfig.markImplicitId();
    headerCellConfig.setFileNameAndLineNumber(getFileAndLineNumber());
    headerCellConfig.setAlign(getAlign());
    headerCellConfig.setWidth(getWidth());
    headerCellConfig.setPrintWidth(getPrintWidth());
    headerCellConfig.setWrap(isWrapLabel());
    headerCellConfig.setVisible(getVisible()/*no one sets the Visible of the header Value. Instead that blows away the header cell itself.*/);
    headerCellConfig.setLabelStyleClass(getLabelStyleClass());
    headerCellConfig.setHideIfReadOnly(isHideIfReadOnly());
    headerCellConfig.setHideIfEditable(isHideIfEditable());

    return headerCellConfig;
  }

  /**
   * Builds the implicit header from this cell's label, icon, sort, tooltip and required settings;
   * it is only called when hasImplicitHeader is true.
   */
  private CellWidgetConfig getImplicitHeaderCellConfig()
  {
    HeaderCellValueWidgetConfig headerValueConfig = new HeaderCellValueWidgetConfig();
    headerValueConfig.setId(getId() + HEADER_CELL_SUFIX);
    headerValueConfig.markImplicitId();
    headerValueConfig.setFileNameAndLineNumber(getFileAndLineNumber());
    headerValueConfig.setCellValueConfig(getValueWidgetConfig());
    CellWidgetConfig headerCellConfig = makeHeaderCellConfig(headerValueConfig, HeaderCellValueWidget.class, getId() + HEADER_CELL_SUFIX);
    headerValueConfig.setLabel(getLabel());
    // With showHeaderIcon false the icon stays off the header, even though the cell still carries
    // it.
    if (isShowHeaderIcon()) {
      headerValueConfig.setIcon(getIcon());
    }

    headerValueConfig.setHideIfReadOnly(isHideIfReadOnly());
    headerValueConfig.setHideIfEditable(isHideIfEditable());

    // With sorting disabled no direction, order or sort values reach the header.
    if (isEnableSort())
    {
      headerValueConfig.setSortDirection(getSortDirection());
      headerValueConfig.setSortOrder(getSortOrder());
      String sortValues = getSortBy();
      // A non-empty sortBy takes precedence and is passed as given; otherwise the header sorts on
      // the value expression's code, for example "row.Amount", or on null when the cell has no
      // value expression.
      if (!StringUtils.isEmpty(sortValues)) {
        headerValueConfig.setSortValues(sortValues);
      }
      else
      {
        headerValueConfig.setSortValue(getValueExpression() == null ? null : getValueExpression().getCodeString());
      }
    }
    headerValueConfig.setTooltip(getTooltip()); // apply tooltip on header
    headerValueConfig.setRequired(getRequired());
    return headerCellConfig;
  }

  public void setValueVisible(String valueVisible) {
    // Null or empty input is ignored, leaving any visible expression already on the value widget;
    // visibility here applies to the value, not to the cell column.
    if (!StringUtils.isEmpty(valueVisible)) {
      getValueWidgetConfig().setVisible(valueVisible);
    }
  }

  public void setValidationLabel(String validationLabel) {
    // Null is ignored and does not mark the label as configured; the label is set under the
    // attribute name "validationLabel".
    if (validationLabel != null) {
      _validationLabelConfigured = true;
      getValueWidgetConfig().setLabel(validationLabel, "validationLabel");
    }
  }

  boolean isValidationLabelConfigured() {
    return _validationLabelConfigured;
  }

  /**
   * A child ColumnHeader takes precedence over an implicit header; when neither exists the header
   * stays null and is looked for again on the next call.
   */
  private void makeHeaderCell()
  {
    if (_headerCell == null)
    {
      ColumnFacetElementConfig headerConfig = getHeaderConfig();
      if (headerConfig != null)
      {
        _headerCell = headerConfig.getContents();
      }
      else if (hasImplicitHeader())
      {
        _headerCell = getImplicitHeaderCellConfig();
      }

    }
    // The column filter is independent of the header and is built even when there is no header
    // cell.
    if (isHasColumnFilter() && _columnFilterCell == null)
    {
      _columnFilterCell = makeColumnFilterCell();
    }
  }

  private ColumnFacetElementConfig getHeaderConfig()
  {
    ColumnFacetElementConfig headerConfig = PCFElementConfigFindUtil.findChild(this, ColumnHeaderElementConfig.class);
    return headerConfig;
  }

  /**
   * Mirrors makeHeaderCell: a child ColumnFooter takes precedence, and otherwise a sum footer is
   * built only when a footerLabel or footerSumValue exists.
   */
  private void makeFooterCell()
  {
    if (_footerCell == null)
    {
      ColumnFacetElementConfig footerConfig = getFooterConfig();
      if (footerConfig != null)
      {
        _footerCell = footerConfig.getContents();
      }
      else
      if (hasImplicitFooter())
      {
        ValueWidgetConfig valueWidgetConfig = getValueWidgetConfig();
        SumValueWidgetConfig footerValueConfig = new SumValueWidgetConfig(valueWidgetConfig);
        footerValueConfig.setFileNameAndLineNumber(getFileAndLineNumber());
        // The widget class comes from the value config, so each value widget kind chooses its own
        // sum widget.
        _footerCell = new CellWidgetConfig(footerValueConfig, valueWidgetConfig.getSumValueWidgetClass());
        _footerCell.setFileNameAndLineNumber(getFileAndLineNumber());
        _footerCell.setParent(this);
        _footerCell.setId(getId() + FOOTER_CELL_SUFIX);
        _footerCell.markImplicitId();
        // The footer value and its cell share the "Footer" id.
        footerValueConfig.setId(_footerCell.getId());
        footerValueConfig.markImplicitId();
        _footerCell.setAlign(getAlign());
        // Footers never wrap, whatever this cell's wrap or wrapLabel settings.
        _footerCell.setWrap(false);
        _footerCell.setWidth(getWidth());
        _footerCell.setPrintWidth(getPrintWidth());
        _footerCell.setVisible/*it'll be within the footerValue*/(getVisible());
        _footerCell.setHideIfReadOnly(isHideIfReadOnly());
        _footerCell.setHideIfEditable(isHideIfEditable());

        BaseMethodCall footerLabel = getFooterLabel();
        String footerSumValue = getFooterSumValue();
        // A footer label wins over a sum value; verification separately reports having both.
        if (footerLabel != null)
        {
          footerValueConfig.setLabel(footerLabel);
        }
        else if (footerSumValue != null)
        {
          footerValueConfig.setSumValue(footerSumValue);
          // Reflection needs an exact text match: footerSumValue "row.Amount" with value
          // "row.Amount" gives true, while "row.Amount * 2", or the same text with different
          // spacing, gives false.
          footerValueConfig.setSumReflectionAvailable(
            isUpdatefooterSumOnCellChange() &&
            getValueExpression() != null &&
            footerSumValue.equals(getValueExpression().getCodeString()));
        }

        // An explicit footer format replaces only the format; without one, both the format type
        // and the format are taken from the value widget.
        if (_footerSumFormat != null)
          footerValueConfig.setFormat(_footerSumFormat);
        else {                                                    //without a footer sum format, use the value's format
          footerValueConfig.setFormatType(valueWidgetConfig.getFormatType());
          footerValueConfig.setFormat(valueWidgetConfig.getFormat());
        }
      }
    }
  }

  private ColumnFacetElementConfig getFooterConfig()
  {
    ColumnFacetElementConfig footerConfig = PCFElementConfigFindUtil.findChild(this, ColumnFooterElementConfig.class);
    return footerConfig;
  }

  private boolean hasImplicitFooter()
  {
    // Either attribute alone is enough for an implicit footer.
    return getFooterLabel() != null || hasFooterSum();
  }

  boolean hasFooterSum()
  {
    return getFooterSumValue() != null;
  }

  boolean hasImplicitHeader()
  {
    // The && binds first, so this means a label, or an icon that is shown; an icon with
    // showHeaderIcon false and no label gives no implicit header.
    return getLabel() != null || isShowHeaderIcon() && getIcon() != null;
  }

  public String getWidth() {
    return _width;
  }

  public void setWidth(String width) {
    _width = width;
  }

  public String getPrintWidth() {
    return _printWidth;
  }

  public void setPrintWidth(String printWidth) {
    _printWidth = printWidth;
  }

  public String getSortBy()
  {
    return _sortBy;
  }

  public void setSortBy(String sortBy)
  {
    _sortBy = sortBy;
  }

  public BaseMethodCall getFooterLabel()
  {
    return _footerLabel.get();
  }

  public void setFooterLabel(String footerLabel)
  {
    _footerLabel.set(footerLabel);
  }

  public String getFooterSumValue()
  {
    return _footerSumValue;
  }

  public void setFooterSumValue(String footerSumValue)
  {
    _footerSumValue = footerSumValue;
  }

  public void setFooterSumFormat(String format)
  {
    _footerSumFormat = format;
  }

  public String getIcon()
  {
    return _icon;
  }

  public void setIcon(String icon)
  {
         // Null or empty input is ignored, so an icon once set cannot be cleared through this
         // setter.
         if(!StringUtils.isEmpty(icon)) {
    _icon = icon;
         }
  }

  public BaseMethodCall getIconLabel()
  {
    return _iconLabel.get();
  }

  public void setIconLabel(String iconLabel)
  {
    _iconLabel.set(iconLabel);
  }

  public BaseMethodCall getTooltip()
  {
    return _toolTip.get();
  }

  public void setTooltip(String toolTip)
  {
    _toolTip.set(toolTip);
  }

  public int getColspan()
  {
    return _colspan;
  }

  public void setColspan(int colspan)
  {
    _colspan = colspan;
  }

  public int getSortOrder()
  {
    return _sortOrder;
  }

  public void setSortOrder(int sortOrder)
  {
    _sortOrder = sortOrder;
  }

  public boolean isUnique()
  {
    return _unique;
  }

  public void setUnique(boolean unique)
  {
    _unique = unique;
  }

  public boolean isWrap()
  {
    return _wrap;
  }

  public void setWrap(boolean wrap)
  {
    _wrap = wrap;
  }

  public boolean isBold()
  {
    return _bold;
  }

  public void setBold(boolean bold)
  {
    _bold = bold;
  }

  public boolean isShowHeaderIcon()
  {
    return _showHeaderIcon;
  }

  public void setShowHeaderIcon(boolean showHeaderIcon)
  {
    _showHeaderIcon = showHeaderIcon;
  }

  public boolean isEnableSort()
  {
    return _enableSort;
  }

  public void setEnableSort(boolean enableSort)
  {
    _enableSort = enableSort;
  }

  public BaseMethodCall getRequired()
  {
    return _required.get();
  }

  public void setRequired(String required)
  {
    _required.set(required);
  }

  public WidgetSortDirection getSortDirection()
  {
    return _sortDirection;
  }

  public void setSortDirection(WidgetSortDirection sortDirection)
  {
    _sortDirection = sortDirection;
  }

  public boolean isWrapLabel()
  {
    return _wrapLabel;
  }

  public void setWrapLabel(boolean wrapLabel)
  {
    _wrapLabel = wrapLabel;
  }

  boolean isUseHeaderStyle()
  {
    return _useHeaderStyle;
  }

  public void setUseHeaderStyle(boolean useHeaderStyle)
  {
    _useHeaderStyle = useHeaderStyle;
  }

  public boolean isHasCheckBox()
  {
    return _hasCheckBox;
  }

  public void setHasCheckBox(boolean hasCheckBox)
  {
    _hasCheckBox = hasCheckBox;
  }

  public void setStyle(String style)
  {
    _style = style;
  }
  public String getStyle()
  {
    return _style;
  }

  public boolean isImplicit()
  {
    return _implicit;
  }

  public void setImplicit(boolean implicit)
  {
    _implicit = implicit;
  }

  private boolean isHasColumnFilter()
  {
    return _hasColumnFilter;
  }

  public void setHasColumnFilter(boolean hasColumnFilter)
  {
    _hasColumnFilter = hasColumnFilter;
  }

  @Override
  protected void onPrecompile() {
    super.onPrecompile();

    // The checkbox is added only inside some iterator; with hasCheckBox but no iterator,
    // verification reports an error instead.
    if (isHasCheckBox() && PCFElementConfigFindUtil.findAncestor(this, IteratorWidgetConfig.class) != null)
    {
      IteratorEntryCheckBoxWidgetConfig checkBoxConfig = new IteratorEntryCheckBoxWidgetConfig();
      checkBoxConfig.setAlwaysEditable(true);

      checkBoxConfig.setId(getId() + "CB");
      checkBoxConfig.markImplicitId();
      checkBoxConfig.setElementClass(IteratorEntryCheckBoxWidget.class);
      // Index 0 makes the checkbox the first child, ahead of the cell's value; its id is this
      // cell's id plus "CB", for example "AmountCB".
      addChild(0, checkBoxConfig);
    }
  }


  @Override
  public void onPopulateTypes(StandardSymbolTable kidMap) {
    // The superclass runs first, then the header and footer cells are built before any expression
    // is checked.
    super.onPopulateTypes(kidMap);

    makeHeaderCell();
    makeFooterCell();

    BaseMethodCall visibleExpression = getVisible();
    BaseMethodCall tooltipExpression = getTooltip();
    BaseMethodCall labelExpression = getLabel();
    // The symbol analysis runs only when at least one of the three expressions is set.
    if(visibleExpression != null || tooltipExpression != null || labelExpression != null){
      List<String> forbiddenVars = new ArrayList<>();
      // The nearest row iterator contributes its entry name and the names of variables declared
      // under its entry config.
      IteratorWidgetConfig rowIterator = PCFElementConfigFindUtil.findAncestor(this,RowIteratorWidgetConfig.class);
      if(rowIterator != null){
        String iteratorVarName = rowIterator.getEntryName();
        forbiddenVars.add(iteratorVarName);
        List<VariableElementConfig> descendents = PCFElementConfigFindUtil.findDescendents(rowIterator.getEntryConfig(), VariableElementConfig.class);
        for (VariableElementConfig variableElement : descendents) {
          if(variableElement.getName() != null) {
            String name = variableElement.getName().toString();
            forbiddenVars.add(name);
          }
        }
        if(!forbiddenVars.isEmpty()){
          String[] forbiddenVarsAsArray = forbiddenVars.toArray(new String[forbiddenVars.size()]);
          // Visibility is checked against row-iterator symbols only, because the cell iterator's
          // names are added to the list after this check.
          if(visibleExpression != null && GosuExpressionAnalysisUtil.accessesAnyOf(visibleExpression.getCodeString(), forbiddenVarsAsArray, kidMap)){
            PCFVerificationContextImpl.getCurrent().addError(this, "Cell visibility can't be determined using the iterated element; the symbols " + CollectionUtil.join(forbiddenVars,", ",", and ") + " are not available here.  Consider using the valueVisible attribute instead.", "visible", null);
            // After the error the expression is replaced with the literal "true", so later
            // processing works on an expression that reads no iterator symbol.
            setVisible("true");
          }
        }
      }
      IteratorWidgetConfig cellIterator = PCFElementConfigFindUtil.findAncestor(this, CellIteratorWidgetConfig.class);
      if(cellIterator != null){
        String iteratorVarName = cellIterator.getEntryName();
        // Cell-iterator names join the same list, so tooltip and label are checked against both
        // iterators; with entries "row" and "col", a label "col.Name" is reported.
        forbiddenVars.add(iteratorVarName);
        List<VariableElementConfig> descendents = PCFElementConfigFindUtil.findDescendents(cellIterator.getEntryConfig(), VariableElementConfig.class);
        for (VariableElementConfig variableElement : descendents) {
          if(variableElement.getName() != null) {
            String name = variableElement.getName().toString();
            forbiddenVars.add(name);
          }
        }
      }
      if(!forbiddenVars.isEmpty()){
        String[] forbiddenVarsAsArray = forbiddenVars.toArray(new String[forbiddenVars.size()]);
        if(tooltipExpression != null && GosuExpressionAnalysisUtil.accessesAnyOf(tooltipExpression.getCodeString(), forbiddenVarsAsArray, kidMap)){
          PCFVerificationContextImpl.getCurrent().addError(this, "Cell header tooltip can't be determined using the iterated element; the symbols " + CollectionUtil.join(forbiddenVars,", ",", and ") + " are not available here.", "toolTip", null);
          // The tooltip becomes the Gosu empty-string literal, which reads no symbols.
          _toolTip.set("\"\"");
        }
        if(labelExpression != null && GosuExpressionAnalysisUtil.accessesAnyOf(labelExpression.getCodeString(), forbiddenVarsAsArray, kidMap)){
          PCFVerificationContextImpl.getCurrent().addError(this, "Cell label can't be determined using the iterated element; the symbols " + CollectionUtil.join(forbiddenVars,", ",", and ") + " are not available here.", "label", null);
          setLabel("\"\"");
        }
      }
    }
  }

  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context)
  {
    // Runs after types are populated, so value types and the derived header and footer cells are
    // available to these checks.
    super.onVerifyWithTypesPopulated(context);

    if (isHasCheckBox())
    {
      IteratorWidgetConfig iterator = PCFElementConfigFindUtil.findAncestor(this, IteratorWidgetConfig.class);
      if (iterator == null)
      {
        context.addError(this, "\"hasCheckBox\" is only allowed when the Cell is used inside an Iterator", null);
      }
    }

    if(isValidationLabelConfigured() && getLabel() != null){
      context.addError(this, "\"validationLabel\" is not allowed when \"label\" is set.", null);
    }

    // An icon cell needs a value of type Boolean or boolean; the check is skipped when there is no
    // value expression.
    if( getIcon() != null &&
        getValueExpression() != null &&
        !IJavaType.BOOLEAN.isAssignableFrom( getValueWidgetConfig().getValueType()) &&
        !IJavaType.pBOOLEAN.isAssignableFrom( getValueWidgetConfig().getValueType()) )
    {
      context.addError(this, "Cell has an \"icon\", but its \"value\" is not boolean.  It is " + getValueWidgetConfig().getValueType(), null);
    }

    boolean hasExplicitHeader = getHeaderConfig() != null;
    boolean hasImplicitHeader = hasImplicitHeader();

    // An explicit and an implicit header cannot coexist, and a sortBy needs one of them to sort
    // on.
    if (hasExplicitHeader && hasImplicitHeader)
    {
      context.addError(this, "Can't have label or header icon, when a child ColumnHeader exists.", null);
    }
    else if (!hasExplicitHeader && !hasImplicitHeader && getSortBy() != null)
    {
      context.addError(this, "has \"sortBy\" but has no header cell.", null);
    }

    boolean hasExplicitFooter = getFooterConfig() != null;
    boolean hasImplicitFooter = hasImplicitFooter();

    if (hasExplicitFooter && hasImplicitFooter)
    {
      context.addError(this, "can't have footerSumValue or footerLabel, when a child ColumnFooter exists.", null);
    }

    RowWidgetConfig row = getRowConfig();
    // A cell in a facet row is itself a header or footer, so it may not define a header or footer
    // of its own.
    boolean inIteratorFacet = row != null && row.isFacetRowConfig();
    if (inIteratorFacet)
    {
      if (hasExplicitHeader)
      {
        context.addError(this, "has child ColumnHeader while itself is a column header", null);
      }
      if (hasImplicitHeader)
      {
        context.addError(this, "has label or header icon while itself is a column header", null);
      }
      if (hasExplicitFooter)
      {
        context.addError(this, "has child ColumnFooter while itself is a column footer", null);
      }
      if (hasImplicitFooter)
      {
        context.addError(this, "has a \"footerSumValue\" or \"footerLabel\" while itself is a column footer", null);
      }
    }

    // Finds the nearest ancestor that is either kind; when a RowIterator is closer, no RowSet
    // errors are reported, even if a RowSet sits further up.
    PCFElementConfig rowSet = PCFElementConfigFindUtil.findAncestor(this, new PCFElementConfigFindCriteria()
    {
      @Override
      public boolean isMatch(PCFElementConfig pcfElementConfig)
      {
        return pcfElementConfig instanceof RowSetWidgetConfig || pcfElementConfig instanceof RowIteratorWidgetConfig;
      }
    });
    if (rowSet instanceof RowSetWidgetConfig)
    {
      if (hasImplicitHeader)
      {
        context.addError(this, "creates an implicit header cell from within a RowSet.  Consider creating an explicit header row.", null);
      }
      if (hasExplicitHeader)
      {
        context.addError(this, "defines an explicit header cell from within a RowSet.", null);
      }
      if (hasImplicitFooter)
      {
        context.addError(this, "creates an implicit footer cell from within a RowSet.  Consider creating an explicit footer row.", null);
      }
      if (hasExplicitFooter)
      {
        context.addError(this, "defines an explicit footer cell from within a RowSet.", null);
      }

    }

    if (getFooterLabel() != null && hasFooterSum())
    {
      context.addError(this, "has both a \"footerLabel\" and a \"footerSumValue\"", null);
    }

    int colspan = getColspan();
    if (colspan < 1)
    {
      context.addError(this, "has a \"colspan\" less than 1", null);
    }

    getEditable();
    // An editable cell is reported only when some enclosing row iterator could not be editable;
    // cells outside any row iterator are not checked here.
    if (couldBeEditable())
    {
      RowIteratorWidgetConfig iteratorAncestor = PCFElementConfigFindUtil.findAncestor(this, RowIteratorWidgetConfig.class);
      if (iteratorAncestor != null)
      {
        if (!iteratorAncestor.couldBeEditable())
        {
          context.addError(this, "Cell in a non-editable RowIterator (" + iteratorAncestor.getFileAndLineNumber() + ") can not be editable.", "editable", null);
        }
      }
    }

    // A tooltip is placed on the header, so it needs a label, an explicit ColumnHeader or an icon.
    if(getTooltip() != null && getLabel() == null && !hasExplicitHeader && getIcon() == null) {
      context.addError(this, "Cell specifies \"toolTip\", but has no header to put the toolTip on.", "toolTip",null);
    }

  }

  /**
   * Uses the direct parent when it is a row, otherwise the nearest row ancestor; the result is
   * null outside any row, which the facet check above allows for.
   */
  private RowWidgetConfig getRowConfig()
  {
    PCFElementConfig element = getParent();
    if (element instanceof RowWidgetConfig) {
      return (RowWidgetConfig) element;
    } else {
      return PCFElementConfigFindUtil.findAncestor(this, RowWidgetConfig.class);
    }
  }
  public void setEndOfCellNav(boolean endOfCellNav){
    _endOfCellNav = endOfCellNav;
  }
  public boolean isEndOfCellNav(){
    return _endOfCellNav;
  }
}
