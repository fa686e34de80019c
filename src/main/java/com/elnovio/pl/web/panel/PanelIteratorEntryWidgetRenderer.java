/*
 * Renders a panel iterator entry as a wrapper-only element with a group role and no wrapper id. It
 * adds a CSS class when the entry has checkboxes and adds editable-iteration attributes when the
 * entry is editable. As the iterable mixin, it also finds the entry that encloses a given widget.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.iterator.IterableWidgetRendererMixin;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class PanelIteratorEntryWidgetRenderer<T extends PanelIteratorEntryWidget<?>> extends WrapperOnlyWidgetRenderer<T> implements IterableWidgetRendererMixin {

  public PanelIteratorEntryWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
  }

  @Override
  protected boolean shouldWrapperHaveId() {
    return false;
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses( cssBuilder );
    cssBuilder.addConditionalClass( getWidget().hasCheckboxes(), "gw-hasCheckbox" );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole( AriaRole.group );
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder ) {
    super.buildExtraElementAttributes( attrBuilder );
    T entry = getWidget();
    // isEditable is called with a null argument here, and the mixin's editable attributes are
    // added only when it returns true.
    if( entry.isEditable( null ) ) {
      addEditableIteratedWidgetAttributes( attrBuilder, entry );
    }
  }

  @Override
  public IteratorEntryWidget<?> nextEnclosingEntry( Widget<?> widget ) {
    // The climb starts at the widget's parent, so the widget itself is never returned. It stops at
    // the first SectionWidget or at the root. A widget inside entry E, which sits inside section
    // S, yields E. If the section is reached before any entry, the method returns null.
    for( PCFElement<?> p = widget.getParent(); p != null && !(p instanceof SectionWidget); p = p.getParent() ) {
      if( p instanceof PanelIteratorEntryWidget ) {
        return (IteratorEntryWidget<?>)p;
      }
    }
    return null;
  }
}
