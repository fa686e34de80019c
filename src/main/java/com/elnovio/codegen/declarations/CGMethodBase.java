/*
 * Shared state and writing for everything that appears as a method in a class body. Builders fill
 * the parameter, thrown-type and type-parameter lists and the body block. write is called by the
 * owning class with itself as owner; it prints the shared header, lets the subclass print its
 * signature, then adds the throws clause and either the body or a statement end. Subclasses supply
 * only writeSignature, reusing writeTypeParameters and writeParameters.
 */
package com.elnovio.codegen.declarations;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.CGUtil;
import com.elnovio.codegen.expressions.CGBlock;
import com.elnovio.codegen.types.CGType;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods, constructors and Gosu property accessors: a return type, parameters, thrown types,
 * type parameters and a body.
 */
public abstract class CGMethodBase<T extends CGMethodBase<T>> extends CGDeclaration {
  private final CGType _returnType;
  private final List<CGParameter> _parameters = new ArrayList<>();
  private final List<CGType> _thrown = new ArrayList<>();
  private final List<String> _typeParameters = new ArrayList<>();
  /**
   * Always present, so a method that gets a body prints braces even when no statement was added.
   */
  private final CGBlock _body = new CGBlock();

  protected CGMethodBase(String name, CGType returnType, CGModifier... modifiers) {
    super(name, modifiers);
    _returnType = returnType;
  }

  /**
   * The cast holds only when each subclass passes itself as T; it lets chained calls return the
   * concrete type.
   */
  @SuppressWarnings("unchecked")
  protected T self() {
    return (T) this;
  }

  public CGType getReturnType() {
    return _returnType;
  }

  public List<CGParameter> getParameters() {
    return _parameters;
  }

  public CGParameter addParameter(String name, CGType type) {
    return addParameter(new CGParameter(name, type));
  }

  public CGParameter addParameter(String name, String typeName) {
    return addParameter(name, CGUtil.type(typeName));
  }

  public CGParameter addParameter(String name, Class<?> type) {
    return addParameter(name, CGUtil.type(type));
  }

  public CGParameter addParameter(CGParameter parameter) {
    _parameters.add(parameter);
    return parameter;
  }

  /**
   * Declares a type parameter, e.g. {@code "T extends java.lang.Number"}.
   */
  public T addTypeParameter(String typeParameter) {
    _typeParameters.add(typeParameter);
    return self();
  }

  /**
   * Declares a type parameter with a bound: {@code name extends bound}.
   */
  public T addTypeParameter(String name, CGType bound) {
    // The bound is printed by its name, not through write: name "T" with a bound named
    // "java.lang.Number" gives "T extends java.lang.Number".
    return addTypeParameter(name + " extends " + bound.getName());
  }

  public T _throws(CGType exceptionType) {
    _thrown.add(exceptionType);
    return self();
  }

  public List<CGType> getThrownTypes() {
    return _thrown;
  }

  public CGBlock body() {
    return _body;
  }

  /**
   * Writes the declaration, then the body unless it has none (abstract, or in an interface and
   * not static).
   */
  void write(CGOutput out, CGClassBase<?> owner) {
    // For example, a non-static method of an interface ends after its signature, while a static
    // one in an interface, or any non-abstract method of a class, gets its body.
    boolean noBody = hasModifier(CGModifier.ABSTRACT) || (owner.isInterface() && !hasModifier(CGModifier.STATIC));
    writeHeader(out);
    writeSignature(out, owner);
    if (!_thrown.isEmpty()) {
      out.print(" throws ");
      // Thrown types are joined with ", ": types A and B give " throws A, B".
      for (int i = 0; i < _thrown.size(); i++) {
        out.print(i == 0 ? "" : ", ");
        _thrown.get(i).write(out);
      }
    }
    if (noBody) {
      out.endStatement();
    } else {
      out.print(" ");
      _body.write(out);
      // The block leaves no line end after its closing brace, so this ends the method's last line.
      out.println();
    }
  }

  /**
   * @return whether there were any to write
   */
  protected boolean writeTypeParameters(CGOutput out) {
    if (!_typeParameters.isEmpty()) {
      out.print("<").print(String.join(", ", _typeParameters)).print(">");
    }
    // Callers use the result to decide whether a separating space is needed.
    return !_typeParameters.isEmpty();
  }

  protected void writeParameters(CGOutput out) {
    out.print("(");
    for (int i = 0; i < _parameters.size(); i++) {
      out.print(i == 0 ? "" : ", ");
      _parameters.get(i).writeDeclaration(out);
    }
    out.print(")");
  }

  protected abstract void writeSignature(CGOutput out, CGClassBase<?> owner);

  @Override
  public String toString() {
    return getName() + _parameters.size() + " parameter(s)";
  }
}
