/*
 * Renders a value widget by first choosing one of three modes (action, editable or read-only) from
 * the widget's editing and action flags. It then fills a wrapper template whose "value" entry is a
 * nested template, with the template path and its model picked by that mode. The mode, the
 * validity flag and both value strings are computed on first use and cached in fields, so the
 * answers are fixed by the widget state at that first query. The outer element's CSS classes,
 * inline styles and data attributes are built in hook overrides that also branch on the mode.
 * Those hooks add reflection, currency, email, iterator-tracking, disabled, invalid and shortcut
 * markers. Subclasses supply the get/set type and can override template paths, model population,
 * placeholder and input-value processing.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.htmltemplate.HtmlTemplate.Model;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.detailview.InputColumnWidget;
import com.elnovio.pl.web.detailview.inputs.InputSetWidget;
import com.elnovio.pl.web.iterator.IterableWidgetRendererMixin;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.listview.cell.SumValueWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarInputWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;
import com.elnovio.pl.web.widget.Widget;

import gw.api.financials.IMoney;
import gw.api.web.aria.AriaInfo;
import gw.api.web.color.GWColor;
import gw.util.concurrent.LocklessLazyVar;

import java.math.BigDecimal;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class ValueWidgetRenderer<T extends ValueWidget<?>> extends AbstractFormElementWidgetRenderer<T>
                                                                    implements IStyleTagRenderer, IterableWidgetRendererMixin
{
  /**
   * Matches horizontal whitespace (spaces and tabs, not line breaks) only at the start or end, so
   * replacing matches with "" trims just the ends: "\t$ " becomes "$", while "a b" is left
   * unchanged.
   */
  private static final Pattern TRIM_HORIZONTAL_SPACE_REG_EX = Pattern.compile( "(^\\h*)|(\\h*$)" );
  /**
   * An enclosing iterator entry is used for dirty-data tracking only when its iterator's config
   * element name is in this set.
   */
  private static final Set<String> VALUE_ITERATOR_NAMES = ImmutableSet.of( "CellIterator", "InputIterator" );
  private final Optional<GWColor> _fontColor;
  /**
   * Lazily filled caches where null means "not computed yet". If the widget itself returns null
   * for a value, the cache stays empty and the widget is asked again on the next call.
   */
  private Mode _mode = null;
  private Boolean _isInvalid = null;
  private String _unformattedValue = null;
  private String _formattedValue = null;
  /**
   * Reflection details are computed once, on the first get(). An empty Optional is stored as null,
   * which populateReflectionAttributesIfNeeded reads as "no reflection".
   */
  private LocklessLazyVar<ReflectionDetails> _reflectionDetails = new LocklessLazyVar<ReflectionDetails>() {
    @Override
    protected ReflectionDetails init()
    {
      return calcWidgetReflectionDetails().orElse( null );
    }
  };

  /**
   * Every switch over Mode in this class throws IllegalStateException in its default branch, so a
   * new constant needs a case added in each switch.
   */
  protected enum Mode
  {
    ACTION,
    EDITABLE,
    READ_ONLY
  }

  public ValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
    // Read once at construction. It is used both as an inline style in buildExtraElementStyles and
    // as a CSS class in buildExtraElementCssClasses.
    _fontColor = getWidget().getFontColor();
  }

  @Override
  public abstract DataValueGetSetType getDataValueGetSetType();

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return Optional.empty();
  }

  @Override
  public String getContentStylingTag()
  {
    return "ValueWidget";
  }

  @Override
  protected final Optional<String> getWrapperTemplateName()
  {
    return Optional.empty();
  }

  @Override
  protected Optional<String> getPlaceholderTemplateName() {
    return DIV_WRAPPER_TEMPLATE_NAME;
  }

  @Override
  protected CssClassBuilder getPlaceholderClasses() {
    return super.getPlaceholderClasses()
            .addClass("gw-value-ph");
  }

  @Override
  protected final String getTemplatePath()
  {
    return "value/ValueWidgetWrapper";
  }

  @Override
  protected final void populateModel( Model model )
  {
    // The wrapper's classes, styles and attributes depend on the mode, which getMode computes and
    // caches here on first use.
    addWrapperClassesStylesAndAttributes( model );

    model.put( "value", populateValueTemplate() );

    if( getMode() == Mode.EDITABLE )
    {
      // Prefix and suffix are offered only in editable mode, and only when something is left after
      // trimming, so a prefix of only spaces renders nothing.
      String prefix = trimHorizontalSpace( getWidget().getFormatPrefix() );
      String suffix = trimHorizontalSpace( getWidget().getFormatSuffix() );

      model.putConditional( !Strings.isNullOrEmpty( prefix ), "prefix", prefix )
           .putConditional( !Strings.isNullOrEmpty( suffix ), "suffix", suffix );
    }
    model.put( "alignValue", getValueAlignment() );
    // hasChildren is true when at least one child matches the WIDGET criteria. Children are hidden
    // whenever the widget is unavailable.
    model.put( "hasChildren", getWidget().getChildren( PCFElementByClassCriteria.WIDGET ).size() > 0 );
    model.put( "hideChildren", !getWidget().isAvailable() );
  }

  @Override
  protected boolean isInvalid()
  {
    // Only editable widgets are ever validated, so action and read-only values never render as
    // invalid. The result is cached on first call.
    if( _isInvalid == null )
    {
      _isInvalid = getMode() == Mode.EDITABLE && !getWidget().isValid( true );
    }
    return _isInvalid;
  }

  @Override
  protected boolean labelAsEditable()
  {
    return getMode() == Mode.EDITABLE;
  }

  protected String getActionValueTemplatePath()
  {
    return "value/ActionValueWidget";
  }

  protected String getEditableValueTemplatePath()
  {
    return "value/EditableValueWidget";
  }

  protected String getReadOnlyValueTemplatePath()
  {
    return "value/ReadOnlyValueWidget";
  }

  protected void populateActionValueModel( Model model )
  {
    // Action mode shows the formatted value and attaches the widget's action using an explicit id.
    model.put( "currentValue", getFormattedValue() )
      .put( "action", new ActionWidgetRenderHelper( this ).getWidgetAction( ActionWidgetRenderHelper.IdType.EXPLICIT ) );
  }

  protected void populateEditableValueModel(Model model)
  {
    // noTrack is set for widgets inside a search panel.
    model.put( "currentValue", getCurrentValueForInput() )
      .put( "placeholder", getPlaceholderForInput() )
      .put( "noTrack", getWidget().isInSearchPanel() );

    initializeEditableValueModel( model );
  }

  protected String getCurrentValueForInput()
  {
    // The input gets the raw string rather than the formatted one. The context records exactly
    // this string before subclasses transform it through processCurrentValueForEditableDisplay.
    String currentValue = getUnformattedValue();
    getContext().rememberRenderedValue( getWidget(), currentValue );
    return processCurrentValueForEditableDisplay( currentValue );
  }

  protected String getPlaceholderForInput()
  {
    // Hook for subclasses. The base returns null, which puts a null placeholder into the editable
    // model.
    return null;
  }

  protected String processCurrentValueForEditableDisplay( String currentValue )
  {
    return currentValue;
  }

  protected void populateReadOnlyValueModel( Model model )
  {
    final HtmlAttributeBuilder attributeBuilder = new HtmlAttributeBuilder();
    // For EMAIL format the plain string is replaced by a nested email template that carries the
    // formatted value.
    Object currentValue = getWidget().getFormatType() == FormatType.EMAIL ?
            populateEmailValueTemplate() : getFormattedValue();
    model.put( "currentValue", currentValue )
      .put( "systemAttributes", attributeBuilder );
  }

  private void populateReflectionAttributesIfNeeded( HtmlAttributeBuilder attributeBuilder )
  {
    if ( _reflectionDetails.get() != null )
    {
      // Produces e.g. "triggerIds:<trigger ids>;reflectorId:<this render
      // id>;directChangesOnly:false", using the render id of this renderer.
      String reflectionDefinition = "triggerIds:" + _reflectionDetails.get().getReflectionTriggersIds()
                                  + ";reflectorId:" + getRenderId()
                                  + ";directChangesOnly:" + _reflectionDetails.get().isReflectDirectChangesOnly();

      attributeBuilder.addAttribute( "data-gw-reflection", reflectionDefinition );
    }
  }

  @Override
  public String getOnChangeMethod()
  {
    // Non-text widgets, and text widgets that post on change, use the inherited handler. Only
    // other text inputs look for a sum reflection handler.
    ValueWidget valueWidget = getWidget();
    if ( !(valueWidget instanceof TextValueWidget) )
    {
      return super.getOnChangeMethod();
    }

    TextValueWidget textValueWidget = ((TextValueWidget)valueWidget);
    if ( textValueWidget.isPostOnChange() )
    {
      return super.getOnChangeMethod();
    }

    //if no explicit onChange for a text input is set => check if the enclosing cell has a sum value widget to update
    return findSumReflectionMethod().orElseGet( ()-> super.getOnChangeMethod() );
  }

  private Optional<String> findSumReflectionMethod() {
    // Each step may come back empty: no cell wrapper, no sum value widget, or sum reflection
    // switched off. Any empty step yields Optional.empty() and so the inherited handler.
    return Optional.of( getWidget() )
      .flatMap( ValueWidget::getCellWrapperWidget )
      .flatMap( CellWidget::findSumValueWidget )
      .filter( SumValueWidget::isSumReflectionOn )
      .map( w -> "gwSumReflection.updateValue sumValueWidgetId:" + w.getRenderId() );
  }

  private Mode calculateMode( T widget )
  {
    // Editing is checked first, so a widget that is both editable and action-enabled renders as
    // EDITABLE. Action comes next, and all other widgets render as READ_ONLY.
    if( widget.allowsEditing() && widget.isEditable( null ) )
    {
      return Mode.EDITABLE;
    }
    else if( getWidget().isActionEnabled() )
    {
      return Mode.ACTION;
    }
    else
    {
      return Mode.READ_ONLY;
    }
  }

  protected Mode getMode()
  {
    if( _mode == null )
    {
      // Computed once per renderer and reused by every mode check that follows.
      _mode = calculateMode( getWidget() );
    }
    return _mode;
  }

  protected boolean isValueEditDisabled()
  {
    return !getWidget().isValueEditEnabled();
  }

  private void addWrapperClassesStylesAndAttributes(Model model)
  {
    switch( getMode() )
    {
      case ACTION:
        // Action values carry both the action class and the read-only class. Editable values get
        // no extra class.
        addOuterElementClassesStylesAndAttributesToModel( model, "gw-actionValue", "gw-readonly" );
        break;
      case EDITABLE:
        addOuterElementClassesStylesAndAttributesToModel( model );
        break;
      case READ_ONLY:
        addOuterElementClassesStylesAndAttributesToModel( model, "gw-readonly" );
        break;
      default:
        throw new IllegalStateException( "Unknown ValueWidgetRenderer Mode" );
    }
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder )
  {
    super.buildExtraElementAttributes( attrBuilder );

    populateReflectionAttributesIfNeeded( attrBuilder );

    Mode mode = getMode();
    // The smoke-test value is emitted only outside editable mode, and only when a subclass opts in
    // through shouldSaveUnformattedValueForSmokeTest.
    if( mode != Mode.EDITABLE && shouldSaveUnformattedValueForSmokeTest() )
    {
      attrBuilder.addAttribute( "data-gw-value", getUnformattedValueForSmokeTest() );
    }
    if( getWidget().getFormatType() == FormatType.CURRENCY )
    {
      attrBuilder.addFlagAttribute( "data-gw-currency", true );
    }
    else if( getWidget().getFormatType() == FormatType.EMAIL )
    {
      attrBuilder.addFlagAttribute( "data-gw-email", true );
    }
    if( mode == Mode.EDITABLE )
    {
      // Iterated-widget attributes are added only when dirty data is tracked and the widget sits
      // inside an entry of a CellIterator or InputIterator.
      IteratorEntryWidget<?> entry = shouldTrackDirtyData() ? nextEnclosingEntry( getWidget() ) : null;
      if( entry != null )
      {
        addEditableIteratedWidgetAttributes( attrBuilder, entry );
      }
      conditionallyAddDisabledAttributeToExistingAttrBuilder( attrBuilder, isValueEditDisabled() );
      conditionallyAddInvalidAttributeToExistingAttrBuilder( attrBuilder, isInvalid() );
    }
    if( mode == Mode.ACTION )
    {
      // A shortcut attribute is added only in action mode and only when the widget has a shortcut
      // for this context.
      getWidget().getShortcut( getContext() ).ifPresent( shortcut -> new ActionWidgetRenderHelper( this )
        .addShortcutAttribute( attrBuilder ) );
    }
  }

  @Override
  public IteratorEntryWidget<?> nextEnclosingEntry( Widget<?> widget )
  {
    // Walks up the parents and stops at the first row, input column, section (input sets excepted)
    // or toolbar input. The first iterator entry met before that point decides the result: it is
    // returned if its iterator's name is listed in VALUE_ITERATOR_NAMES, otherwise null, and the
    // walk does not go on past it.
    PCFElement<?> p = widget.getParent();
    while( p != null &&
           !(p instanceof RowWidget) &&
           !(p instanceof InputColumnWidget) &&
           !(p instanceof SectionWidget && !(p instanceof InputSetWidget)) &&
           !(p instanceof ToolbarInputWidget) )
    {
      if( p instanceof IteratorEntryWidget )
      {
        IteratorEntryWidget<?> entry = (IteratorEntryWidget)p;
        IteratorWidget<?> iterator = entry.getIteratorWidget();
        return (iterator != null && VALUE_ITERATOR_NAMES.contains( iterator.getConfig().getElementName() ))
               ? entry
               : null;
      }
      p = p.getParent();
    }
    return null;
  }

  @Override
  protected void buildExtraElementStyles( HtmlStyleBuilder styleBuilder )
  {
    super.buildExtraElementStyles(styleBuilder);

    // An inline color is set only when the color is not a CSS or theme type. Those types are added
    // as a class in buildExtraElementCssClasses instead.
    styleBuilder.addOptionalStyle("color", _fontColor.flatMap(GWColor::getInlineAttrIfNotCssOrThemeType));
  }

  protected String getUnformattedValue()
  {
    if( _unformattedValue == null )
    {
      _unformattedValue = getWidget().getCurrentValueAsString();
    }
    return _unformattedValue;
  }

  protected final String getFormattedValue()
  {
    if( _formattedValue == null )
    {
      _formattedValue = getWidget().getFormattedValue();
    }
    return _formattedValue;
  }

  /**
   * Off by default. Subclasses return true to emit data-gw-value.
   */
  protected boolean shouldSaveUnformattedValueForSmokeTest()
  {
    return false;
  }

  protected String getUnformattedValueForSmokeTest()
  {
    // Defaults to the cached raw string from getCurrentValueAsString.
    return getUnformattedValue(); //Subclasses can override this for better results
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );
    if( getMode() == Mode.EDITABLE )
    {
      String prefix = trimHorizontalSpace( getWidget().getFormatPrefix() );
      String suffix = trimHorizontalSpace( getWidget().getFormatSuffix() );

      cssBuilder.addConditionalClass( !Strings.isNullOrEmpty( prefix ), "gw-inputHasPrefix" )
                .addConditionalClass( !Strings.isNullOrEmpty( suffix ), "gw-inputHasSuffix" )
                .addConditionalClass( getWidget().isRequired(), "gw-required" );
    }
    cssBuilder.addOptionalClass( _fontColor.flatMap(col->col.getCssClassForWidgetRenderer("color") ) );
  }

  private NestedTemplate populateValueTemplate()
  {
    // The template path follows the mode. renderId is put into the model before the mode-specific
    // population, so the population step may overwrite it.
    Model model = getTemplateModel( getValueTemplatePath() );
    model.put( "renderId", getRenderId() );

    populateValueModel( model );

    return NestedTemplate.create( model );
  }

  protected boolean isReadOnly()
  {
    return getMode().equals( Mode.READ_ONLY );
  }

  protected boolean isReadOnlyOrActionMode()
  {
    // True for both ACTION and READ_ONLY.
    return !(getMode().equals( Mode.EDITABLE ));
  }

  private String getValueAlignment()
  {
    // Alignment comes from the wrapper widget only when a wrapper exists and the mode is not
    // editable. Otherwise null is put into the model.
    ValueWrapperWidget wrapper = getWidget().getValueWrapperWidget();
    if( wrapper != null && isReadOnlyOrActionMode() )
    {
      return getAlignmentCssClass( wrapper.getAlign() );
    }
    return null;
  }

  protected Optional<ReflectionDetails> calcWidgetReflectionDetails() {
    return getWidget().calcReflectionDetails();
  }

  private void populateValueModel( Model model )
  {
    switch( getMode() )
    {
      case ACTION:
        populateActionValueModel(model);
        break;
      case EDITABLE:
        populateEditableValueModel(model);
        break;
      case READ_ONLY:
        populateReadOnlyValueModel(model);
        break;
      default:
        throw new IllegalStateException( "Unknown ValueWidgetRenderer Mode" );
    }
  }

  private String getValueTemplatePath()
  {
    switch( getMode() )
    {
      case ACTION:
        return getActionValueTemplatePath();
      case EDITABLE:
        return getEditableValueTemplatePath();
      case READ_ONLY:
        return getReadOnlyValueTemplatePath();
      default:
        throw new IllegalStateException( "Unknown ValueWidgetRenderer Mode" );
    }
  }

  private NestedTemplate populateEmailValueTemplate()
  {
    Model model =  getTemplateModel("value/ReadOnlyEmailValueWidget");
    model.put( "emailValue", getFormattedValue() );
    return NestedTemplate.create( model );
  }

  private String trimHorizontalSpace( String str )
  {
    // Null input is turned into "" first, so the result is never null.
    return TRIM_HORIZONTAL_SPACE_REG_EX.matcher( Strings.nullToEmpty( str ) ).replaceAll( "" );
  }

  protected void maybeAddNegativeValueCssClass( CssClassBuilder cssBuilder )
  {
    // gw-negative is added only in read-only mode, for a CURRENCY value that isNegative judges
    // below zero.
    cssBuilder.addConditionalClass( isReadOnly() && isFormattedNegativeCurrency(), "gw-negative" );
  }

  private boolean isFormattedNegativeCurrency()
  {
    return isFormattedCurrency() && isNegative();
  }

  private boolean isFormattedCurrency()
  {
    return getWidget().getFormatType() == FormatType.CURRENCY;
  }

  private boolean isNegative()
  {
    // IMoney is unwrapped to its amount, and BigDecimal is decided by its sign. Any other numeric
    // type falls back to the current value string: "-12.50" and "(12.50)" count as negative, while
    // "12.50" or an empty string do not.
    Object val = getWidget().getNumericValue();
    if( val == null )
    {
      return false;
    }
    else if( val instanceof IMoney )
    {
      val = ((IMoney)val).getAmount();
    }
    if( val instanceof BigDecimal )
    {
      return ((BigDecimal)val).signum() < 0;
    }
    String strVal = getWidget().getCurrentValueAsString();
    if( Strings.isNullOrEmpty( strVal ) )
    {
      return false;
    }
    return strVal.startsWith( "-" ) || strVal.startsWith( "(" );
  }
}
