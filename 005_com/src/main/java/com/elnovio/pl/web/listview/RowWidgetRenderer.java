/*
 * Renders a list-view row inside the "wrapper/WrapperRow" wrapper template and adds row-specific
 * CSS classes and client event attributes to the element. Each flag read from the RowWidget
 * switches one class name on or off. List-detail body rows and rows with a double-click target
 * also get data-gw attributes that fire an event at a target id. Both build hooks call their super
 * versions first, so the classes and attributes the base renderer adds are kept.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

public class RowWidgetRenderer<T extends RowWidget> extends WrapperOnlyWidgetRenderer<T> implements TemplateRendererMixin
{
  public RowWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected Optional<String> getWrapperTemplateName()
  {
    // Always names the same template, so the Optional is never empty for rows.
    return Optional.of("wrapper/WrapperRow");
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );
    RowWidget rowWidget = getWidget();

    // gw-row is added unconditionally, and each later class is added only when its flag is true.
    // For example, a selected header row gets gw-row, gw-header-row and gw-selected, plus whatever
    // the super call added.
    cssBuilder.addClass( "gw-row" )
      .addConditionalClass( rowWidget.isStyledAsStandardRow(), "gw-standard-row" )
      .addConditionalClass( rowWidget.isRowTreeRow(), "gw-row-tree-row" )
      .addConditionalClass( rowWidget.isFooterRow(), "gw-footer-row" )
      .addConditionalClass( rowWidget.isHeaderRow(), "gw-header-row" )
      .addConditionalClass( rowWidget.isListDetailBodyRow(), "gw-listDetail" )
      .addConditionalClass( rowWidget.isSelected(), "gw-selected" )
      .addConditionalClass( rowWidget.isRenderAsSmartHeader(), "gw-isSmartHeader" )
      .addConditionalClass( rowWidget.isSpacerRow(), "gw-isSpacerRow" )
      .addConditionalClass( rowWidget.isHighlighted(), "gw-isHighlighted" )
      .addConditionalClass( rowWidget.isAlternateStyle(), "gw-isAlternateStyle" )
      .addConditionalClass( rowWidget.isUseTitleStyle(), "gw-title-style" )
      .addConditionalClass( rowWidget.isUseSubHeaderStyle(), "gw-sub-header-style" )
      .addConditionalClass( rowWidget.isUseArchivedStyle(), "gw-isArchivedStyle" );
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder )
  {
    super.buildExtraElementAttributes( attrBuilder );
    RowWidget rowWidget = getWidget();

    // A click handler is emitted only for list-detail body rows, and only when a select target id
    // is present; other rows get no click attribute from here.
    if( rowWidget.isListDetailBodyRow() )
    {
      // For a target id of X, the attribute value becomes "fireEvent id:X".
      rowWidget.getRowSelectTargetId().ifPresent( targetId ->
        attrBuilder.addAttribute( "data-gw-click", "fireEvent id:" + targetId ) );
    }

    // Double-click is not limited by the list-detail check above and applies to any row kind that
    // has a target.
    rowWidget.getDoubleClickTarget().ifPresent( doubleClickTarget ->
      attrBuilder.addAttribute( "data-gw-dblclick", "fireEvent id:" + doubleClickTarget ) );
  }



}
