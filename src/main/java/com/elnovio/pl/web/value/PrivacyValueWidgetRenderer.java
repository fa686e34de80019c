/*
 * Renders privacy value widgets through the editable privacy template, marking the model
 * "encrypted" whenever an unformatted value is present. When the widget is editable, it adds a
 * drop menu with Delete and New items. Both items share one click action, which calls the client
 * function gwPrivacy.clearEncrypted for this widget's render id. The menu is always built in the
 * editable case but gets the "gw-hidden" class unless a value is present and the widget is
 * available.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.CaseFormat;
import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuItems;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PrivacyValueWidgetRenderer<T extends TextValueWidget<?>> extends TextValueWidgetRenderer<T>
{
  public PrivacyValueWidgetRenderer( RenderContext context, T textWidget )
  {
    super( context, textWidget );
  }

  @Override
  public DataValueGetSetType getDataValueGetSetType()
  {
    return DataValueGetSetType.PRIVACY;
  }

  @Override
  protected boolean shouldSaveUnformattedValueForSmokeTest()
  {
    // unformatted privacy values are not saved for smoke tests
    return false;
  }

  @Override
  protected String getEditableValueTemplatePath()
  {
    return "value/EditablePrivacyValueWidget";
  }

  @Override
  protected void populateEditableValueModel( HtmlTemplate.Model model )
  {
    super.populateEditableValueModel( model );
    // "encrypted" is true for any non-null, non-empty unformatted value.
    model.put( "encrypted", containsEncryptedValue() );
  }

  @Override
  public List<HtmlPart> renderChildren()
  {
    if( !shouldRenderChildren() )
    {
      return ImmutableList.of();
    }

    return ImmutableList.of(
      renderDropMenu()
    );
  }

  @Override
  protected boolean shouldRenderChildren()
  {
    // Read-only widgets render no children, so they never get the drop menu.
    return getWidget().isEditable( null );
  }

  private boolean containsEncryptedValue()
  {
    String currentValue = getUnformattedValue();
    return currentValue != null && !currentValue.equals( "" );
  }

  private HtmlPart renderDropMenu()
  {
    String dropMenuWrapperClass = "gw-PrivacyValueWidget--dropMenu";
    boolean isWidgetAvailable = getWidget().isAvailable();
    // For example, an empty value or an unavailable widget gives "gw-hidden", while a value on an
    // available widget gives no extra class.
    String dropMenuVisibilityClass = containsEncryptedValue() && isWidgetAvailable ? "" : "gw-hidden";

    return MenuItems.builder( dropMenuRenderId() )
        .withOuterClasses( dropMenuWrapperClass, dropMenuVisibilityClass )
        .asTopLevel()
        .hasSubMenuItems()
        .withSubMenuItemsBelow()
        .render( getContext(), renderDropMenuItems() );
  }

  private List<HtmlPart> renderDropMenuItems()
  {
    Stream<String> dropMenuItems = Stream.of(
      DisplayKey.get( "Web.PrivacyValueWidgetRenderer.Delete" ),
      DisplayKey.get( "Web.PrivacyValueWidgetRenderer.New" )
    );
    return dropMenuItems
      .map( this::renderDropMenuItemWithLabel )
      .collect( Collectors.toList() );
  }

  private HtmlPart renderDropMenuItemWithLabel( String label )
  {
    // The item id comes from the localized label. "Delete" becomes "delete", and a label such as
    // "Add New" becomes "add-new" and then "addNew".
    String itemId = CaseFormat.LOWER_HYPHEN.to( CaseFormat.LOWER_CAMEL, label.toLowerCase().replace( " ", "-" ) );

    // Each item id is the menu's render id joined to the camel-case label by Widget.ID_SEPARATOR.
    return MenuItems.builder( dropMenuRenderId() + Widget.ID_SEPARATOR + itemId )
      .withClickSpec( dropMenuItemClickAction() )
      .withLabel( label )
      .render( getContext() );
  }

  private String dropMenuRenderId()
  {
    return getRenderId() + "-dropMenu";
  }

  private String dropMenuItemClickAction()
  {
    // Both menu items get this same action, so they differ only in label and id.
    return "gwPrivacy.clearEncrypted id:" + getRenderId();
  }

}
