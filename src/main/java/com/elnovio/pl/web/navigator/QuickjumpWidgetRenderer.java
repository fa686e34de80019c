/*
 * Renders a QuickjumpWidget as a text input through the "QuickjumpWidgetTemplate" HTML template.
 * Besides the base model, it supplies a placeholder naming the widget's shortcut key and an ARIA
 * label, which defaults to a display key when the page gives none. That label is kept off the
 * outer wrapper and passed to the template instead. The input element is flagged for autocomplete,
 * autocomplete markup and posting on the Enter key. Shortcuts are always allowed and move focus to
 * the field.
 */
package com.elnovio.pl.web.navigator;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.action.Shortcut;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.AbstractFormElementWidgetRenderer;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;

import java.util.Optional;
import java.util.Set;

public class QuickjumpWidgetRenderer<T extends QuickjumpWidget<?>> extends AbstractFormElementWidgetRenderer<T>
{
  protected ActionWidgetRenderHelper _actionHelper;

  public QuickjumpWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
    _actionHelper = new ActionWidgetRenderHelper( this );
  }

  @Override
  public String getTemplatePath()
  {
    return "QuickjumpWidgetTemplate";
  }

  private String getQuickjumpPlaceholder() {
    // The placeholder is null when the widget has no shortcut, so no placeholder text is offered
    // then.
    return getWidget().getShortcut( getContext() ).map( s -> DisplayKey.get( "Web.Component.Quickjump.Placeholder", s.getKey() ) ).orElse( null );
  }

  @Override
  protected DataValueGetSetType getDataValueGetSetType()
  {
    return DataValueGetSetType.TEXT;
  }

  @Override
  protected boolean labelAsEditable()
  {
    return true;
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model )
  {
    super.populateModel( model );
    model.put( "placeholder", getQuickjumpPlaceholder() );
    // Takes the label from the page's ARIA info merged with the defaults below, or null if neither
    // supplies one.
    model.put( "label", getPcfAriaInfoMergedWithAriaInfoDefaults().
      map( info -> info.get( AriaInfoKey.LABEL ) ).orElse( null ) );
  }

  @Override
  public boolean alwaysAllowsShortcuts()
  {
    return true;
  }

  @Override
  public Shortcut.ShortcutOperation getShortcutOpType()
  {
    return Shortcut.ShortcutOperation.SET_FOCUS;
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return Optional.of(
      AriaInfo.create().
        with( AriaInfoKey.LABEL, DisplayKey.get( "Web.Aria.Label.QuickJumpWidget" ) ));
  }

  @Override
  protected Set<AriaInfoKey<?>> getAriaAttributesToBeExcludedFromOuterWrapper()
  {
    // The label is excluded here because populateModel passes it to the template directly.
    return ImmutableSet.of( AriaInfoKey.LABEL );
  }

  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes( attrBuilder );
    attrBuilder.addFlagAttribute( "data-gw-autocomplete", true );
    attrBuilder.addFlagAttribute( "data-gw-autocomplete-markup", true );
    attrBuilder.addFlagAttribute( "data-gw-post-on-enter-key", true );
    Optional<Shortcut> shortcut = getWidget().getShortcut( getContext() );
    // QuickjumpWidget always returns true from shouldRegisterShortcut, so only the presence of a
    // shortcut decides whether the attribute is written.
    if ( shortcut.isPresent() && getWidget().shouldRegisterShortcut( getContext() ) ) {
      attrBuilder.addAttribute( "data-gw-shortcut", getShortcutAttributeValue(shortcut.get().getKey()) );
    }
  }

}
