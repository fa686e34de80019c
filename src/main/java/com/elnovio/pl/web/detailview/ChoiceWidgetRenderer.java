/*
 * Renders a ChoiceWidget through the input/ChoiceWidgetTemplate template. The radio button is
 * rendered separately and placed in the model under choiceRadio, while the normal child pass
 * excludes it. The widget renders nothing unless some child other than the radio button is
 * visible. The element is also marked to fire an event on change and is labelled as an accessible
 * group.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.ChoiceRadioButtonValueWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;
import java.util.function.Predicate;

public class ChoiceWidgetRenderer<T extends ChoiceWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IStyleTagRenderer
{

  public ChoiceWidgetRenderer( RenderContext renderContext, T widget )
  {
    super(renderContext, widget);
  }

  @Override
  public boolean hasVisibleContent()
  {
    // If there are no visible children, we don't show anything at all.
    return super.hasVisibleContent() && hasAtLeastOneVisibleChild();
  }

  @Override
  protected String getTemplatePath()
  {
    return "input/ChoiceWidgetTemplate";
  }

  @Override
  protected void populateModel( HtmlTemplate.Model m )
  {
    super.populateModel( m );
    // The radio button's rendered output goes through unescapeRenderedWidget so the template can
    // place it next to the filtered children.
    m.put( "choiceRadio", unescapeRenderedWidget( getWidget().getChoiceRadioValue()));
  }

  @Override
  public String getCssClassOfEnclosingStyleContainer()
  {
    return null;
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate()
  {
    // Skip the radio button itself, it's rendered out-of-band by the template.
    return w -> !( w instanceof ChoiceRadioButtonValueWidget );
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder )
  {
    super.buildExtraElementAttributes( attrBuilder );

    // Any change inside the choice triggers fireEvent through this data attribute.
    attrBuilder.addAttribute( "data-gw-change", "fireEvent" );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return Optional.of(AriaInfo.create()
        .with( AriaInfoKey.LABEL, DisplayKey.get( "Web.Aria.Label.ChoiceWidgetDefaultLabel" ) )
        .with( AriaInfoKey.ROLE, AriaRole.group ));
  }

  private boolean hasAtLeastOneVisibleChild()
  {
    // The radio button is skipped because every choice has one, so counting it would still show a
    // choice with no visible options; visibility is checked with null as the parent-editable flag.
    for( Widget widget : getWidget().getChildren( PCFElementByClassCriteria.WIDGET ))
    {
      if( !( widget instanceof ChoiceRadioButtonValueWidget ) && widget.isWidgetVisible( true, getContext(), null ))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getContentStylingTag()
  {
    // Uses the same styling tag as InputColumnWidgetRenderer, so choice contents are styled like
    // an input column.
    return "InputColumnWidget";
  }

}
