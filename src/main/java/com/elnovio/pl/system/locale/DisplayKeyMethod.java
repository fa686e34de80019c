/*
 * Exposes a display key that ends at a node as a method on the owning display-key type. Its
 * parameters are Object-typed and named p0, p1 and so on up to the key's argument count, it
 * returns String, and a call goes through a handler that formats the key in the current locale
 * with the passed arguments.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.util.ArgCheck;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DisplayKeyMethod extends BaseFeatureInfo implements IMethodInfo {
  private final IDisplayKeyType _ownerType;
  private DisplayKeyNode _node;
  private String _propertyName;
  private IParameterInfo[] _parameters;
  private boolean _isDeprecated;
  private CallHandler _callHandler;

  public DisplayKeyMethod(IDisplayKeyType ownerType, DisplayKeyNode child) {
    super(ownerType);
    _ownerType = ownerType;
    ArgCheck.nonNull(child, "child");
    _node = child;
    _propertyName = child.getName();
    CompiledDisplayKey _key = child.getValue();
    // The child must end a key: getValue is null otherwise and this line would throw;
    // DisplayKeyIntrinsicTypeInfo only passes such children.
    _parameters = new DisplayKeyMethodParameter[_key.getNumArgs()];
    for (int i=0; i<_key.getNumArgs(); i++) {
      _parameters[i] = new DisplayKeyMethodParameter(ownerType, "p" + i);
    }
    _callHandler = new CallHandler(_key);
    // Keys without arguments are reachable as properties, so the method form is deprecated
    _isDeprecated = child.getValue().getNumArgs() == 0;
  }

  public IFeatureInfo getContainer() {
    return _ownerType.getTypeInfo();
  }

  public boolean isStatic() {
    // Static only for segments directly under the root, such as "Web" in "Web.Login".
    return _node.isParentRoot();
  }

  public boolean isDeprecated() {
    return _isDeprecated;
  }

  public String getDeprecatedReason() {
    // An empty reason for deprecated zero-argument keys, null otherwise.
    return isDeprecated() ? "" : null;
  }

  public String getName() {
    return _propertyName;
  }

  public IParameterInfo[] getParameters() {
    return _parameters;
  }

  public IType getReturnType() {
    return IJavaType.STRING;
  }

  public IMethodCallHandler getCallHandler() {
    return _callHandler;
  }

  public String getReturnDescription() {
    return "";
  }

  public List<IExceptionInfo> getExceptions() {
    return Collections.emptyList();
  }

  public String getDescription() {
    // Pairs the JVM default locale's display name with the key's value in the application's
    // default locale.
    return Locale.getDefault().getDisplayName() + " : \"" + _callHandler._key.getValueForDefaultLocale() + '"';
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }

  private static final class CallHandler implements IMethodCallHandler {
    CompiledDisplayKey _key;

    public CallHandler( CompiledDisplayKey key ) {
      _key = key;
    }

    public Object handleCall(Object ctx, Object... args) {
      // The receiver ctx is ignored; only the arguments reach the key.
      return _key.getLocalizedValue(args);
    }
  }
}
