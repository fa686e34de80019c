/*
 * Renders a toolbar button with the toolbar CSS class, the button ARIA role, its label, and any
 * submenu shown below it. The constructor builds an IteratorCheckBoxClientState when the button
 * has flags, has an associated iterator, and is not otherwise disabled. When that state exists,
 * the button renders as disabled and carries data attributes for the scope, the target and the
 * flag conditions.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.iterator.IteratorCheckBoxClientState;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.menus.TabOrMenuButtonRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class ToolbarButtonWidgetRenderer<T extends ToolbarButtonWidget<?>> extends TabOrMenuButtonRenderer<T> {
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);
  private final IteratorCheckBoxClientState _checkBoxClientState;


  public ToolbarButtonWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);

    // Computed once at construction, so isDisabled and attribute building both see the same state.
    _checkBoxClientState = getCheckBoxClientStateIfNeeded();
  }

  @Override
  public boolean isDisabled() {
    // Any button with checkbox client state starts out disabled.
    return super.isDisabled() || _checkBoxClientState != null;
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    if ( _checkBoxClientState != null ) {
      T button = getWidget();
      attrBuilder.addAttribute( "data-gw-flags-scope", _checkBoxClientState.getScope() );
      attrBuilder.addAttribute( "data-gw-flags-target", _checkBoxClientState.getTarget() );
      attrBuilder.addAttribute( "data-gw-flags-conditions", button.getFlags() );
    }
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addClass( "gw-ToolbarButtonWidget" );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.button);
  }

  @Override
  protected Optional<String> getLabel() {
    // Optional.of throws NullPointerException if the widget's label is null.
    return Optional.of(getWidget().getLabel());
  }

  @Override
  protected boolean renderSubMenuBelowParent() {
    return true;
  }

  private IteratorCheckBoxClientState getCheckBoxClientStateIfNeeded() {
    T button = getWidget();
    String flags = button.getFlags();
    IteratorWidget associatedIterator = button.getIteratorWidget();

    // Calls super.isDisabled rather than the override, because the override itself depends on the
    // state being built here.
    if (flags != null && associatedIterator != null && ! super.isDisabled()) {
      return new IteratorCheckBoxClientState(associatedIterator);
    }
    else {
      return null;
    }
  }

  protected Optional<ActionWidgetRenderHelper> getActionHelper() {
    return Optional.of(_actionHelper);
  }
}
