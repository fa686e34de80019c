/*
 * Renders a choice with the input ChoiceWidgetTemplate. The radio button is left out of normal
 * child rendering and put into the model under choiceRadio. The root element gets a data-gw-change
 * attribute so the client fires an event when the choice changes. The choice counts as having
 * visible content only when the inherited check passes and some child other than its radio button
 * is visible. It uses the InputColumnWidget styling tag and returns no enclosing style container
 * class.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.ChoiceRadioButtonValueWidget;
import com.elnovio.pl.web.widget.Widget;

import java.util.Iterator;
import java.util.function.Predicate;

public class ChoiceWidgetRenderer<T extends ChoiceWidget<?>> extends TemplateBasedWidgetRenderer<T>
    implements IStyleContainerRenderer {

  public ChoiceWidgetRenderer(RenderContext renderContext, T widget) {
    super(renderContext, widget);
  }

  /**
   * @return true when the ChoiceWidget has at least one visible child
   *     other than its radio button;
   *     false otherwise;
   */
  @Override
  public boolean hasVisibleContent() {
    return super.hasVisibleContent() && hasAtLeastOneVisibleChild();
  }

  @Override
  protected String getTemplatePath() {
    return "input/ChoiceWidgetTemplate";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    model.put("choiceRadio", unescapeRenderedWidget(getWidget().getChoiceRadioValue()));
  }

  @Override
  public String getCssClassOfEnclosingStyleContainer() {
    return null;
  }

  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    // do not render the radio button, it's put into the model separately
    return w -> !(w instanceof ChoiceRadioButtonValueWidget);
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);

    // Have the client fire an event when this ChoiceWidget changes.
    attrBuilder.addAttribute("data-gw-change", "fireEvent");
  }


  private boolean hasAtLeastOneVisibleChild() {
    // Walks the widget children and skips the radio button. Visibility is checked with
    // renderedOnly set to true and a null parentEditable, and the loop stops at the first visible
    // match.
    for (Iterator iterator = getWidget().getChildren(PCFElementByClassCriteria.WIDGET).iterator(); iterator.hasNext();) {
      Widget widget = (Widget) iterator.next();
      if (!(widget instanceof ChoiceRadioButtonValueWidget) &&
          widget.isWidgetVisible(true, getContext(), null)
      ) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getContentStylingTag() {
    return "InputColumnWidget";
  }
}
