/*
 * Renders one list-view row as a wrapper-only element through the "wrapper/WrapperRow" template,
 * turning the RowWidget's flags into CSS classes, an ARIA row role and data attributes that drive
 * click, double-click and long-press events. Each build override calls the superclass first and
 * then appends row-specific output, so inherited classes and attributes are kept.
 * nextEnclosingEntry supplies the iterator entry lookup used for editable rows. It walks up the
 * parents only as far as the enclosing ListViewWidget.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.iterator.IterableWidgetRendererMixin;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

/**
 * Renders a Row whose cells are contained within a ListViewWidget.
 */
public class RowWidgetRenderer<T extends RowWidget> extends WrapperOnlyWidgetRenderer<T> implements TemplateRendererMixin, IterableWidgetRendererMixin {
  public RowWidgetRenderer( RenderContext renderCtx, T widget ) {
    super( renderCtx, widget );
  }

  @Override
  protected Optional<String> getWrapperTemplateName() {
    return Optional.of( "wrapper/WrapperRow" );
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    // Runs the inherited class building first, so the row classes are added after any classes the
    // superclass contributes.
    super.buildExtraElementCssClasses( cssBuilder );
    final RowWidget rowWidget = getWidget();
    // "gw-row" is added unconditionally, and each other class only when its flag is true. For
    // example, a selected header row gets gw-row, gw-header-row and gw-selected.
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
  protected Optional<AriaInfo> defaultAriaInfo() {
    // Rows default to the ARIA row role unless other ARIA info takes precedence in the superclass.
    return optionalAriaInfoForRole( AriaRole.row );
  }

  @Override
  protected void buildExtraElementAttributes( final HtmlAttributeBuilder attrBuilder ) {
    super.buildExtraElementAttributes( attrBuilder );
    RowWidget rowWidget = getWidget();
    // Click-to-select is wired only for list-detail body rows that have a select target. A target
    // id of "abc" yields data-gw-click="fireEvent id:abc".
    if( rowWidget.isListDetailBodyRow() ) {
      rowWidget.getRowSelectTargetId().ifPresent( targetId -> attrBuilder.addAttribute( "data-gw-click", "fireEvent id:" + targetId ) );
    }
    rowWidget.getDoubleClickTarget().ifPresent( doubleClickTarget -> attrBuilder.addAttribute( "data-gw-dblclick", "fireEvent id:" + doubleClickTarget ) );
    // The long-press handler is attached to every row, whatever its flags.
    attrBuilder.addAttribute( "data-gw-longpress", "gwListView.longpressRow" );

    IteratorEntryWidget<?> enclosingEntry = rowWidget.getIteratorEntry();
    // Editable iterator attributes need both an enclosing iterator entry and an editable row.
    // Editability is evaluated with a null parent-editable argument.
    if( enclosingEntry != null && rowWidget.isEditable( null ) ) {
      addEditableIteratedWidgetAttributes( attrBuilder, enclosingEntry );
    }
  }


  @Override
  public IteratorEntryWidget<?> nextEnclosingEntry( Widget<?> widget ) {
    // The search starts at the widget's parent, so the widget itself is never returned. It ends at
    // the root or at the first ListViewWidget. An iterator entry outside the enclosing list view
    // is therefore never matched, and null is returned instead.
    for( PCFElement<?> p = widget.getParent(); p != null && !(p instanceof ListViewWidget); p = p.getParent() ) {
      if( p instanceof IteratorEntryWidget ) {
        return (IteratorEntryWidget)p;
      }
    }
    return null;
  }

}
