/*
 * Renders a header cell's empty value widget through one fixed template, with no wrapper template.
 * The outer element gets gw-draggable and gw-hideable classes from the widget's flags, plus the
 * header menu-group attribute. The model receives the outer element's classes, styles and
 * attributes under the gw-ValueWidget name, and the draggable flag.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.MenuItems;

import java.util.Optional;

public class EmptyHeaderCellValueWidgetRenderer<T extends EmptyHeaderCellValueWidget<?>>
    extends TemplateBasedWidgetRenderer<T>
  implements IStyleContainerRenderer
{
  private static String TEMPLATE_FILE = "value/HeaderCellValueWidget";
  
  public EmptyHeaderCellValueWidgetRenderer( RenderContext c, T widget ) {
    super( c, widget );
  }
  
  @Override
  public String getContentStylingTag() {
    return "EmptyHeaderCellValueWidget";
  }
  
  @Override
  protected String getTemplatePath() {
    return TEMPLATE_FILE;
  }
  
  /**
   * Declared final, so no subclass can wrap this element.
   */
  @Override
  protected final Optional<String> getWrapperTemplateName()
  {
    return Optional.empty();
  }
  
  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses( cssBuilder );
    // Both flags come from the widget, which works them out when it is first entered.
    cssBuilder.addConditionalClass( isDraggable(), "gw-draggable" )
      .addConditionalClass( getWidget().isHideable(), "gw-hideable" );
  }
  
  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder ) {
    super.buildExtraElementAttributes( attrBuilder );
    MenuItems.MenuGroup.Header.addAttribute( attrBuilder );
  }
  
  /**
   * The CSS class and the model entry both read this method, so the class and the template flag
   * always agree.
   */
  public boolean isDraggable() {
    return getWidget().isDraggable();
  }
  
  @Override
  protected void populateModel( HtmlTemplate.Model model ) {
    super.populateModel( model );
    addOuterElementClassesStylesAndAttributesToModel( model, "gw-ValueWidget" );
    model.put( "draggable", isDraggable() );
  }
}
