/*
 * Chooses the editable or read-only radio template from the editable state, which is read once in
 * the constructor along with validity. A button counts as invalid only when it is editable and
 * fails validation, and that state drives the invalid attribute. The onChange method is wrapped in
 * a client group update call. The button renders with no wrapper, and its placeholder uses the div
 * wrapper.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;

/**
 * Renders RadioButtonValueWidgets, either a single radio button, or a radio button that is part of a group
 * of radio buttons.
 * <p/>
 * Editable radio buttons of a group share one input name, and the checked button of each group
 * is remembered in the render context.
 */
public class RadioButtonValueWidgetRenderer<T extends RadioButtonValueWidget<?>> extends AbstractFormElementWidgetRenderer<T>
{
  private final boolean _editable;
  private final boolean _isInvalid;

  public RadioButtonValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
    _editable = getWidget().isEditable( null );
    // Read-only buttons are never marked invalid, because validity is checked only when the button
    // is editable.
    _isInvalid = _editable && !widget.isValid( true );
  }

  public static String groupInputName( RadioButtonValueWidget widget )
  {
    // For example, group "Choice" gives the input name "Choice_Radio".
    return widget.getRadioButtonGroup() + "_Radio";
  }

  @Override
  protected Optional<String> getWrapperTemplateName()
  {
    return Optional.empty();
  }

  @Override
  protected Optional<String> getPlaceholderTemplateName()
  {
    return DIV_WRAPPER_TEMPLATE_NAME;
  }

  @Override
  protected String getTemplatePath()
  {
    if( _editable )
    {
      return "value/EditableRadioButtonValueWidget";
    }

    return "value/ReadOnlyRadioButtonValueWidget";
  }

  @Override
  protected boolean labelAsEditable()
  {
    return _editable;
  }

  @Override
  protected DataValueGetSetType getDataValueGetSetType()
  {
    return DataValueGetSetType.RADIO_AS_CHECKBOX;
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model )
  {
    boolean checked = getWidget().isChecked();

    // Outer classes, styles and attributes go into the model for both editable and read-only
    // buttons.
    addOuterElementClassesStylesAndAttributesToModel( model );

    model.put( "checked", checked );

    if( _editable )
    {
      initializeEditableValueModel( model );
      String groupInputName = groupInputName( getWidget() );
      model.put( "name", groupInputName );
      // An unchecked button records Optional.empty under the same group name, and a checked one
      // records its own render id.
      getContext().rememberGroupedRenderedValue( getWidget(), groupInputName, checked ? Optional.of( getWidget().getRenderId() ) : Optional.empty() );
    }
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder )
  {
    super.buildExtraElementAttributes( attrBuilder );
    conditionallyAddInvalidAttributeToExistingAttrBuilder( attrBuilder, _isInvalid );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return Optional.empty();
  }

  @Override
  public boolean isInvalid()
  {
    return _isInvalid;
  }

  @Override
  public String getOnChangeMethod()
  {
    String originalOnChangeMethod = super.getOnChangeMethod();
    // For example, a parent method "foo" becomes "gwRadioButtonGroup.updateRadioGroup
    // onChangeMethod:foo".
    return "gwRadioButtonGroup.updateRadioGroup onChangeMethod:" + originalOnChangeMethod;
  }

}
