/*
 * Lookup follows a fixed order: the cache, then classes defined in the code model, then primitive
 * keywords, then java.* names through the code model's ref. Any other name becomes a DirectClass
 * built from the name string alone. Each result is cached by name, so a class defined in the code
 * model after its name was first resolved is not returned for that name.
 */
package com.elnovio.pl.metadata.codegen.model.impl;

import com.google.common.base.Preconditions;
import com.sun.codemodel.JClass;
import com.sun.codemodel.JCodeModel;
import com.sun.codemodel.JDefinedClass;
import com.sun.codemodel.JPackage;
import com.sun.codemodel.JPrimitiveType;
import com.sun.codemodel.JType;
import com.sun.codemodel.JTypeVar;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Resolves type names to code model types: classes already defined in the code model, primitive types,
 * java.* classes, or otherwise a class referenced directly by its full name. Results are cached.
 */
class JTypeResolver {
  private final JCodeModel _codeModel;
  private final HashMap<String, JType> _typeCache;

  JTypeResolver(final JCodeModel codeModel) {
    _codeModel = codeModel;
    _typeCache = new HashMap<String, JType>();
  }

  JType resolve(final Class<?> _class) {
    // Uses Class.getName, so nested classes resolve under their '$' names and arrays under their
    // descriptor form, through the same lookup.
    return resolve(_class.getName());
  }

  JType resolve(final String typeName) {
    Preconditions.checkNotNull(typeName);
    // No resolved type is null, so a null lookup means the name has not been resolved yet.
    JType type = _typeCache.get(typeName);
    if (type == null) {
      JDefinedClass definedClass = _codeModel._getClass(typeName);
      if (definedClass != null) {
        type = definedClass;
      } else {
        JPrimitiveType primitiveType = maybeParsePrimitiveType(typeName);
        if (primitiveType != null) {
          type = primitiveType;
        } else {
          // neither defined nor primitive; reference it by name
          if (typeName.startsWith("java.")) {
            type = _codeModel.ref(typeName);
          } else {
            type = new DirectClass(_codeModel, typeName);
          }
        }
      }
      _typeCache.put(typeName, type);
    }
    return type;
  }

  private JPrimitiveType maybeParsePrimitiveType(final String typeName) {
    final JPrimitiveType result;
    // Only the exact primitive keywords and "void" match; anything else, such as
    // "java.lang.Integer", yields null.
    switch (typeName) {
      case "void":
        result = _codeModel.VOID;
        break;
      case "boolean":
        result = _codeModel.BOOLEAN;
        break;
      case "byte":
        result = _codeModel.BYTE;
        break;
      case "short":
        result = _codeModel.SHORT;
        break;
      case "char":
        result = _codeModel.CHAR;
        break;
      case "int":
        result = _codeModel.INT;
        break;
      case "float":
        result = _codeModel.FLOAT;
        break;
      case "long":
        result = _codeModel.LONG;
        break;
      case "double":
        result = _codeModel.DOUBLE;
        break;
      default:
        result = null;
        break;
    }
    return result;
  }

  /**
   * A class known only by its full name. It reports Object as its superclass, has no interfaces,
   * is neither interface nor abstract, and returns itself unchanged when type arguments are
   * substituted.
   */
  private static class DirectClass extends JClass {
    private final String _fullName;

    DirectClass(final JCodeModel owner, final String fullName) {
      super(owner);
      _fullName = fullName;
    }

    public JClass _extends() {
      return owner().ref(Object.class);
    }

    public String name() {
      // Example: "a.b.C" gives name "C" and package "a.b", while a name without a dot is its own
      // name and belongs to the root package.
      final int i = _fullName.lastIndexOf('.');
      return i >= 0
          ? _fullName.substring(i + 1) // package-name dot class-name
          : _fullName;
    }

    public JPackage _package() {
      final int i = _fullName.lastIndexOf('.');
      return i >= 0
          ? owner()._package(_fullName.substring(0, i))
          : owner().rootPackage();
    }

    public Iterator<JClass> _implements() {
      return Collections.emptyIterator();
    }

    public boolean isInterface() {
      return false;
    }

    public boolean isAbstract() {
      return false;
    }

    protected JClass substituteParams(final JTypeVar[] variables, final List<JClass> bindings) {
      return this;
    }

    @Override
    public String fullName() {
      return _fullName;
    }
  }
}
