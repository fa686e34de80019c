/*
 * Renders a list header's value widget from a template and exposes its sort, grouping, filter,
 * drag and hide state as CSS classes and model entries. Sort direction and grouping are read
 * through the widget from the iterator's stored settings, so each render reflects the latest user
 * sort or grouping. The filter widget is looked up once, from the parent header cell, when the
 * renderer is built.
 */
package com.elnovio.pl.web.listview.cell;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.config.types.WidgetHeaderActionType;
import com.elnovio.pl.web.config.types.WidgetSortDirection;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;
import com.elnovio.pl.web.widget.MenuItems;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;

import java.util.Optional;

public class HeaderCellValueWidgetRenderer<T extends HeaderCellValueWidget<?>>
    extends TemplateBasedWidgetRenderer<T>
    implements IIconRendererMixin, IStyleTagRenderer
{
  private static final String TEMPLATE_FILE = "value/HeaderCellValueWidget";
  private HeaderCellFilterValueWidget _filterWidget;

  public HeaderCellValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
    // The widget's parent must be a HeaderCellWidget or the cast fails; the filter widget may be
    // null, which isFilterEnabled allows for.
    _filterWidget = ((HeaderCellWidget) getWidget().getParent()).getFilterValueWidget();
  }

  @Override
  public String getContentStylingTag() {
    return "HeaderCellValueWidget";
  }

  @Override
  protected final Optional<String> getWrapperTemplateName()
  {
    // No wrapper, so the template's own element is the outermost one.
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
    super.buildExtraElementCssClasses(cssBuilder);
    HeaderCellValueWidget widget = getWidget();
    final WidgetSortDirection sortDirection = widget.getSortDirection();
    final boolean userDefinedSort = widget.isUsingUserDefinedSort();
    // The sorted class ends with the direction's string form and appears only when the widget
    // reports a direction, which it never does when it cannot sort on data; the grouped class also
    // needs the grouping menu to be enabled.
    cssBuilder.addConditionalClass( sortDirection != null, "gw-header--sorted--" + sortDirection )
      .addConditionalClass( userDefinedSort, "gw-header--sorted--user-defined" )
      .addConditionalClass( widget.isGrouped() && widget.groupingMenuEnabled(), "gw-isGrouped" )
      .addConditionalClass( widget.groupingMenuEnabled(), "gw-groupable" )
      .addConditionalClass( widget.isSortable(), "gw-sortable")
      .addConditionalClass( isFilterEnabled(), "gw-filterable" )
      .addConditionalClass( isDraggable(), "gw-draggable" )
      .addConditionalClass( widget.isHideable(), "gw-hideable" );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return Optional.empty();
  }

  public boolean isDraggable()
  {
    return getWidget().isDraggable();
  }

  private boolean isFilterEnabled()
  {
    return _filterWidget != null && _filterWidget.isAvailable();
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model )
  {
    super.populateModel( model );

    // Puts the outer element's classes, styles and attributes into the model, with gw-ValueWidget
    // as the base class.
    addOuterElementClassesStylesAndAttributesToModel( model, "gw-ValueWidget" );

    HeaderCellValueWidget widget = getWidget();

    model.put( "draggable", isDraggable() );
    model.put( "toggleSort", DisplayKey.get( "Web.Component.ListView.Column.ToggleSort" ) );
    // An icon header gets icon HTML and an icon label, with an empty label turned into null so the
    // template can drop it; otherwise the plain text label is used.
    if( widget.hasIcon() )
    {
      model.putOptional( "iconHTML", getIconHtml( (IWidgetWithIcon) getWidget() ));
      model.put( "iconLabel", Strings.emptyToNull( widget.getIconLabel() ) );
    }
    else
    {
      model.put( "headerLabel", widget.getLabel() );
    }

    final boolean sortable = widget.isSortable();
    // Sortable needs an enabled action and at least one sort value; only then does the model get
    // the sort flags and commands.
    if( sortable )
    {
      model.put( "sortable", sortable );
      WidgetSortDirection sortDir = widget.getSortDirection();
      // The user-defined flag is set only while the column is actually sorted.
      if( sortDir != null )
      {
        model.put( "usingUserDefinedSort", widget.isUsingUserDefinedSort() );
      }
      for( WidgetHeaderActionType comm : WidgetHeaderActionType.values() )
      {
        // Each command name maps to itself, so the template can emit the exact strings the
        // listener later parses with valueOf.
        model.put( comm.name(), comm.name() );
      }
    }
  }

}
