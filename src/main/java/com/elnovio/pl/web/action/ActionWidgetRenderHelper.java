/*
 * Builds the client-side pieces of an action widget's markup for its renderer. It produces the
 * action command string, the confirm and prompt values for a template model or as data attributes,
 * the shortcut and default-key attributes, and a label split around its shortcut letter for
 * underlining. The widget and render context always come from the renderer given at construction.
 */
package com.elnovio.pl.web.action;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.adaptor.render.WidgetRenderer;
import com.elnovio.pl.web.adaptor.render.WidgetRendererBase;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.document.ContentDisposition;

import java.util.Optional;

public class ActionWidgetRenderHelper {
  /**
   * All widget, render id and context lookups go through this renderer.
   */
  private WidgetRendererBase<? extends ActionWidget> _renderer;

  public enum IdType {
    /**
     * Each constant formats the id part of an action command; with render id "btn1", EXPLICIT
     * gives " id:btn1", ANCESTOR " id:^" and IMPLICIT nothing.
     */
    IMPLICIT {
      @Override
      public String idArg( String renderId )        { return ""; }
    },
    EXPLICIT {
      @Override
      public String idArg( String renderId )        { return " id:" + renderId; }
    },
    ANCESTOR {
      @Override
      public String idArg( String renderId )        { return " id:^"; }
    };

    public abstract String idArg( String renderId );
  }

  public ActionWidgetRenderHelper( WidgetRendererBase<? extends ActionWidget> renderer ) {
    _renderer = renderer;
  }

  public String getWidgetAction()
  {
    // Uses the implicit form, which adds no id to the command.
    return getWidgetAction( IdType.IMPLICIT );
  }

  public String getWidgetAction( IdType idType )
  {
    ActionListener listener = _renderer.getWidget().getActionListener();
    // Precedence is browser-side script first, then download, then a plain event; e.g. EXPLICIT
    // with render id "btn1" and no download gives "fireEvent id:btn1".
    if( listener instanceof BrowserSideActionListener ) {
      return "javascript " + ((BrowserSideActionListener)listener).getJavascript( _renderer.getWidget() );
    }
    if ( _renderer.getWidget().getDownload() != null ) {
      // Only the INLINE disposition sets inline:true; any other download disposition sends
      // inline:false.
      boolean isInline = _renderer.getWidget().getDownload() == ContentDisposition.INLINE;
      return "gwFileValue.downloadHandler" + idType.idArg( _renderer.getRenderId() ) + " inline:" + isInline;
    }

    return "fireEvent" + idType.idArg( _renderer.getRenderId() );
  }

  public boolean isDisabled() {
    // Uses the children-inclusive check, so a submenu whose own action is unpermitted still
    // renders enabled when a child is enabled.
    return !_renderer.getWidget().isActionEnabledIncludingChildren( _renderer.getContext() );
  }

  public void addActionModelProps( HtmlTemplate.Model model ) {
    addActionModelProps( model, true );
  }

  public void addActionModelProps( HtmlTemplate.Model model, boolean addAction ) {
    // The confirm and prompt question may be null; the prompt default is empty rather than null
    // when unset.
    model.put( "confirm", _renderer.getWidget().getConfirmMessage() );
    model.put( "promptQuestion", _renderer.getWidget().getPromptQuestion() );
    model.put( "promptDefault", _renderer.getWidget().getPromptDefault() );
    if ( addAction ) {
      model.put( "action", getWidgetAction() );
    }
  }

  public Optional<Shortcut> getShortcut() {
    return _renderer.getWidget().getShortcut( _renderer.getContext() );
  }

  public boolean isDefaultAction() {
    return ((ActionWidgetConfig) _renderer.getWidget().getConfig()).isDefault();
  }

  protected boolean hasAndIsAllowedToHaveShortcut() {
    // A shortcut must exist and the render context must also allow this renderer to have one.
    return getShortcut().isPresent() && _renderer.getContext().isAllowedToHaveShortcut( _renderer );
  }

  public void addActionExtraAttributes( HtmlAttributeBuilder attrBuilder, String triggerAction ) {
    // The trigger name forms the attribute, e.g. "click" gives data-gw-click holding the widget
    // action.
    if ( !Strings.isNullOrEmpty( triggerAction ) ) {
      attrBuilder.addAttribute( "data-gw-" + triggerAction, getWidgetAction() );
    }
    // Empty strings are passed as null for these attributes.
    attrBuilder.addAttribute( "data-gw-confirm", Strings.emptyToNull( _renderer.getWidget().getConfirmMessage() ) );
    attrBuilder.addAttribute( "data-gw-prompt", Strings.emptyToNull( _renderer.getWidget().getPromptQuestion() ) );
    attrBuilder.addAttribute( "data-gw-prompt-default", Strings.emptyToNull( _renderer.getWidget().getPromptDefault() ) );

    addShortcutAttribute( attrBuilder );
  }

  public void addShortcutAttribute( HtmlAttributeBuilder attrBuilder ) {
    Optional<Shortcut> shortcut = getShortcut();
    if ( shortcut.isPresent() && _renderer.getWidget().shouldRegisterShortcut( _renderer.getContext() ) ) {
      attrBuilder.addAttribute( "data-gw-shortcut", _renderer.getShortcutAttributeValue( shortcut.get().getKey() ) );
    }
    if ( isDefaultAction() ) {
      // A default action is bound to ENTER regardless of any configured shortcut.
      attrBuilder.addAttribute( "data-gw-default", _renderer.getShortcutAttributeValue( "ENTER" ) );
    }
  }

  public Optional<NestedTemplate> getUnderlinedLabel( RenderContext context, String label ) {
    // No underlined label unless a shortcut exists and the context allows one.
    if ( !hasAndIsAllowedToHaveShortcut() ) {
      return Optional.empty();
    }

    return getShortcutKeyLabelHtml( context, label, _renderer );
  }

  public static Optional<NestedTemplate> getShortcutKeyLabelHtml( RenderContext context, String label, WidgetRenderer renderer ) {
    Widget widget = renderer.getWidget();
    if( !(widget instanceof KeyShortcutHandler ) ) {
      return Optional.empty();
    }

    KeyShortcutHandler shortcutHandler = (KeyShortcutHandler)widget;
    Optional<Shortcut> shortcutKeyObj = shortcutHandler.getShortcut( context );
    if( !shortcutKeyObj.isPresent() ) {
      return Optional.empty();
    }

    String shortcutKey = shortcutKeyObj.get().getKey();
    // Only a single-character key can be underlined; longer names such as ENTER give empty.
    if( Strings.isNullOrEmpty( shortcutKey ) || shortcutKey.length() > 1 ) {
      return Optional.empty();
    }

    char shortcutChar = shortcutKey.charAt( 0 );
    // Matching is case-insensitive by pairing the key with its opposite-case form; the first
    // matching label character wins.
    char alternateChar = Character.isUpperCase( shortcutChar ) ? Character.toLowerCase( shortcutChar ) : Character.toUpperCase( shortcutChar );
    int underlineIndex = -1;
    for( int i = 0; i < label.length(); i++) {
      char currentChar = label.charAt( i );
      if( currentChar == shortcutChar || currentChar == alternateChar ) {
        underlineIndex = i;
        break;
      }
    }

    if( underlineIndex == -1 ) {
      return Optional.empty();
    }


    // An adjacent space on either side is removed from the text and reported as a flag instead;
    // e.g. "Go Back" with key "b" matches 'B' at index 3, giving left "Go", underlined "B", right
    // "ack", addLeftSpace true, addRightSpace false.
    boolean addLeftSpace = underlineIndex > 0 && label.charAt( underlineIndex - 1 ) == ' ';
    boolean addRightSpace = underlineIndex < label.length() - 1 && label.charAt( underlineIndex + 1 ) == ' ';

    String left = label.substring( 0, addLeftSpace ? underlineIndex - 1 : underlineIndex );
    char toUnderline = label.charAt( underlineIndex );
    String right = label.substring( underlineIndex + (addRightSpace ? 2 : 1 ) );


    HtmlTemplate.Model model = context.getTemplate( "LabelWithShortcut" ).createModel();
    // An empty side is put into the model as null.
    model.put( "left", Strings.emptyToNull( left ) );
    model.put( "right", Strings.emptyToNull( right ) );
    model.put( "shortcutKey", String.valueOf( toUnderline ) );
    model.put( "addLeftSpace", addLeftSpace );
    model.put( "addRightSpace", addRightSpace );

    return Optional.of( NestedTemplate.create( model ) );
  }
}
