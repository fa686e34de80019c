/*
 * Renders a value widget as HTML by filling the "value/ValueWidgetWrapper" template. The
 * template's "value" slot holds a nested template chosen by the widget's mode. The mode is
 * editable when the widget allows editing and is editable, action when actions are enabled, and
 * read-only otherwise. That mode then drives the wrapper CSS classes, the value template path, the
 * value model, the extra element attributes and the CSS classes. The mode, validity, unformatted
 * value, formatted value and reflection details are each read from the widget lazily and kept on
 * the renderer instance. Subclasses adjust output through protected hooks for template paths,
 * system attributes, placeholder text and editable value processing.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.listview.cell.SumValueWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;

import gw.api.web.color.GWColor;
import gw.util.concurrent.LocklessLazyVar;

import java.util.Optional;
import java.util.regex.Pattern;

public class ValueWidgetRenderer<T extends ValueWidget<?>> extends TemplateBasedWidgetRenderer<T> implements EditableValueRendererMixin<T>, IStyleContainerRenderer
{
  /**
   * Built in the constructor around this renderer; supplies the explicit-id action placed in the
   * action-mode model.
   */
  private final ActionWidgetRenderHelper _actionHelper;
  /**
   * Read from the widget once at construction and used twice: as an inline "color" style and as a
   * color CSS class.
   */
  private final Optional<GWColor> _fontColor;

  /**
   * Indicates what mode this widget is rendered in.
   */
  protected enum Mode
  {
    /** An "action value" widget - renders readonly with a menu item */
    ACTION,
    /** An editable input */
    EDITABLE,
    /** readonly but no menu item */
    READ_ONLY
  }

  /**
   * Null until getMode first computes it; after that the mode is fixed for this renderer.
   */
  private Mode _mode = null;
  /**
   * A boxed Boolean, so null means validity has not yet been checked.
   */
  private Boolean _isInvalid = null;
  private String _unformattedValue = null;
  private String _formattedValue = null;
  /**
   * The init step turns an empty Optional into null, so every caller tests get() != null to learn
   * whether reflection applies.
   */
  private LocklessLazyVar<ReflectionDetails> _reflectionDetails = new LocklessLazyVar<ReflectionDetails>()
  {
    @Override
    protected ReflectionDetails init()
    {
      return calcWidgetReflectionDetails().orElse( null );
    }
  };

  /**
   * Matches a run of horizontal whitespace (spaces and tabs, not line breaks) at either end, so
   * interior spacing is kept.
   */
  private static final Pattern TRIM_HORIZONTAL_SPACE_REG_EX = Pattern.compile( "(^\\h*)|(\\h*$)" );

  /**
   * Trims only leading and trailing horizontal whitespace; a null string yields an empty one.
   */
  public String trimHorizontalSpace( final String str )
  {
    // Example: " $ " becomes "$", and a whitespace-only or null string becomes "", which callers
    // then treat as absent.
    return TRIM_HORIZONTAL_SPACE_REG_EX.matcher( Strings.nullToEmpty( str ) ).replaceAll( "" );
  }

  /**
   * Package-private and non-final; joined with the sizing data type's CSS suffix in
   * getSizingDataTypeCssClass.
   */
  static String SIZING_DATA_TYPE_PREFIX = "gw-sizing-data-type--";

  public ValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
    // The helper is given this renderer before any other field it might read is set, so it should
    // not use the font color during construction.
    _actionHelper = new ActionWidgetRenderHelper( this );
    _fontColor = getWidget().getFontColor();
  }

  protected ActionWidgetRenderHelper getActionHelper()
  {
    return _actionHelper;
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
  protected Optional<String> getPlaceholderTemplateName()
  {
    return DIV_WRAPPER_TEMPLATE_NAME;
  }

  @Override
  protected CssClassBuilder getPlaceholderClasses()
  {
    return super.getPlaceholderClasses().addClass( "gw-value-ph" );
  }

  @Override
  protected final String getTemplatePath()
  {
    return "value/ValueWidgetWrapper";
  }

  @Override
  protected final void populateModel( HtmlTemplate.Model model )
  {
    addWrapperClassesStylesAndAttributes( model );
    model.put( "value", populateValueTemplate() );
    if( getMode() == Mode.EDITABLE )
    {
      // Prefix and suffix are trimmed first, so a whitespace-only format prefix such as "  "
      // produces no "prefix" entry in the model.
      String prefix = trimHorizontalSpace( getWidget().getFormatPrefix() );
      String suffix = trimHorizontalSpace( getWidget().getFormatSuffix() );
      model
        .putConditional( !Strings.isNullOrEmpty( prefix ), "prefix", prefix )
        .putConditional( !Strings.isNullOrEmpty( suffix ), "suffix", suffix );
    }
    // "hasChildren" counts only widget children; "hideChildren" is true when the widget is not
    // available.
    model
      .put( "alignValue", getValueAlignment() )
        .put( "hasChildren", getWidget().getChildren( PCFElementByClassCriteria.WIDGET ).size() > 0 )
        .put( "hideChildren", !getWidget().isAvailable() )
    ;
  }

  @Override
  public boolean isInvalid()
  {
    if( _isInvalid == null )
    {
      // Short-circuit means isValid(true) is only called in editable mode; action and read-only
      // widgets are never reported invalid.
      _isInvalid = getMode() == Mode.EDITABLE && !getWidget().isValid( true );
    }
    return _isInvalid;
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

  protected void populateActionValueModel( HtmlTemplate.Model model )
  {
    // System attributes can include the data-gw-reflection attribute when reflection details
    // exist.
    HtmlAttributeBuilder attributeBuilder = new HtmlAttributeBuilder();
    populateActionSystemAttributes( attributeBuilder );
    model
      .put( "currentValue", getFormattedValue() )
      .put( "action", _actionHelper.getWidgetAction( ActionWidgetRenderHelper.IdType.EXPLICIT ) )
      .put( "systemAttributes", attributeBuilder );
  }

  protected void populateEditableValueModel( HtmlTemplate.Model model )
  {
    HtmlAttributeBuilder attributeBuilder = new HtmlAttributeBuilder();
    populateEditableSystemAttributes( attributeBuilder );
    model
      .put( "currentValue", getCurrentValueForInput() )
      .put( "required", getWidget().isRequired() )
      .put( "placeholder", getPlaceholderForInput() )
      .put( "systemAttributes", attributeBuilder )
      .put( "noTrack", getWidget().isInSearchPanel() );
    initializeEditableValueModel( model );
  }

  protected String getCurrentValueForInput()
  {
    // The raw unformatted string is recorded in the render context before processing. The
    // remembered value therefore stays the raw one even if a subclass changes what the input
    // shows.
    String currentValue = getUnformattedValue();
    getContext().rememberRenderedValue( getWidget(), currentValue );
    return processCurrentValueForEditableDisplay( currentValue );
  }

  protected String getPlaceholderForInput()
  {
    // No placeholder by default; subclasses override this to supply one.
    return null;
  }

  protected String processCurrentValueForEditableDisplay( String currentValue )
  {
    // Identity by default; a hook for subclasses to change the displayed input value.
    return currentValue;
  }

  protected void populateReadOnlyValueModel( HtmlTemplate.Model model )
  {
    HtmlAttributeBuilder attributeBuilder = new HtmlAttributeBuilder();
    populateReadOnlySystemAttributes( attributeBuilder );
    // E-mail formatted values get a nested template around the formatted value; every other format
    // puts the formatted string itself.
    Object currentValue = getWidget().getFormatType() == FormatType.EMAIL ?
                          populateEmailValueTemplate() : getFormattedValue();
    model
      .put( "currentValue", currentValue )
      .put( "systemAttributes", attributeBuilder );
  }

  protected void populateActionSystemAttributes( HtmlAttributeBuilder attributeBuilder )
  {
    populateReflectionAttributesIfNeeded( attributeBuilder );
  }

  protected void populateEditableSystemAttributes( HtmlAttributeBuilder attributeBuilder )
  {
    populateReflectionAttributesIfNeeded( attributeBuilder );
  }

  protected void populateReadOnlySystemAttributes( HtmlAttributeBuilder attributeBuilder )
  {
    populateReflectionAttributesIfNeeded( attributeBuilder );
  }

  private void populateReflectionAttributesIfNeeded( HtmlAttributeBuilder attributeBuilder )
  {
    // Example value: "triggerIds:<trigger ids>;reflectorId:<this render
    // id>;directChangesOnly:true".
    if( _reflectionDetails.get() != null )
    {
      String reflectionDefinition = "triggerIds:" + _reflectionDetails.get().getReflectionTriggersIds()
                                    + ";reflectorId:" + getRenderId()
                                    + ";directChangesOnly:" + _reflectionDetails.get().isReflectDirectChangesOnly();
      attributeBuilder.addAttribute( "data-gw-reflection", reflectionDefinition );
    }
  }

  @Override
  public String getOnChangeMethod()
  {
    ValueWidget valueWidget = getWidget();
    // Only text value widgets that do not post on change can use the sum reflection method; all
    // other cases use the mixin default.
    if( !(valueWidget instanceof TextValueWidget) )
    {
      return EditableValueRendererMixin.super.getOnChangeMethod();
    }
    TextValueWidget textValueWidget = (TextValueWidget)valueWidget;
    if( textValueWidget.isPostOnChange() )
    {
      return EditableValueRendererMixin.super.getOnChangeMethod();
    }
    return findSumReflectionMethod()
      .orElseGet( () -> EditableValueRendererMixin.super.getOnChangeMethod() );
  }

  /**
   * If this ValueWidget sits in a cell whose column has a sum value widget with sum reflection on,
   * returns the client-side sum update method for that widget. Otherwise returns empty().
   */
  private Optional<String> findSumReflectionMethod()
  {
    // Each step may yield empty (no cell wrapper, no sum widget, or sum reflection off); any empty
    // step falls back to the mixin default. Example: a sum widget with render id "s1" gives
    // "gwSumReflection.updateValue sumValueWidgetId:s1".
    return Optional.of( getWidget() )
      .flatMap( ValueWidget::getCellWrapperWidget )
      .flatMap( CellWidget::findSumValueWidget )
      .filter( SumValueWidget::isSumReflectionOn )
      .map( w -> "gwSumReflection.updateValue sumValueWidgetId:" + w.getRenderId() );
  }

  private Mode calculateMode( T widget )
  {
    // The edit test comes first, so a widget that is editable and also has an action enabled
    // renders as EDITABLE. Passing null gives no parent editability.
    if( widget.allowsEditing() && widget.isEditable( null ) )
    {
      return Mode.EDITABLE;
    }
    if( getWidget().isActionEnabled() )
    {
      return Mode.ACTION;
    }
    return Mode.READ_ONLY;
  }

  protected Mode getMode()
  {
    if( _mode == null )
    {
      // Computed on first use, so every later check in one render sees the same mode.
      _mode = calculateMode( getWidget() );
    }
    return _mode;
  }

  protected boolean isValueEditDisabled()
  {
    return !getWidget().isValueEditEnabled();
  }

  private void addWrapperClassesStylesAndAttributes( HtmlTemplate.Model model )
  {
    // Action mode also carries "gw-readonly". Editable mode passes "" for a flag that does not
    // apply.
    switch( getMode() )
    {
      case ACTION:
        addOuterElementClassesStylesAndAttributesToModel( model, "gw-ValueWidget", "gw-actionValue", "gw-readonly" );
        break;
      case EDITABLE:
        addOuterElementClassesStylesAndAttributesToModel( model, "gw-ValueWidget", "gw-editable",
                                                          isValueEditDisabled() ? "gw-disabled" : "",
                                                          isInvalid() ? "gw-ValueWidget--invalid" : "" );
        break;
      case READ_ONLY:
        addOuterElementClassesStylesAndAttributesToModel( model, "gw-ValueWidget", "gw-readonly" );
        break;
      default:
        // Reached only if Mode gains a constant that this switch does not handle.
        throw new IllegalStateException( "Unknown ValueWidgetRenderer Mode" );
    }
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder )
  {
    super.buildExtraElementAttributes( attrBuilder );

    // Editable widgets get change, confirm and always-change attributes. Other modes emit
    // data-gw-value only when a subclass enables it, since the default is false.
    if( getMode() == Mode.EDITABLE )
    {
      attrBuilder.addAttribute( "data-gw-change", getOnChangeMethod() )
        .addAttribute( "data-gw-confirm", getConfirmMessage() )
        .addFlagAttribute( "data-gw-always-change", blurBetweenChildrenTriggersChange() );
    }
    else if( shouldSaveUnformattedValueForSmokeTest() )
    {
      attrBuilder.addAttribute( "data-gw-value", getUnformattedValueForSmokeTest() );
    }
  }

  @Override
  protected void buildExtraElementStyles( HtmlStyleBuilder styleBuilder )
  {
    super.buildExtraElementStyles( styleBuilder );
    styleBuilder
      .addOptionalStyle( "color", _fontColor.flatMap( col -> col.getInlineAttrIfNotCssOrThemeType() ) );

  }

  protected String getUnformattedValue()
  {
    if( _unformattedValue == null )
    {
      // If the widget returns null, nothing is cached and the widget is asked again on the next
      // call.
      _unformattedValue = getWidget().getCurrentValueAsString();
    }
    return _unformattedValue;
  }

  protected final String getFormattedValue()
  {
    if( _formattedValue == null )
    {
      // Final, so subclasses cannot bypass the cache; as with the unformatted value, a null result
      // is re-read on each call.
      _formattedValue = getWidget().getFormattedValue();
    }
    return _formattedValue;
  }

  protected boolean shouldSaveUnformattedValueForSmokeTest()
  {
    return false;
  }

  protected String getUnformattedValueForSmokeTest()
  {
    return getUnformattedValue();
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );

    if( getMode() == Mode.EDITABLE )
    {
      // Uses the same trim-and-empty test as populateModel, so the prefix and suffix classes match
      // the presence of the "prefix" and "suffix" entries.
      String prefix = trimHorizontalSpace( getWidget().getFormatPrefix() );
      String suffix = trimHorizontalSpace( getWidget().getFormatSuffix() );

      cssBuilder.addConditionalClass( !Strings.isNullOrEmpty( prefix ), "gw-inputHasPrefix" );
      cssBuilder.addConditionalClass( !Strings.isNullOrEmpty( suffix ), "gw-inputHasSuffix" );
      cssBuilder.addConditionalClass( getWidget().isRequired(), "gw-required" );
    }
    else
    {
      // A read-only border is only considered outside editable mode.
      cssBuilder.addConditionalClass( getWidget().hasBorderInReadOnlyMode(), "gw-has-border-when-readonly" );
    }
    cssBuilder.addOptionalClass( _fontColor.flatMap( col -> col.getCssClassForWidgetRenderer( "color" ) ) );
    cssBuilder.addOptionalClass( getSizingDataTypeCssClass() );
  }

  private Optional<String> getSizingDataTypeCssClass()
  {
    // Example: a sizing data type whose CSS suffix is "money" yields the class
    // "gw-sizing-data-type--money"; no sizing data type yields no class.
    return getWidget().getSizingDataType().map( v -> SIZING_DATA_TYPE_PREFIX + v.getCssSuffix() );
  }

  private NestedTemplate populateValueTemplate()
  {
    // The model comes from the mode's template path, and "renderId" is put before the
    // mode-specific population so all three templates receive it.
    HtmlTemplate.Model model = getTemplateModel( getValueTemplatePath() );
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
    return !getMode().equals( Mode.EDITABLE );
  }

  private String getValueAlignment()
  {
    ValueWrapperWidget wrapper = getWidget().getValueWrapperWidget();
    // Alignment is only computed for read-only or action mode with a wrapper widget; in any other
    // case the model gets null.
    if( wrapper != null && isReadOnlyOrActionMode() )
    {
      return getAlignmentCssClass( wrapper.getAlign() );
    }
    return null;
  }

  protected Optional<ReflectionDetails> calcWidgetReflectionDetails()
  {
    return getWidget().calcReflectionDetails();
  }

  private void populateValueModel( HtmlTemplate.Model model )
  {
    if( _reflectionDetails.get() != null )
    {
      // The flag is only ever set to true; when reflection does not apply, the model has no
      // "reflectionApplies" key.
      model.put( "reflectionApplies", true );
    }
    switch( getMode() )
    {
      case ACTION:
        populateActionValueModel( model );
        break;
      case EDITABLE:
        populateEditableValueModel( model );
        break;
      case READ_ONLY:
        populateReadOnlyValueModel( model );
        break;
      default:
        throw new IllegalStateException( "Unknown ValueWidgetRenderer Mode" );
    }
  }

  private String getValueTemplatePath()
  {
    // Uses the overridable path hooks, so a subclass can swap the template for a single mode.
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

  /**
   * Builds the read-only e-mail value template around the formatted value.
   */
  private NestedTemplate populateEmailValueTemplate()
  {
    HtmlTemplate.Model model = getTemplateModel( "value/ReadOnlyEmailValueWidget" );
    model.put( "emailValue", getFormattedValue() );
    return NestedTemplate.create( model );
  }
}
