/*
 * Builds the client-side behaviour of action widgets from the widget, render context and render id
 * of one WidgetRendererBase. getWidgetAction produces the command string the page runs, such as
 * "fireEvent id:mw_6". The addAction methods place that command, with the confirm and prompt
 * texts, either into a template model or into data-gw attributes. getUnderlinedLabel renders the
 * label with its keyboard shortcut letter marked. Producing the command for a browser-side
 * listener also registers its script with the enclosing BodyRenderer, so that call has a side
 * effect beyond its return value.
 */
package com.elnovio.pl.web.action;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.adaptor.render.WidgetRenderer;
import com.elnovio.pl.web.adaptor.render.WidgetRendererBase;
import com.elnovio.pl.web.navigation.screen.BodyRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.document.ContentDisposition;

import java.util.Optional;

/**
 * A service class for rendering the behavior of action elements: buttons and links.
 */
@SuppressWarnings("unchecked")
public class ActionWidgetRenderHelper {
  /**
   * Every instance method reads the widget, context and render id from this renderer; it is set
   * once, in the constructor.
   */
  private WidgetRendererBase<? extends ActionWidget> _renderer;

  /**
   * Chooses the id suffix appended to a command: IMPLICIT adds nothing, EXPLICIT adds the render
   * id, and ANCESTOR adds the fixed relative marker.
   */
  public static enum IdType {

    /**
     * Will produce JavaScript actions that do not reference an id. i.e.: "fireEvent"
     */
    IMPLICIT {
      public String idArg(String renderId) {
        return "";
      }
    },

    /**
     * Will produce JavaScript actions that reference an id. i.e.: "fireEvent id:mw_6"
     */
    EXPLICIT {
      public String idArg(String renderId) {
        return " id:" + renderId;
      }
    },

    /**
     * Will produce JavaScript actions that reference the ancestor relative id. i.e.: "fireEvent id:^"
     */
    ANCESTOR {
      public String idArg(String renderId) {
        return " id:^";
      }
    };

    public abstract String idArg(String renderId);
  }


  public ActionWidgetRenderHelper(WidgetRendererBase<? extends ActionWidget> renderer) {
    _renderer = renderer;
  }

  /**
   * The IMPLICIT form carries no id suffix, so the command is bare, such as "fireEvent".
   */
  public String getWidgetAction() {
    return getWidgetAction(IdType.IMPLICIT);
  }

  /**
   * A browser-side listener takes precedence over a download, and a download takes precedence over
   * the plain event. For example, EXPLICIT with render id mw_6 and an INLINE download gives
   * "gwFileValue.downloadHandler id:mw_6 inline:true".
   */
  public String getWidgetAction(IdType idType) {
    ActionListener listener = _renderer.getWidget().getActionListener();
    if (listener instanceof BrowserSideActionListener) {
      String browserAction = ((BrowserSideActionListener)listener).getJavascript(_renderer.getWidget());
      // The script itself is handed to the enclosing BodyRenderer under this render id, and the
      // returned command only refers to it. Each call registers another BrowserAction.
      _renderer.getContext().getEnclosingRenderer(BodyRenderer.class).addBrowserAction(new BrowserAction(_renderer.getRenderId(), browserAction));
      return "browserAction" + idType.idArg(_renderer.getRenderId());
    } else if (_renderer.getWidget().getDownload() != null) {
      // Any disposition other than INLINE yields "inline:false".
      boolean isInline = _renderer.getWidget().getDownload() == ContentDisposition.INLINE;
      return "gwFileValue.downloadHandler" + idType.idArg(_renderer.getRenderId()) + " inline:" + isInline;
    } else {
      String idArg = idType.idArg(_renderer.getRenderId());
      return "fireEvent" + idArg;
    }
  }

  /**
   * @return True if the widget's action is not enabled, taking its children into account.
   */
  public boolean isDisabled() {
    return !(_renderer.getWidget().isActionEnabledIncludingChildren(_renderer.getContext()));
  }

  public void addActionModelProps(HtmlTemplate.Model model) {
    addActionModelProps(model, true);
  }

  /**
   * When addAction is true, getWidgetAction runs and may register a browser action as described
   * above; passing false avoids that and leaves "action" out of the model.
   */
  public void addActionModelProps(HtmlTemplate.Model model, boolean addAction) {
    model.put("confirm", _renderer.getWidget().getConfirmMessage());
    model.put("promptQuestion", _renderer.getWidget().getPromptQuestion());
    model.put("promptDefault", _renderer.getWidget().getPromptDefault());
    if (addAction) {
      model.put("action", getWidgetAction());
    }
  }

  public Optional<Shortcut> getShortcut() {
    return _renderer.getWidget().getShortcut(_renderer.getContext());
  }

  /**
   * Both conditions must hold: the widget has a shortcut, and the context allows this renderer to
   * show one.
   */
  protected boolean hasAndIsAllowedToHaveShortcut() {
    return getShortcut().isPresent() && _renderer.getContext().isAllowedToHaveShortcut(_renderer);
  }

  /**
   * A trigger action of "click" yields the attribute "data-gw-click" holding the widget's command.
   * A null or empty trigger adds no command attribute.
   */
  public void addActionExtraAttributes(HtmlAttributeBuilder attrBuilder, String triggerAction) {
    if (!Strings.isNullOrEmpty(triggerAction)) {
      attrBuilder.addAttribute("data-gw-" + triggerAction, getWidgetAction());
    }
    // emptyToNull makes an empty message and a missing message reach the builder as the same null
    // value.
    attrBuilder.addAttribute("data-gw-confirm", Strings.emptyToNull(_renderer.getWidget().getConfirmMessage()));
    attrBuilder.addAttribute("data-gw-prompt", Strings.emptyToNull(_renderer.getWidget().getPromptQuestion()));
    attrBuilder.addAttribute("data-gw-prompt-default", Strings.emptyToNull(_renderer.getWidget().getPromptDefault()));
  }

  /**
   * Tries to render an underlined label, where the first letter of the label that matches a registered
   * hotkey (ignoring case) is underlined.
   *
   * @param context The context to use to render the template that Optionally gets generated.
   * @param label   The label
   * @return A rendered, underlined label if possible.
   */
  public Optional<NestedTemplate> getUnderlinedLabel(RenderContext context, String label) {
    if (!hasAndIsAllowedToHaveShortcut()) {
      return Optional.empty();
    }
    return getShortcutKeyLabelHtml(context, label, _renderer);
  }

  /**
   * Returns empty when any of these holds: the widget is not a KeyShortcutHandler, it has no
   * shortcut, the key is not exactly one character, the key is registered to another widget, or
   * the label contains no matching letter. The label must not be null when the checks reach the
   * loop.
   */
  public static Optional<NestedTemplate> getShortcutKeyLabelHtml(RenderContext context, String label, WidgetRenderer renderer) {
    Widget widget = renderer.getWidget();
    if (!(widget instanceof KeyShortcutHandler)) {
      return Optional.empty();
    }
    KeyShortcutHandler shortcutHandler = (KeyShortcutHandler) widget;
    Optional<Shortcut> shortcutKeyObj = shortcutHandler.getShortcut(context);
    if (!shortcutKeyObj.isPresent()) {
      return Optional.empty();
    }
    String shortcutKey = shortcutKeyObj.get().getKey();
    if (!Strings.isNullOrEmpty(shortcutKey) && shortcutKey.length() <= 1) {
      if (!shortcutRegistered(context, renderer, shortcutKey, widget.getRenderId())) {
        return Optional.empty();
      }
      char shortcutChar = shortcutKey.charAt(0);
      // The opposite-case letter gives a case-insensitive match. For a character without case,
      // both values are the same.
      char alternateChar = Character.isUpperCase(shortcutChar)
        ? Character.toLowerCase(shortcutChar)
        : Character.toUpperCase(shortcutChar);
      int underlineIndex = -1;
      // Only the first matching position is used, so in "Add address" with key 'd' the letter at
      // index 1 is underlined.
      for (int i = 0; i < label.length(); i++) {
        char currentChar = label.charAt(i);
        if (currentChar == shortcutChar || currentChar == alternateChar) {
          underlineIndex = i;
          break;
        }
      }
      if (underlineIndex == -1) {
        return Optional.empty();
      }
      // A space directly beside the underlined letter is cut out of left or right and reported
      // through its flag instead. For "Go to" with key 't': the index is 3, addLeftSpace is true,
      // addRightSpace is false, left is "Go", and right is "o".
      boolean addLeftSpace = underlineIndex > 0 && label.charAt(underlineIndex-1) == ' ';
      boolean addRightSpace = underlineIndex < label.length() - 1 && label.charAt(underlineIndex+1) == ' ';
      String left = label.substring(0, addLeftSpace ? underlineIndex - 1 : underlineIndex);
      char toUnderline = label.charAt(underlineIndex);
      String right = label.substring(underlineIndex+(addRightSpace ? 2 : 1));
      HtmlTemplate.Model model = context.getTemplate("LabelWithShortcut").createModel();
      // An empty part, such as left when the match is at index 0, is passed to the template as
      // null.
      model.put("left", Strings.emptyToNull(left));
      model.put("right", Strings.emptyToNull(right));
      // The underlined character keeps the label's case, not the key's case.
      model.put("shortcutKey", String.valueOf(toUnderline));
      model.put("addLeftSpace", addLeftSpace);
      model.put("addRightSpace", addRightSpace);
      return Optional.of(NestedTemplate.create(model));
    }
    return Optional.empty();
  }

  /**
   * The shortcut counts as registered only if the key, scoped by the name of the top-level panel,
   * maps to this exact event id. If another widget in the same panel owns the key, no underline is
   * drawn.
   */
  private static boolean shortcutRegistered(RenderContext context, WidgetRenderer renderer, String shortcutKey, String eventId) {
    String topPanelName = context.getTopLevelPanel((WidgetRendererBase) renderer).name();
    String scopedKey = Shortcut.getScopedKey(topPanelName, shortcutKey);
    Optional<String> eventIdForMatchingScopeKey = context.getEventIdFromShortcutMap(scopedKey);
    return eventIdForMatchingScopeKey.isPresent() && eventIdForMatchingScopeKey.get().equals(eventId);
  }

  /**
   * Pairs a render id with the script that getWidgetAction registers. It is an inner class, so
   * each instance is tied to a helper.
   */
  public class BrowserAction {
    private String renderId;
    private String action;

    public BrowserAction(String renderId, String action) {
      this.renderId = renderId;
      this.action = action;
    }

    public String getRenderId() {
      return renderId;
    }

    public String getAction() {
      return action;
    }
  }
}
