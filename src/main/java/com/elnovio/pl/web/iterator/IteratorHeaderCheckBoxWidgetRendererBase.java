/*
 * Renders an iterator's header check box as a form element that reads and writes its value as a
 * checkbox, using a fixed template and a client-side change handler. It is visible only when the
 * parent renderer allows it and the associated row iterator, if there is one, allows a header
 * checkbox. The model gets the merged aria label, a scope taken from the iterator that subclasses
 * supply, and the checked state. The label is excluded from the outer wrapper and passed to the
 * template instead.
 */
package com.elnovio.pl.web.iterator;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.AbstractFormElementWidgetRenderer;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;

import java.util.Optional;
import java.util.Set;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class IteratorHeaderCheckBoxWidgetRendererBase<T extends IteratorCheckBoxBaseWidget<?>>
    extends AbstractFormElementWidgetRenderer<T>
{

  @SuppressWarnings("unchecked")
  public IteratorHeaderCheckBoxWidgetRendererBase(RenderContext ctx, T widget) {
    super(ctx, widget);
  }

  @Override
  public boolean hasVisibleContent() {
    // With no associated row iterator, orElse(true) leaves visibility to the parent check alone.
    return super.hasVisibleContent() &&
        getWidget().getAssociatedRowIterator().map(iterator -> iterator.isHeaderCheckboxVisible(getContext())).orElse(true);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.of(AriaInfo.create().with(AriaInfoKey.LABEL, DisplayKey.get("Web.Aria.Label.IteratorHeaderCheckBox")));
  }

  @Override
  protected Set<AriaInfoKey<?>> getAriaAttributesToBeExcludedFromOuterWrapper() {
    return ImmutableSet.of(AriaInfoKey.LABEL);
  }

  @Override
  protected boolean labelAsEditable() {
    return true;
  }

  @Override
  protected DataValueGetSetType getDataValueGetSetType() {
    return DataValueGetSetType.CHECKBOX;
  }

  @Override
  protected String getTemplatePath() {
    return "listview/IteratorHeaderCheckBoxWidgetTemplate";
  }

  @Override
  protected String getOnChangeMethod() {
    return "gwFlags.headerCheckBoxChanged";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    // getAssociatedIterator is abstract, so each subclass decides which iterator supplies the
    // scope written to the model.
    IteratorCheckBoxClientState scopeState = new IteratorCheckBoxClientState(getAssociatedIterator());
    T widget = getWidget();
    boolean checked = widget.isChecked();
    // When neither the page config nor the defaults give aria info, an empty AriaInfo stands in,
    // so the label lookup always has an object to read from.
    model
        .put("ariaLabel", getPcfAriaInfoMergedWithAriaInfoDefaults().orElse(AriaInfo.create()).getAsString(AriaInfoKey.LABEL))
        .put("scope", scopeState.getScope())
        .put("checked", checked);
    // Records the checked state as the string "true" or "false", the same value placed in the
    // model.
    getContext().rememberRenderedValue(widget, String.valueOf(checked));
  }

  protected abstract IteratorWidget getAssociatedIterator();

  @Override
  protected boolean shouldTrackDirtyData() {
    // no dirty data tracking for header checkbox
    return false;
  }

}
