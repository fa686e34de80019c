/*
 * Picks a new FieldSerializer for a field's Java class by testing the class against a fixed chain
 * of cases; the first match wins, so order matters.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.WidgetSortDirection;
import com.elnovio.pl.web.navigation.LocationKey;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.util.PCFLocationReference;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;

import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.xml.parser2.XSDEnumeratedType;

import java.util.List;

public class FieldSerializerFactory {
  public static FieldSerializer getSerializerForClass(Class cls) {
    // String, Integer and Boolean match by identity, and the primitive boolean and int types are
    // matched too.
    if (cls == String.class) {
      return new StringFieldSerializer();
    } else if (cls == Boolean.class || cls == Boolean.TYPE) {
      return new BooleanFieldSerializer();
    } else if (List.class.isAssignableFrom(cls)) {
      return new ArrayListFieldSerializer();
    } else if (cls == Integer.class || cls == Integer.TYPE) {
      return new IntegerFieldSerializer();
    } else if (cls == String[].class) {
      return new StringArrayFieldSerializer();
    } else if (IJavaClassInfo.class.isAssignableFrom(cls)) {
      return new ClassFieldSerializer();
    } else if (XSDEnumeratedType.class.isAssignableFrom(cls)) {
      return new XSDEnumeratedTypeSerializer(cls);
    } else if (ActionListener.class.isAssignableFrom(cls)) {
      return new ActionListenerSerializer();
    } else if (cls == WebImage.class) {
      return new WebImageSerializer();
    } else if (cls == PCFSharedSectionConstructorExpression.class) {
      return new PCFSharedSectionConstructorExpressionSerializer();
    } else if (cls == PCFLocationReference.class) {
      return new PCFLocationReferenceSerializer();
    } else if (cls == LazyType.class) {
      return new LazyTypeSerializer();
    } else if (WidgetSortDirection.class == cls) {
      return new WidgetSortDirectionSerializer();
    } else if (cls.isEnum()) {
      return new EnumSerializer(cls);
    } else if (PCFElementConfig.class.isAssignableFrom(cls)) {
      return new PCFElementConfigFieldSerializer();
    } else if (IMethodHandle.class.isAssignableFrom(cls)) {
      return new IMethodHandleSerializer();
    } else if (IType.class == cls) {
      return new ITypeFieldSerializer();
    } else if (LocationKey.class == cls) {
      return new LocationKeySerializer();
    } else {
      // Any class not covered above, such as Long or a plain Object, fails here.
      throw new IllegalArgumentException("No serializer found for class " + cls);
    }
  }
}
