/*
 * Models one class-like declaration and turns it into source text. Builder calls collect
 * modifiers, supertypes, fields, methods and nested classes into lists the object owns;
 * writeSource then walks them in a fixed order through writeDeclaration and writeBody. Subclasses
 * supply the keyword, the language and, for enhancements, the supertype clause. Nesting is kept by
 * a back link to the outer class: the name and package of an inner or anonymous class are read
 * through it, and inner declarations are written recursively inside the outer body.
 */
package com.elnovio.codegen.declarations;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.CGUtil;
import com.elnovio.codegen.expressions.CGBlock;
import com.elnovio.codegen.types.CGType;
import com.elnovio.pl.classanalyzer.api.Language;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A class-like declaration of generated code. It is also the type it declares, so it can be
 * used wherever a {@link CGType} is. Fields are written sorted by name unless
 * {@link #withUnsortedFields()}; methods, constructors and inner classes in the order added.
 */
public abstract class CGClassBase<T extends CGClassBase<T>> extends CGType {
  /**
   * Set once from the constructor's name; getPackageName and getName ignore it once an outer class
   * is set.
   */
  private final String _packageName;
  private final String _simpleName;
  /**
   * Name, modifiers, annotations and doc comment live in this part, so they are written by the
   * same header code that fields and methods use.
   */
  private final CGDeclarationPart _declaration;
  private final List<CGField> _fields = new ArrayList<>();
  private final List<CGMethodBase<?>> _methods = new ArrayList<>();
  private final List<CGClassBase<?>> _innerClasses = new ArrayList<>();
  private final List<CGType> _interfaces = new ArrayList<>();
  private final List<String> _typeParameters = new ArrayList<>();
  private CGType _superClass;
  private CGBlock _staticInitializer;
  private CGClassBase<?> _outer;
  private boolean _anonymous;
  /**
   * True by default, so fields come out in name order whatever order they were added in.
   */
  private boolean _sortFields = true;

  /**
   * @param name the fully qualified name; for inner and anonymous classes the simple name
   */
  protected CGClassBase(String name, CGModifier... modifiers) {
    // Splits at the last dot: "com.x.Foo" gives package "com.x" and simple name "Foo". A name
    // without a dot, such as an inner class name or the empty anonymous name, leaves the package
    // empty.
    int dot = name.lastIndexOf('.');
    _packageName = dot < 0 ? "" : name.substring(0, dot);
    _simpleName = dot < 0 ? name : name.substring(dot + 1);
    _declaration = new CGDeclarationPart(name, modifiers);
  }

  /**
   * The cast holds only when each subclass passes itself as T, as CGJavaClass does with
   * CGJavaClass; it lets the chained setters return the concrete type.
   */
  @SuppressWarnings("unchecked")
  protected T self() {
    return (T) this;
  }

  public abstract boolean isGosu();

  public Language getLanguage() {
    return isGosu() ? Language.GOSU : Language.JAVA;
  }

  public boolean isInterface() {
    return false;
  }

  /**
   * The keyword and name line opening the declaration, e.g. "class Foo".
   */
  protected abstract void writeKind(CGOutput out);

  /**
   * The extension of the file the class is written to, e.g. "java".
   */
  public abstract String getFileExtension();

  public String getPackageName() {
    // Inner and anonymous classes take the package of the outermost class through the chain of
    // outer links.
    return _outer != null ? _outer.getPackageName() : _packageName;
  }

  public String getSimpleName() {
    return _simpleName;
  }

  @Override
  public String getName() {
    // For a nested class the name is built from the outer one: outer "com.x.Outer" and simple name
    // "Inner" give "com.x.Outer.Inner".
    if (_outer != null) {
      return _outer.getName() + "." + _simpleName;
    }
    return _packageName.isEmpty() ? _simpleName : _packageName + "." + _simpleName;
  }

  public List<CGModifier> getModifiers() {
    return _declaration.getModifiers();
  }

  public T addModifier(CGModifier modifier) {
    _declaration.addModifier(modifier);
    return self();
  }

  public CGAnnotation annotate(CGType annotationType) {
    return _declaration.annotate(annotationType);
  }

  public CGAnnotation annotate(Class<?> annotationType) {
    return annotate(CGUtil.type(annotationType));
  }

  public List<CGAnnotation> getAnnotations() {
    return _declaration.getAnnotations();
  }

  public CGJavadoc javadoc() {
    return _declaration.javadoc();
  }

  /**
   * Only changes the writing order; getFields still returns the fields in the order added.
   */
  public T withUnsortedFields() {
    _sortFields = false;
    return self();
  }

  public T setSuperClass(String superClassName) {
    return setSuperClass(CGUtil.type(superClassName));
  }

  public T setSuperClass(CGType superClass) {
    _superClass = superClass;
    return self();
  }

  public CGType getSuperClass() {
    return _superClass;
  }

  public T addInterface(String interfaceName) {
    return addInterface(CGUtil.type(interfaceName));
  }

  public T addInterface(CGType anInterface) {
    _interfaces.add(anInterface);
    return self();
  }

  public List<CGType> getInterfaces() {
    return _interfaces;
  }

  public T addTypeParameter(String typeParameter) {
    _typeParameters.add(typeParameter);
    return self();
  }

  public CGField addField(CGType type, String name, CGModifier... modifiers) {
    CGField field = new CGField(type, name, modifiers);
    _fields.add(field);
    return field;
  }

  public CGField addField(CGField field) {
    _fields.add(field);
    return field;
  }

  public CGField addField(String typeName, String name, CGModifier... modifiers) {
    return addField(CGUtil.type(typeName), name, modifiers);
  }

  public CGField addField(Class<?> type, String name, CGModifier... modifiers) {
    return addField(CGUtil.type(type), name, modifiers);
  }

  /**
   * A constant of an interface; public, static and final are implied and not written.
   */
  public CGField addConstant(CGType type, String name) {
    return addField(type, name);
  }

  public List<CGField> getFields() {
    return _fields;
  }

  public <M extends CGMethodBase<?>> M addMethod(M method) {
    _methods.add(method);
    return method;
  }

  public CGMethod addMethod(CGType returnType, String name, CGModifier... modifiers) {
    return addMethod(new CGMethod(name, returnType, modifiers));
  }

  public CGMethod addMethod(Class<?> returnType, String name, CGModifier... modifiers) {
    return addMethod(CGUtil.type(returnType), name, modifiers);
  }

  public CGMethod addMethod(String returnType, String name, CGModifier... modifiers) {
    return addMethod(CGUtil.type(returnType), name, modifiers);
  }

  public CGConstructor addConstructor(CGModifier... modifiers) {
    return addMethod(new CGConstructor(modifiers));
  }

  public CGGosuGetProperty addPropertyGetter(String name, CGType type, CGModifier... modifiers) {
    return addMethod(new CGGosuGetProperty(name, type, modifiers));
  }

  public CGGosuSetProperty addPropertySetter(String name, CGType type, CGModifier... modifiers) {
    return addMethod(new CGGosuSetProperty(name, type, modifiers));
  }

  public <P extends CGGosuProperty<?>> P addProperty(P property) {
    return addMethod(property);
  }

  public List<CGMethodBase<?>> getMethods() {
    return _methods;
  }

  /**
   * Created on first call and only then written, so calling this once puts a static block in the
   * output even if no statement is ever added.
   */
  public CGBlock staticInitializer() {
    if (_staticInitializer == null) {
      _staticInitializer = new CGBlock();
    }
    return _staticInitializer;
  }

  public <C extends CGClassBase<?>> C addInnerClass(C innerClass) {
    // The outer link must be set so the inner class reports the outer's package and a dotted name.
    innerClass.setOuter(this);
    _innerClasses.add(innerClass);
    return innerClass;
  }

  /**
   * A class with no name, written where {@code CGUtil._new} creates it; give it its supertype with
   * setSuperClass or addInterface.
   */
  public CGJavaClass addAnonymousClass() {
    CGJavaClass anonymous = new CGJavaClass("");
    anonymous.setOuter(this);
    ((CGClassBase<?>) anonymous)._anonymous = true;
    return anonymous;
  }

  public boolean isAnonymous() {
    return _anonymous;
  }

  public CGType getAnonymousSupertype() {
    // Requires a superclass or at least one interface; with neither, get(0) on the empty list
    // throws IndexOutOfBoundsException.
    return _superClass != null ? _superClass : _interfaces.get(0);
  }

  void setOuter(CGClassBase<?> outer) {
    _outer = outer;
  }

  public CGClassBase<?> getOuter() {
    return _outer;
  }

  /**
   * The whole source file.
   */
  public String writeSource() {
    CGOutput out = new CGOutput(isGosu());
    // A top-level class named without a dot gets no package line.
    if (!getPackageName().isEmpty()) {
      out.print("package ").print(getPackageName()).endStatement();
      out.println();
    }
    writeDeclaration(out);
    return out.toString();
  }

  void writeDeclaration(CGOutput out) {
    // The order follows the declaration grammar: doc comment, annotations and modifiers, then
    // keyword and name, type parameters, supertypes and the body.
    _declaration.writeHeaderOf(out);
    writeKind(out);
    if (!_typeParameters.isEmpty()) {
      out.print("<").print(String.join(", ", _typeParameters)).print(">");
    }
    writeSupertypes(out, _superClass, _interfaces);
    out.print(" ");
    writeBody(out);
    out.println();
  }

  /**
   * Java form by default: {@code extends S implements I, J}.
   */
  protected void writeSupertypes(CGOutput out, CGType superClass, List<CGType> interfaces) {
    if (superClass != null) {
      out.print(" extends ");
      superClass.write(out);
    }
    if (!interfaces.isEmpty()) {
      out.print(isInterface() ? " extends " : " implements ");
      for (int i = 0; i < interfaces.size(); i++) {
        out.print(i == 0 ? "" : ", ");
        interfaces.get(i).write(out);
      }
    }
  }

  /**
   * The members between braces, without a line end after the closing one.
   */
  public void writeBody(CGOutput out) {
    out.println("{");
    out.indent();
    // Sorting a copy keeps _fields in insertion order for getFields.
    List<CGField> fields = new ArrayList<>(_fields);
    if (_sortFields) {
      fields.sort(Comparator.comparing(CGField::getName));
    }
    for (CGField field : fields) {
      field.writeDeclaration(out);
    }
    // Placed after the fields, so in Java the field initializers run before the static block.
    if (_staticInitializer != null) {
      out.println();
      out.print("static ");
      _staticInitializer.write(out);
      out.println();
    }
    for (CGMethodBase<?> method : _methods) {
      out.println();
      // The method is given this class so that a constructor can print the simple name and
      // interface methods can drop their bodies.
      method.write(out, this);
    }
    for (CGClassBase<?> inner : _innerClasses) {
      out.println();
      // Nested classes use the current indent, so they appear one level deeper than the outer
      // members.
      inner.writeDeclaration(out);
    }
    out.outdent();
    out.print("}");
  }

  /**
   * Holds the name, modifiers, annotations and doc comment of the class.
   */
  private static class CGDeclarationPart extends CGDeclaration {
    /**
     * CGDeclaration is abstract, so this concrete subclass is what lets the class keep its header
     * parts in a single object.
     */
    CGDeclarationPart(String name, CGModifier... modifiers) {
      super(name, modifiers);
    }

    void writeHeaderOf(CGOutput out) {
      writeHeader(out);
    }
  }
}
