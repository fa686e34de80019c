/*
 * Renders an entry checkbox from a fixed template with no wrapper. It fills the model with the
 * enclosing iterators' scope and target, the comma-joined active toolbar flags and the checked
 * state. The checkbox counts as visible content only when the enclosing entry renderer reports
 * this widget as its first checkbox.
 */
package com.elnovio.pl.web.iterator;

import com.google.common.base.Joiner;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

public class IteratorEntryCheckBoxWidgetRenderer<T extends IteratorEntryCheckBoxWidget<?>> extends TemplateBasedWidgetRenderer<T> {
  public IteratorEntryCheckBoxWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public boolean hasVisibleContent() {
    return super.hasVisibleContent()
            // Only render the first checkbox of an entry
            && isFirstCheckBoxInEntry();
  }

  @Override
  protected Optional<String> getWrapperTemplateName() { return Optional.empty(); }

  @Override
  protected String getTemplatePath() {
    return "listview/IteratorEntryCheckBoxWidgetTemplate";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    // Scope and target come from the chain of iterators enclosing this widget's iterator, listed
    // outermost first.
    IteratorCheckBoxClientState clientState = new IteratorCheckBoxClientState(getWidget().getIteratorWidget());
    addOuterElementClassesStylesAndAttributesToModel(model, "gw-noTrack");
    model.put("scope", clientState.getScope())
            .put("target", clientState.getTarget())
            .put("flags", Joiner.on(',').join(getWidget().getActiveFlags()))
            .put("checked", getWidget().isChecked());
  }

  private boolean isFirstCheckBoxInEntry() {
    Optional<IteratorEntryWidgetRenderer> entryRenderer = getContext().findEnclosingRenderer(IteratorEntryWidgetRenderer.class);
    // With no enclosing IteratorEntryWidgetRenderer the checkbox has no visible content at all.
    return entryRenderer.isPresent() && entryRenderer.get().isFirstCheckBox(getWidget());
  }
}
