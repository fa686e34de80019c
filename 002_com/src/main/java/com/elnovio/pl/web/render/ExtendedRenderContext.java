/*
 * Wraps another RenderContext and hands its calls to that context unchanged. A subclass can then
 * override only the render operations it needs to alter, while the wrapped context keeps all
 * output, ext scope and registration state. The wrapped context is fixed at construction, so
 * writes and scope starts or ends made through this wrapper interleave with those made on the
 * wrapped context directly. Subclasses can read rendered data through getData, but only when the
 * wrapped context is a RenderContextImpl.
 */
package com.elnovio.pl.web.render;

import com.elnovio.commons.smoketest.cheatsheet.WebElementDescription;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.action.KeyShortcutHandler;
import com.elnovio.pl.web.render.template.RenderTemplateValueProvider;
import com.elnovio.pl.web.render.template.WebTemplateKeys;
import com.elnovio.pl.web.value.reflect.ReflectionContext;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtendedRenderContext implements RenderContext {

  /**
   * Receives every forwarded call. It is set once in the constructor and never reassigned.
   */
  private RenderContext _wrappedContext;


  /**
   * The argument is not checked. With null, each forwarded method throws NullPointerException when
   * first called.
   */
  public ExtendedRenderContext( RenderContext wrappedContext ) {
    _wrappedContext = wrappedContext;
  }


  public Writer getOut() {
    return _wrappedContext.getOut();
  }

  /**
   * The redirect is set on the wrapped context, so later calls to getOut return whatever that
   * context now reports.
   */
  public void setOutRedirect( Writer outRedirect ) {
    _wrappedContext.setOutRedirect( outRedirect );
  }

  public void writeExtProperty( String key, Object value ) {
    _wrappedContext.writeExtProperty( key, value );
  }

  public void startExtScope() {
    _wrappedContext.startExtScope();
  }

  public void startNamedExtScope( String propName ) {
    _wrappedContext.startNamedExtScope( propName );
  }

  public void pinNamedScope( String propName ) {
    _wrappedContext.pinNamedScope( propName );
  }

  public void unpinNamedScope( String propName ) {
    _wrappedContext.unpinNamedScope( propName );
  }

  public void endExtScope() {
    _wrappedContext.endExtScope();
  }

  /**
   * Start and end calls all reach the same wrapped context, so a scope opened through this wrapper
   * can be closed on the wrapped context, and the reverse.
   */
  public void endExtScopeAndDiscard() {
    _wrappedContext.endExtScopeAndDiscard();
  }

  public void overrideExtKeyForChildArray( String childrenAttr ) {
    _wrappedContext.overrideExtKeyForChildArray( childrenAttr );
  }

  public void restoreExtKeyForChildArray() {
    _wrappedContext.restoreExtKeyForChildArray();
  }

  public void startExtScopeAsArray() {
    _wrappedContext.startExtScopeAsArray();
  }

  public void writeExtValue( String scopeContent ) {
    _wrappedContext.writeExtValue( scopeContent );
  }

  public void writeExtValue( JSONArray scopeContent ) {
    _wrappedContext.writeExtValue( scopeContent );
  }

  public void write( String s ) {
    _wrappedContext.write( s );
  }

  public void write( char ch ) {
    _wrappedContext.write( ch );
  }

  public void writeDelayed( String s ) {
    // Delayed text is buffered in the wrapped context, and getDelayedOutputAsString reads back
    // that same buffer.
    _wrappedContext.writeDelayed( s );
  }

  public String getDelayedOutputAsString() {
    return _wrappedContext.getDelayedOutputAsString();
  }

  public void writeEscaped( String text ) {
    _wrappedContext.writeEscaped( text );
  }

  public void writeVerbatim( String text ) {
    _wrappedContext.writeVerbatim( text );
  }

  public void printKey( DisplayKey key ) {
    _wrappedContext.printKey( key );
  }

  public void renderTemplate( WebTemplateKeys.WebTemplateKey template, RenderTemplateValueProvider valueProvider ) {
    _wrappedContext.renderTemplate( template, valueProvider );
  }

  public RenderFrame getFrameToRender() {
    return _wrappedContext.getFrameToRender();
  }

  public void registerKeyShortcut( String key, KeyShortcutHandler shortcutHandler ) {
    _wrappedContext.registerKeyShortcut( key, shortcutHandler );
  }

  public String getKeyShortcut( KeyShortcutHandler shortcutHandler ) {
    return _wrappedContext.getKeyShortcut( shortcutHandler );
  }

  public void renderRegisteredKeyShortcuts() {
    _wrappedContext.renderRegisteredKeyShortcuts();
  }

  public boolean isReflectedToolbar() {
    return _wrappedContext.isReflectedToolbar();
  }

  /**
   * Registrations such as element descriptions, key shortcuts, encrypted values and input masks
   * accumulate in the wrapped context. Their getters therefore return everything registered
   * through either object.
   */
  public void addElementDescription( WebElementDescription desc ) {
    _wrappedContext.addElementDescription( desc );
  }

  public ReflectionContext getReflectionContext() {
    return _wrappedContext.getReflectionContext();
  }

  public String getViewRootId() {
    return _wrappedContext.getViewRootId();
  }

  public String getViewRootWidgetRendered() {
    return _wrappedContext.getViewRootWidgetRendered();
  }

  public void setViewRootWidgetRendered( String renderID ) {
    _wrappedContext.setViewRootWidgetRendered( renderID );
  }

  public void registerEncryptedValueWidget( String renderId, String value ) {
    _wrappedContext.registerEncryptedValueWidget( renderId, value );
  }

  public Map<String, String> getEncryptedFieldValues() {
    return _wrappedContext.getEncryptedFieldValues();
  }

  public void registerInputMask( String inputMask, String placeholderChar, String renderId ) {
    _wrappedContext.registerInputMask( inputMask, placeholderChar, renderId );
  }

  public String getInputMasksJS() {
    return _wrappedContext.getInputMasksJS();
  }

  public boolean isDataOnly() {
    // Reports the wrapped context's data-only flag, not one kept by this wrapper.
    return _wrappedContext.isDataOnly();
  }

  public Widget getTargetToIgnore() {
    return _wrappedContext.getTargetToIgnore();
  }

  public void setDataOnly() {

  }

  public boolean endExtScopeAndUnboxSingleProp( String propName ) {
    // Each of these variants returns the wrapped context's boolean result as is, so callers see
    // the same outcome they would get from the wrapped context directly.
    return _wrappedContext.endExtScopeAndUnboxSingleProp( propName );
  }

  public boolean endExtScopeAndOptimizeToolbar() {
    return _wrappedContext.endExtScopeAndOptimizeToolbar();
  }

  public boolean endExtScopeAndOptimizeLVInput() {
    return _wrappedContext.endExtScopeAndOptimizeLVInput();
  }

  public boolean endExtScopeWithChecksum( String lastChecksum, String excludeAttrFromChecksum ) {
    return _wrappedContext.endExtScopeWithChecksum( lastChecksum, excludeAttrFromChecksum );
  }

  @Nullable
  protected JSONObject getData() {
    JSONObject dataObj = null;
    // Only a RenderContextImpl can supply data here. For any other wrapped context the result is
    // null, so callers must handle null, as the Nullable annotation states.
    if( _wrappedContext instanceof RenderContextImpl ) {
      RenderContextImpl context = ( RenderContextImpl ) _wrappedContext;
      // Returns whatever getCopyOfData gives. This class adds no copying of its own.
      dataObj = context.getCopyOfData();
    }
    return dataObj;
  }
}
