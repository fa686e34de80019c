/*
 * Renders the label-and-sort part of a list column header from a template, turning the header
 * widget's sort, grouping, filter, drag and hide state into CSS classes and template model
 * entries. The constructor looks up the filter widget once through the parent header cell, and
 * that cached reference decides whether the filterable class is added. When the column is
 * sortable, the model also gets one entry per header action type so the template can refer to each
 * action by name.
 */
package com.elnovio.pl.web.listview.cell;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.config.types.WidgetHeaderActionType;
import com.elnovio.pl.web.config.types.WidgetSortDirection;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;
import com.elnovio.pl.web.widget.MenuItems;

import gw.api.locale.DisplayKey;

import java.util.Optional;

public class HeaderCellValueWidgetRenderer<T extends HeaderCellValueWidget<?>>
    extends TemplateBasedWidgetRenderer<T>
    implements IIconRendererMixin, IStyleContainerRenderer
{
  /**
   * Template path returned by getTemplatePath and resolved by the template-based base renderer.
   */
  private static final String TEMPLATE_FILE = "value/HeaderCellValueWidget";

  /**
   * Filter widget of the enclosing header cell, or null when that cell has fewer than two
   * children; it is fetched once, at construction.
   */
  private HeaderCellFilterValueWidget _filterWidget;

  public HeaderCellValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
    // The parent is cast to HeaderCellWidget, so this renderer only works for value widgets placed
    // directly inside a header cell.
    _filterWidget = ((HeaderCellWidget)getWidget().getParent()).getFilterValueWidget();
  }

  @Override
  public String getContentStylingTag()
  {
    return "HeaderCellValueWidget";
  }

  @Override
  protected final Optional<String> getWrapperTemplateName()
  {
    // No wrapper template is used, and the method is final so subclasses cannot add one.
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
    return TEMPLATE_FILE;
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder )
  {
    super.buildExtraElementAttributes( attrBuilder );
    MenuItems.MenuGroup.Header.addAttribute( attrBuilder );
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );

    HeaderCellValueWidget widget = getWidget();
    WidgetSortDirection sortDirection = widget.getSortDirection();
    boolean userDefinedSort = widget.isUsingUserDefinedSort();

    // The sort direction's string form is embedded in the class, so a DESCENDING sort adds
    // "gw-header--sorted--" followed by that form. The grouped class needs both grouping and an
    // enabled grouping menu.
    cssBuilder
      .addConditionalClass( sortDirection != null, "gw-header--sorted--" + sortDirection )
      .addConditionalClass( userDefinedSort, "gw-header--sorted--user-defined")
      .addConditionalClass( widget.isGrouped() && widget.groupingMenuEnabled(), "gw-isGrouped")
      .addConditionalClass( widget.groupingMenuEnabled(), "gw-groupable")
      .addConditionalClass( widget.isSortable(), "gw-sortable")
      .addConditionalClass( isFilterEnabled(), "gw-filterable" )
      .addConditionalClass( isDraggable(), "gw-draggable" )
      .addConditionalClass( widget.isHideable(), "gw-hideable");
  }

  public boolean isDraggable()
  {
    return getWidget().isDraggable();
  }

  private boolean isFilterEnabled()
  {
    // True only when the header cell recorded a filter child and that filter reports itself
    // available.
    return _filterWidget != null && _filterWidget.isAvailable();
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model )
  {
    super.populateModel( model );
    addOuterElementClassesStylesAndAttributesToModel( model, "gw-ValueWidget" );

    HeaderCellValueWidget widget = getWidget();

    model.put( "draggable", isDraggable() );
    model.put("toggleSort", DisplayKey.get("Web.Component.ListView.Column.ToggleSort"));

    // Icon and text label are exclusive. An icon header gets iconHTML and an iconLabel, with an
    // empty label turned to null so the template can test for absence. Any other header gets
    // headerLabel.
    if( widget.hasIcon() ) {
      model.putOptional( "iconHTML", getIconHtml( (IWidgetWithIcon) getWidget() ) );
      model.put( "iconLabel", Strings.emptyToNull(widget.getIconLabel())  );
    }
    else {
      model.put("headerLabel", widget.getLabel() );
    }

    boolean sortable = widget.isSortable();
    if( sortable ) {
      model.put( "sortable", sortable );
      WidgetSortDirection sortDir = widget.getSortDirection();
      // Only DESCENDING and ASCENDING set a flag; any other direction leaves both flags unset.
      if( sortDir != null ) {
        model.put( "usingUserDefinedSort", widget.isUsingUserDefinedSort() );
        if( sortDir == WidgetSortDirection.DESCENDING ) {
          model.put("isSortedDesc", true);
        }
        else if( sortDir == WidgetSortDirection.ASCENDING ) {
          model.put("isSortedAsc", true);
        }
      }
      // Each action type's name maps to itself, so the template can emit action names as literal
      // values.
      for( WidgetHeaderActionType comm : WidgetHeaderActionType.values() ) {
        model.put(comm.name(), comm.name());
      }
    }
  }

}
