/*
 * Renders a toolbar button with a toolbar CSS class, its label, and a submenu placed below it.
 * When the button has flags and a resolved iterator and is not otherwise disabled, the constructor
 * builds an iterator checkbox client state once. That state renders the button disabled and adds
 * scope, target and condition attributes taken from the state and the button's flags. A button
 * with no action listener but a submenu gets no click action, so clicking toggles the submenu.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.iterator.IteratorCheckBoxClientState;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.menus.MenuContainerRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

public class ToolbarButtonWidgetRenderer<T extends ToolbarButtonWidget<?>> extends MenuContainerRenderer<T> {
    private final IteratorCheckBoxClientState _checkBoxClientState;
    private final ActionWidgetRenderHelper _actionHelper;

    public ToolbarButtonWidgetRenderer(RenderContext context, T widget) {
        super(context, widget);
        this._actionHelper = new ActionWidgetRenderHelper(this);
        // Computed once per renderer; getCheckBoxClientStateIfNeeded calls super.isDisabled
        // because the overridden isDisabled reads this field, which is still null at this point.
        this._checkBoxClientState = this.getCheckBoxClientStateIfNeeded();
    }

    public boolean isDisabled() {
        // A button carrying flag state is always rendered disabled here, whatever the base class
        // decides.
        return super.isDisabled() || this._checkBoxClientState != null;
    }

    protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
        super.buildExtraElementAttributes(attrBuilder);
        if (this._checkBoxClientState != null) {
            ToolbarButtonWidget button = (ToolbarButtonWidget)this.getWidget();
            attrBuilder.addAttribute("data-gw-flags-scope", this._checkBoxClientState.getScope());
            attrBuilder.addAttribute("data-gw-flags-target", this._checkBoxClientState.getTarget());
            // The conditions attribute is the raw flags string from the button config.
            attrBuilder.addAttribute("data-gw-flags-conditions", button.getFlags());
        }

    }

    protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
        super.buildExtraElementCssClasses(cssBuilder);
        cssBuilder.addClass("gw-ToolbarButtonWidget");
    }

    protected Optional<String> getLabel() {
        return Optional.of(((ToolbarButtonWidget) getWidget()).getLabel());
    }

    @Override
    protected boolean renderSubMenuBelowParent() {
        return true;
    }

    private  IteratorCheckBoxClientState getCheckBoxClientStateIfNeeded() {
        ToolbarButtonWidget button = (ToolbarButtonWidget)this.getWidget();
        String flags = button.getFlags();
        // Calling getIteratorWidget may resolve the iterator now and flag the button on it as a
        // side effect.
        IteratorWidget associatedIterator = button.getIteratorWidget();
        return flags != null && associatedIterator != null && !super.isDisabled() ? new IteratorCheckBoxClientState(associatedIterator) : null;
    }

    protected Optional<ActionWidgetRenderHelper> getActionHelper() {
        return Optional.of(_actionHelper);
    }

    @Override
    protected Optional<String> getClickAction() {
        return this.isClickToggleSubMenu() ? Optional.<String>empty() : super.getClickAction();
    }

    @Override
    protected boolean isClickToggleSubMenu() {
        // Click toggles the submenu only when both hold: no action listener and a submenu present.
        return ((ToolbarButtonWidget)this.getWidget()).getActionListener() == null && ((ToolbarButtonWidget)this.getWidget()).hasSubMenu();
    }
}
