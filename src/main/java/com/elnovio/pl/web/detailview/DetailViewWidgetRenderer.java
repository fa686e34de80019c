/*
 * Renders a detail view either as a layout table or as a flex body. With a layout element, visible
 * IInput and InputDividerWidget descendants at any depth are collected in tree order and handed to
 * the table renderer. Without one, direct Widget children that pass the child predicate are
 * rendered in order: any header section goes before the body, any footer after it, and optional
 * dividers go between adjacent columns. The layout choice is fixed per renderer and also selects
 * the styling tag and an extra CSS class.
 */
package com.elnovio.pl.web.detailview;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TableLayoutWidgetRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.detailview.inputs.IInput;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

public class DetailViewWidgetRenderer<T extends DetailViewWidget<?>> extends TableLayoutWidgetRenderer<T> implements TemplateRendererMixin, IStyleTagRenderer
{
  /**
   * Computed in a field initializer, so getLayoutElement runs once when the renderer is built and
   * is not checked again; every layout branch reads this flag.
   */
  private final boolean _isTableLayout = getLayoutElement().isPresent();

  public DetailViewWidgetRenderer(RenderContext renderContext, T detailViewWidget)
  {
    super(renderContext, detailViewWidget);
  }

  @Override
  public String getContentStylingTag()
  {
    return _isTableLayout ? "TableLayoutDetailViewWidget" : "DetailViewWidget";
  }

  @Override
  public List<HtmlPart> renderChildren()
  {
    if( !shouldRenderChildren() )
    {
      // When children should not render, an empty immutable list is returned and no child is
      // visited.
      return ImmutableList.of();
    }

    DetailViewWidget<?> detailViewWidget = getWidget();
    if (_isTableLayout)
    {
      List<Widget<?>> descendants = Lists.newArrayList();
      gatherIInputDescendants(detailViewWidget, descendants, null);
      return renderChildrenAsLayoutTable(descendants);
    }
    else
    {
      Stream<Widget> children = detailViewWidget.childrenOfType(Widget.class)
          .filter(child -> getChildRenderPredicate().test(child));
      return renderChildrenAsFlex(children);
    }
  }

  private void gatherIInputDescendants(Widget<?> element, List<Widget<?>> descendants, Boolean parentEditable)
  {
    // Only visible widgets and their visible descendants are gathered.
    if( !element.isWidgetVisible( true, getContext(), parentEditable ) )
    {
      return;
    }

    if( element instanceof IInput || element instanceof InputDividerWidget )
    {
      descendants.add(element);
    }

    if (element.getChildren().size() > 0)
    {
      // Editability is worked out at each level and passed down, so a child's visibility check
      // sees its parent's effective editability; the root starts from null.
      Boolean isEditable = element.isEditable(parentEditable);
      for( PCFElement pcfElement : element.getChildren() )
      {
        if( pcfElement instanceof Widget)
        {
          Widget<?> child = (Widget<?>)pcfElement;
          gatherIInputDescendants(child, descendants, isEditable);
        }
      }
    }
  }

  private List<HtmlPart> renderChildrenAsFlex( Stream<Widget> children )
  {
    // Single-element arrays let the lambda assign the header and footer; if several header or
    // footer sections appear, the last one rendered wins.
    final HtmlPart[] possibleHeader = { null };
    final ArrayList<HtmlPart> middleChildren = new ArrayList<>();
    final HtmlPart[] possibleFooter = { null };
    boolean hasDividers = getWidget().hasColumnDivider();
    AtomicBoolean lastWasColumn = new AtomicBoolean( false );

    children.forEachOrdered(child -> {
      if( child instanceof InputHeaderSectionWidget )
      {
        possibleHeader[0] = getContext().renderWidget( child );
      }
      else if( child instanceof InputFooterSectionWidget )
      {
        possibleFooter[0] = getContext().renderWidget( child );
      }
      else
      {
        if( hasDividers )
        {
          // With dividers on, children Column, Column, Label, Column give Column, divider, Column,
          // Label, Column: a divider goes only between two consecutive columns, a non-column
          // breaks the run, and header or footer sections do not break it.
          boolean isColumn = child instanceof InputColumnWidget;
          if( (lastWasColumn.get() && isColumn) )
          {
            middleChildren.add( createColumnDivider() );
          }
          lastWasColumn.set( isColumn );
        }
        middleChildren.add(getContext().renderWidget(child));
        }
      } );

    final ArrayList<HtmlPart> finalChildren = new ArrayList<>();
    if( possibleHeader[0] != null )
    {
      finalChildren.add( possibleHeader[0] );
    }
    // The middle children are always wrapped in the body template, even when there are none, so
    // the result has one to three parts.
    finalChildren.add( renderConstantTemplateWithChildren( "detailview/DetailViewBody", middleChildren ) );
    if( possibleFooter[0] != null )
    {
      finalChildren.add( possibleFooter[0] );
    }
    return finalChildren;
  }

  private HtmlPart createColumnDivider()
  {
    return renderConstantTemplate( "detailview/ColumnDivider" );
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );

    if( _isTableLayout )
    {
      // Marks table-layout detail views with an extra class, matching the styling tag chosen for
      // them.
      cssBuilder.addClass("gw-isLayoutTable");
    }
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return optionalAriaInfoForRole( AriaRole.group );
  }
}
