/*
 * Entry checkbox that starts checked when its config's startChecked expression returns TRUE. On
 * enter it records the toolbar flag children of its enclosing entry, so getActiveFlags can list
 * the active ones.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.panel.toolbar.ToolbarFlagElement;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class IteratorEntryCheckBoxWidget<T extends IteratorEntryCheckBoxWidgetConfig> extends IteratorCheckBoxBaseWidget<T> {
  private List<ToolbarFlagElement> _toolbarFlags = Collections.emptyList();

  public IteratorEntryCheckBoxWidget(T config) {
    super(config);
  }

  @Override
  protected boolean isHeaderCheckBox() {
    return false;
  }

  @Override
  protected boolean isStartChecked() {
    IMethodHandle startChecked = getConfig().getStartChecked();
    // A null expression, or any result other than Boolean.TRUE including null, means not checked.
    return startChecked != null && Boolean.TRUE.equals(startChecked.invoke(this));
  }

  @Override
  protected void onEnter() {
    super.onEnter();
    // The nearest ancestor that is an entry or an iterator decides; if an iterator is reached
    // first, the checkbox keeps an empty flag list.
    PCFElement ancestor = PCFElementFindUtil.findAncestorByCriteria(this, pcfElement -> pcfElement instanceof IteratorEntryWidget || pcfElement instanceof IteratorWidget);
    if(ancestor instanceof IteratorEntryWidget) {
      _toolbarFlags = ancestor.getChildren(ToolbarFlagElement.class);
    }
  }

  public List<String> getActiveFlags() {
    return _toolbarFlags.stream()
            .filter(ToolbarFlagElement::isActive)
            .map(ToolbarFlagElement::getName)
            .collect(Collectors.toList());
  }

}
