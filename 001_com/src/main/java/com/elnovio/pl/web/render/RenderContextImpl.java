package com.elnovio.pl.web.render;

import com.elnovio.commons.smoketest.cheatsheet.WebElementDescription;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.action.KeyShortcutHandler;
import com.elnovio.pl.web.action.KeyShortcutRenderUtil;
import com.elnovio.pl.web.action.KeyShortcutScope;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.render.template.RenderTemplateValueProvider;
import com.elnovio.pl.web.render.template.WebTemplateKeys;
import com.elnovio.pl.web.value.reflect.ReflectionContext;
import com.elnovio.util.ArgCheck;

import gw.util.CaseInsensitiveHashMap;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Render state for one response: page output (which can be redirected), a delayed buffer, and the
 * key shortcuts, encrypted field values and input-mask script collected while widgets render.
 */
public class RenderContextImpl implements RenderContext
{
  /**
   * Auto-assigned keys are tried in this order, so a scope holds at most 14 of them. Later "#"
   * requests in that scope get no key.
   */
  protected static final String NUMBER_SHORTCUT_KEYS = "1234567890-=[]";
  // character to designate automatic assignment of a number shortcut key.
  protected static final String AUTO_NUMBER_SHORTCUT = "#";

  private Writer _out;
  private Writer _outRedirect;
  private StringWriter _delayedOut;
  private RenderFrame _frameToRender;

  /**
   * Map from KeyShortcutScope to KeyToHandlerDualMap
   */
  private Map<KeyShortcutScope, KeyToHandlerDualMap> _shortcutsByScope
    = new HashMap<KeyShortcutScope, KeyToHandlerDualMap>();  // ctrl-key shortcuts registered during rendering

  /**
   * Encrypted field values. Maps from widget render id to value; null until the first widget is registered.
   */
  private Map<String, String> _encryptedFieldIds;


  private StringBuffer _inputMaskJS; // the javascript function calls to do post-render handling of input mask fields
  private final ReflectionContext _reflectionContext;
  private final String _viewRootId;
  private static final String JSCOMMAND_SET_FIELD_VALIDATOR = "FieldValidation.setInputFieldValidator";


  public RenderContextImpl(Writer out, RenderFrame frameToRender)
  {
    this(out, frameToRender, null);
  }

  public RenderContextImpl(Writer out, RenderFrame frameToRender, String viewRootId)
  {
    this(out, new StringWriter(), frameToRender, viewRootId);
  }

  public RenderContextImpl(Writer out, StringWriter delayedOut, RenderFrame frameToRender, String viewRootId)
  {
    _out = out;
    _delayedOut = delayedOut;
    _frameToRender = frameToRender;
    _reflectionContext = new ReflectionContext();
    _viewRootId = viewRootId;
  }

  public Writer getOut()
  {
    // A redirect takes precedence over the main writer. Passing null to setOutRedirect sends
    // output to the main writer again.
    return _outRedirect != null ? _outRedirect : _out;
  }

  /**
   * Temporarily redirect render output to an outRedirect stream.
   */
  public void setOutRedirect( Writer outRedirect )
  {
    _outRedirect = outRedirect;
  }

  public void write(String s)
  {
    try
    {
      getOut().write(s);
    }
    catch (IOException e)
    {
      // The IOException is wrapped in an unchecked exception so render code need not declare it.
      throw new RuntimeException(e);
    }
  }

  public void write(char ch)
  {
    try
    {
      getOut().write(ch);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  public String getDelayedOutputAsString()
  {
    // Returns everything written so far. The buffer is not cleared, so a second call returns the
    // same text plus any later writes.
    return _delayedOut.getBuffer().toString();
  }

  Writer getDelayedOut()
  {
    return _delayedOut;
  }

  public void writeDelayed(String s)
  {
    _delayedOut.write(s);
  }

  /**
   * NOTE:  do not use this method if you already have a properly-escaped string.
   */
  public void writeEscaped(String text)
  {
    ArgCheck.nonNull(text, "text");

    write(HTMLRenderUtil.escape(text));
  }

  /**
   * NOTE:  only use this method if you know that the text needs no escaping.  If text comes from the user, it must be escaped.
   */
  public void writeVerbatim(String text)
  {
    ArgCheck.nonNull(text, "text");

    write(text);
	}
	
	public void printKey(DisplayKey key){
		String keyText = key.localize();
		write(keyText);
	}

  public void renderTemplate( WebTemplateKeys.WebTemplateKey template, RenderTemplateValueProvider valueProvider )
  {
    PLDependencies.getWebTemplateRenderer().render(this, template, valueProvider);
  }

  public RenderFrame getFrameToRender()
  {
    return _frameToRender;
  }

  public void registerKeyShortcut(String key, KeyShortcutHandler shortcutHandler)
  {
    // A null or empty key registers nothing. The handler is not read in that case.
    if (StringUtils.isEmpty(key))
    {
      return;
    }
    KeyShortcutScope scope = shortcutHandler.getShortcutScope();
    // Each scope has its own map, so the same key can be bound in different scopes.
    KeyToHandlerDualMap handlersInScope = _shortcutsByScope.get(scope);
    if (handlersInScope == null)
    {
      handlersInScope = new KeyToHandlerDualMap();
      _shortcutsByScope.put(scope, handlersInScope);
    }
    handlersInScope.put(key, shortcutHandler);
  }

  public String getKeyShortcut(KeyShortcutHandler shortcutHandler)
  {
    ArgCheck.nonNull(shortcutHandler, "shortcutHandler");
    KeyToHandlerDualMap handlersInScope = _shortcutsByScope.get(shortcutHandler.getShortcutScope());
    // Null when nothing is registered in the scope. Also null when this handler is not the
    // rendered winner for its key.
    return handlersInScope == null ? null : handlersInScope.get(shortcutHandler);
  }

  public void renderRegisteredKeyShortcuts()
  {
    for (Map.Entry<KeyShortcutScope, KeyToHandlerDualMap> entry : _shortcutsByScope.entrySet())
    {
      KeyShortcutScope scope = entry.getKey();
      KeyToHandlerDualMap dualMap = entry.getValue();
      dualMap.renderRegisteredKeyShortcuts(scope);
    }
  }

  public void registerEncryptedValueWidget(String renderId, String value)
  {
    if (_encryptedFieldIds == null)
    {
      // Created on first use, so getEncryptedFieldValues returns null until a value is registered.
      _encryptedFieldIds = new HashMap<String, String>();
    }
    // Registering the same renderId again replaces the earlier value.
    _encryptedFieldIds.put(renderId, value);
  }

  public Map<String, String> getEncryptedFieldValues()
  {
    return _encryptedFieldIds;
  }

  /**
  * Register an input mask to perform post-render handling on an input mask.
  * @param inputMask The mask
  * @param placeholderChar The character to use for the placeholder
  * @param renderId The HTML render id of the mask.
  */
  public void registerInputMask(String inputMask, String placeholderChar, String renderId)
  {
    if(!StringUtils.isEmpty(inputMask))
    {
      if (_inputMaskJS == null)
      {
        _inputMaskJS = new StringBuffer();
      }

      // For example, mask "999-99", placeholder "_" and id "w1" append
      // FieldValidation.setInputFieldValidator('w1', '999-99', <placeholder literal>); followed by
      // a newline. The placeholder literal comes from JavaScriptRenderUtil.stringLiteral.
      _inputMaskJS.append(JSCOMMAND_SET_FIELD_VALIDATOR)
                  .append("('").append(renderId).append("', '").append (inputMask==null?"":inputMask).append("', ").append(JavaScriptRenderUtil.stringLiteral(placeholderChar)).append(");\n");
    }
  }

  /**
  * Return the javascript portion of the input masks.
  * @return The javascript portion of the input masks.
  */
  public String getInputMasksJS()
  {
    // Null, not an empty string, when no mask was registered.
    return _inputMaskJS==null? null: _inputMaskJS.toString();
  }

  public boolean isReflectedToolbar()
  {
    return false;
  }
	
	public void addElementDescription(WebElementDescription desc){
		PLDependencies.getWebController().getRequest().addElementDescription(desc);
	}

  /**
   * This object holds onto two maps, a map of the association between keys strings and handlers, and one between handlers and their strings.
   * Both maps point to the same sets of handlers and strings, so either map can be used for lookups.
   */
  private class KeyToHandlerDualMap
  {
    /**
     * Key lookup ignores case, so "a" and "A" share one list. A list is kept because several
     * handlers can request the same key.
     */
    private final Map<String, List<KeyShortcutHandler>> _keyToHandlerListMap = new CaseInsensitiveHashMap();  // the map from KeyString to Handler
    private final Map<KeyShortcutHandler, String> _handlerToKeyMap = new HashMap<KeyShortcutHandler, String>();  // the map from Handler to KeyString


    /**
     * Add a handler to this DualMap, attempting to honor the request for a particular key string.
     *
     * @param key     if this is an automatic assignment request, then the string "#" will be passed in, otherwise the actual desired key string will be passed in.
     * @param handler handler to be added.
     */
    public void put(String key, final KeyShortcutHandler handler)
    {
      // Once a handler has a key it keeps it. The assert allows only a repeated "#" or the same
      // key in any case.
      String existingKey = _handlerToKeyMap.get(handler);
      if (existingKey != null) // This handler has already been assigned to a key, and that key will be used, no matter what was requested.
      {
        assert AUTO_NUMBER_SHORTCUT.equals(key) || existingKey.equalsIgnoreCase(key);
        return;
      }
      if (AUTO_NUMBER_SHORTCUT.equals(key)) // find auto-assigned number key
      {
        boolean succeeded = false;
        // Takes the first key with no handlers at all. A key that another handler requested
        // explicitly counts as taken.
        for (int i = 0; i < NUMBER_SHORTCUT_KEYS.length(); i++)
        {
          key = NUMBER_SHORTCUT_KEYS.substring(i, i + 1);
          if (!_keyToHandlerListMap.containsKey(key))
          {
            succeeded = true;
            break;
          }
        }
        if (!succeeded)
        {
          // All 14 keys are taken. The handler gets no entry, so getKeyShortcut returns null for
          // it.
          return;
        }
      }


      List<KeyShortcutHandler> handlers = _keyToHandlerListMap.get(key);
      if (handlers == null)
      {
        handlers = new ArrayList<KeyShortcutHandler>();
        _keyToHandlerListMap.put(key, handlers);
      }
      handlers.add(handler);
      _handlerToKeyMap.put(handler, key);
    }

    /**
     * Get the registered string for a given handler, if there is one.
     *
     * @param shortcutHandler handler
     * @return key if assigned, or null.
     */
    private String get(KeyShortcutHandler shortcutHandler)
    {
      String key = _handlerToKeyMap.get(shortcutHandler);
      // A handler owns its key only if it is the winner chosen by getHandlerByKey. Otherwise this
      // returns null even though a key was stored.
      return getHandlerByKey(key) == shortcutHandler ? key : null;
    }

    private KeyShortcutHandler getHandlerByKey(String key)
    {
      KeyShortcutHandler winner = null;
      if (key != null)
      {
        List<KeyShortcutHandler> handlers = _keyToHandlerListMap.get(key);
        // Searches from the newest registration backwards, so the last registered handler whose
        // action is rendered wins the key. The list is never null here, because every key passed
        // in comes from one of the two maps, and put fills both.
        for (int i = handlers.size() - 1; i >= 0; i--)
        {
          KeyShortcutHandler h = handlers.get(i);
          if (h.isActionRendered(RenderContextImpl.this))
          {
            winner = h;
            break;
          }
        }
      }
      return winner;
    }

    /**
     * Render all registered handlers.
     *
     * @param scope The scope is needed by the handler in order to render itself.
     */
    private void renderRegisteredKeyShortcuts(KeyShortcutScope scope)
    {
      // Renders at most one shortcut per key. Keys with no rendered handler are skipped.
      for (String key : _keyToHandlerListMap.keySet())
      {
        KeyShortcutHandler handler = getHandlerByKey(key);
        if (handler != null)
        {
          KeyShortcutRenderUtil.renderRegisteredKeyShortcut(key, handler, scope, RenderContextImpl.this);
        }
      }
    }
  }

  public ReflectionContext getReflectionContext()
  {
    return _reflectionContext;
  }

  public String getViewRootId()
  {
    return _viewRootId;
  }

}
