/*
 * Renders a text value widget as an HTML input. The factory returns a privacy renderer when the
 * widget is in encryption mode and this renderer otherwise. The constructor stores the widget's
 * input mask and input restriction. The editable-value hooks then use them to pad the shown value
 * with the mask's unfilled tail, to write a maxlength only when no mask is active, and to add
 * data-gw attributes for autocomplete, restricted input and masks. setInputMask must run before
 * the model is built, because these hooks read the stored mask.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.CreatesWidgetRendererFactory;
import com.elnovio.pl.web.adaptor.render.WidgetRendererFactory;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.config.types.UserInputRestrictionType;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

/**
 * Handles the rendering of a {@link TextValueWidget}.
 *
 * @param <T> the text value widget
 */
public class TextValueWidgetRenderer<T extends TextValueWidget<?>> extends ValueWidgetRenderer<T> {

  private TextValueInputMask _inputMask;
  private UserInputRestrictionType _restrictionType;

  @CreatesWidgetRendererFactory
  public static <TV extends TextValueWidget<?>> WidgetRendererFactory<TV> createTextValueRendererFactory() {
    return ( context, widget ) -> {
      // The choice is made once per renderer, so an encrypted widget never reaches the mask and
      // autocomplete logic below.
      if( widget.isInEncryptionMode() ) {
        return new PrivacyValueWidgetRenderer<>( context, widget );
      }
      return new TextValueWidgetRenderer<>( context, widget );
    };
  }

  @Override
  public DataValueGetSetType getDataValueGetSetType() {
    return DataValueGetSetType.TEXT;
  }

  /**
   * Creates a new renderer.
   *
   * @param context render context for this renderer
   * @param textValueWidget corresponding TextValueWidget
   */
  public TextValueWidgetRenderer( RenderContext context, T textValueWidget ) {
    super( context, textValueWidget );
    // A null mask stands for no mask; every mask check below tests for null first.
    _inputMask = textValueWidget.getInputMask().orElse( null );
    _restrictionType = textValueWidget.getUserInputRestriction();
  }

  /**
   * Sets the input mask to be displayed, if any.  This must be set before building the model.
   */
  protected void setInputMask( TextValueInputMask mask ) {
    _inputMask = mask;
  }

  private boolean hasActiveInputMask() {
    return _inputMask != null && _inputMask.isActiveMask();
  }

  @Override
  protected String getPlaceholderForInput() {
    // The full mask text is used as the placeholder even when the mask is not active.
    return _inputMask != null ? _inputMask.getMask() : null;
  }

  @Override
  protected String processCurrentValueForEditableDisplay( String currentValue ) {

    if ( hasActiveInputMask() && !Strings.isNullOrEmpty( currentValue ) ) {
      final String maskString = _inputMask.getMask();
      final int currLength = currentValue.length();
      // Only the unfilled tail of the mask is appended; for example, mask "###-####" and value
      // "123" give "123" plus "-####", that is "123-####". Values as long as the mask or longer
      // stay unchanged.
      if ( currLength < maskString.length() ) {
        currentValue = currentValue + maskString.substring( currLength );
      }
    }

    return currentValue;
  }

  protected Optional<String> getUserInputRestrictionValue() {
    // The widget has already turned defaultForType into a concrete restriction, so only "all",
    // which means no restriction, and null are left out.
    if ( _restrictionType != null && _restrictionType != UserInputRestrictionType.all ) {
      return Optional.of( _restrictionType.toString() );
    }
    return Optional.empty();
  }

  /**
   * Determines whether an active input mask should be added to the text input component as an attribute.
   * Subclasses may override to return {@code false}.
   */
  protected boolean shouldAddInputMaskAsOuterAttribute() {
    return true;
  }

  @Override
  protected void populateEditableValueModel( HtmlTemplate.Model model ) {
    super.populateEditableValueModel( model );

    // With an active mask no maxlength attribute is written at all.
    if ( !hasActiveInputMask() ) {
      // This is the smaller of the configured limit and the data type's length, or the data type's
      // length when the configured limit is 0.
      int maxlength = getWidget().getMaxChars();

      // if the data will be formatted then add on the length of the separator.
      if( getWidget().usesGroupingSeparators() && maxlength > 3 ) {
        // The widget inserts a separator every three digits, so n digits need (n-1)/3 separators;
        // for example, 10 becomes 10 + 9/3 = 13, which fits "1,234,567,890".
        maxlength = maxlength + ((maxlength-1) / 3);
      }
      // A result of 0 means unlimited, so no attribute is written.
      model.putConditional( maxlength > 0, "maxlength", maxlength );
    }
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder ) {
    super.buildExtraElementAttributes( attrBuilder );

    final T widget = getWidget();

    // Read-only and action-mode fields get none of these interactive attributes.
    if ( !isReadOnlyOrActionMode() ) {
      if ( widget.hasAutoCompleter() ) {
        final int characterThreshold = widget.getAutoCompleteTriggerChars();
        final String dependentWidgetsIds = widget.getAutoCompleteArgIds();
        attrBuilder.addFlagAttribute( "data-gw-autocomplete", true )
            .addAttribute( "data-gw-char-threshold", Integer.toString( characterThreshold ) )
            .addAttribute( "data-gw-dependent-fields", dependentWidgetsIds )
            .addFlagAttribute( "data-gw-autocomplete-markup", widget.getConfig().isEnableAutoCompleteMarkup() );
      }

      attrBuilder.addOptionalAttribute( "data-gw-restricted-input", getUserInputRestrictionValue() );

      if ( shouldAddInputMaskAsOuterAttribute() && hasActiveInputMask() ) {
        attrBuilder.addAttribute( "data-gw-input-mask", _inputMask.getMask() );
        _inputMask.getCustomPlaceholderCharacter()
            .ifPresent( c -> attrBuilder.addAttribute( "data-gw-input-mask-placeholder", String.valueOf( c ) ) );
      }
    }
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses( cssBuilder );

    maybeAddNegativeValueCssClass( cssBuilder );
  }

  @Override
  protected boolean shouldSaveUnformattedValueForSmokeTest() {
    // The unformatted value is saved only when formatting changed the text and the widget is not
    // inside a row-tree cell.
    return !getFormattedValue().equals( getUnformattedValue() ) &&  !isInRowTreeCell();
    }

  private boolean isInRowTreeCell() {
    ValueWrapperWidget wrapperWidget = getWidget().getValueWrapperWidget();
    return wrapperWidget instanceof CellWidget && ( (CellWidget) wrapperWidget ).getRow().isRowTreeRow();
  }
}
