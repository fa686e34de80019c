/*
 * Renders a card's tab as a menu item with the tab ARIA role. The tab is active and selected when
 * its widget leads to the current location. Its aria-controls points at the card's render id when
 * the card allows one. Clicking runs the action built by the action helper. A tab renders no
 * children and yields empty output when it has no visible content or is not rendered.
 */
package com.elnovio.pl.web.panel.card;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.menus.MenuItemRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.List;
import java.util.Optional;

public class CardTabWidgetRenderer<T extends CardTabWidget<?>> extends MenuItemRenderer<T> {

    private ActionWidgetRenderHelper _actionHelper;

    public CardTabWidgetRenderer(RenderContext context, T widget) {
        super(context, widget);
        _actionHelper = new ActionWidgetRenderHelper(this);
    }

    @Override
    public boolean isActive() {
        return getWidget().leadsToCurrentLocation();
    }

    @Override
    public Optional<Boolean> getIsSelected() {
        // Selection mirrors isActive, so the selected state and the active state never disagree.
        return Optional.of(isActive());
    }

    @Override
    protected Optional<String> getAriaControlsId() {
        CardWidget w = getWidget().getCard();
        // Without a render id on the card there is no element to reference, so aria-controls is
        // omitted.
        if (w.allowsRenderId()) {
            return Optional.of(w.getRenderId());
        } else {
            return Optional.empty();
        }
    }

    @Override
    public List<HtmlPart> renderChildren() {
        return ImmutableList.of();
    }

    @Override
    protected Optional<AriaInfo> defaultAriaInfo() {
        return optionalAriaInfoForRole(AriaRole.tab);
    }

    @Override
    protected Optional<String> getLabel() {
        return Optional.of(getWidget().getLabel());
    }

    @Override
    @SuppressWarnings({"unchecked"})
    protected Optional<String> getClickAction() {
        // The action is built with the explicit id type.
        return Optional.of(_actionHelper.getWidgetAction(ActionWidgetRenderHelper.IdType.EXPLICIT));
    }

    @Override
    protected Optional<ActionWidgetRenderHelper> getActionHelper() {
        return Optional.of(_actionHelper);
    }

    @Override
    public HtmlPart render() {
        // Either condition returns HtmlPart.EMPTY before any menu item markup is built.
        if (!hasVisibleContent() || !getWidget().isRendered(getContext())) {
            return HtmlPart.EMPTY;
        }
        return renderAsMenuItem();
    }

}
