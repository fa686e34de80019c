/*
 * Value objects that the class analyzers assemble into one class description: type descriptors
 * nest inside each other, parameters and annotations hang off methods and properties, and all of
 * it is gathered into Descriptors.Class. Each list or collection handed to a constructor is copied
 * into a new ArrayList and wrapped as unmodifiable, so later changes to the caller's list do not
 * reach the descriptor. Single descriptor values are stored as given. Fields are final and getters
 * only return them, so a descriptor's own state is fixed once it is constructed.
 */
package com.elnovio.pl.classanalyzer.impl;

import com.elnovio.pl.classanalyzer.api.AnnotationArgument;
import com.elnovio.pl.classanalyzer.api.AnnotationDescriptor;
import com.elnovio.pl.classanalyzer.api.ArrayTypeDescriptor;
import com.elnovio.pl.classanalyzer.api.ClassDescriptor;
import com.elnovio.pl.classanalyzer.api.ClassTypeDescriptor;
import com.elnovio.pl.classanalyzer.api.Language;
import com.elnovio.pl.classanalyzer.api.MethodDescriptor;
import com.elnovio.pl.classanalyzer.api.ParameterDescriptor;
import com.elnovio.pl.classanalyzer.api.ParametrizedTypeDescriptor;
import com.elnovio.pl.classanalyzer.api.PropertyFieldDescriptor;
import com.elnovio.pl.classanalyzer.api.PropertyMethodDescriptor;
import com.elnovio.pl.classanalyzer.api.PropertyMethodType;
import com.elnovio.pl.classanalyzer.api.TypeDescriptor;
import com.elnovio.pl.classanalyzer.api.TypeParameterDescriptor;
import com.elnovio.pl.classanalyzer.api.TypeVariableTypeDescriptor;
import com.elnovio.pl.classanalyzer.api.WildcardTypeDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The plain value classes the analyzers build their results from.
 */
final class Descriptors {

  /**
   * Private, so the holder itself cannot be instantiated from outside.
   */
  private Descriptors() {
  }

  /**
   * A named class or primitive whose name is stored as given, qualified or not. The Gosu analyzer
   * also uses it for void returns and for block types, as java.lang.Object.
   */
  static class ClassType implements ClassTypeDescriptor {
    private final String _className;

    ClassType(String className) {
      _className = className;
    }

    @Override
    public String getClassName() {
      return _className;
    }

    @Override
    public String toString() {
      // The bare name is what nested descriptors print inside array and parametrized type strings.
      return _className;
    }
  }

  /**
   * Wraps a single array dimension, so a two-dimensional array is an ArrayType around another
   * ArrayType.
   */
  static class ArrayType implements ArrayTypeDescriptor {
    private final TypeDescriptor _componentType;

    ArrayType(TypeDescriptor componentType) {
      _componentType = componentType;
    }

    @Override
    public TypeDescriptor getComponentType() {
      return _componentType;
    }

    @Override
    public String toString() {
      // Each nesting adds one suffix, so two ArrayTypes around the ClassType java.lang.String
      // print as java.lang.String[][].
      return _componentType + "[]";
    }
  }

  /**
   * A generic class applied to type arguments; the raw type holds the class itself.
   */
  static class ParametrizedType implements ParametrizedTypeDescriptor {
    private final TypeDescriptor _rawType;
    private final List<TypeDescriptor> _typeArguments;

    ParametrizedType(TypeDescriptor rawType, List<TypeDescriptor> typeArguments) {
      _rawType = rawType;
      // The list is copied before wrapping, so the caller may reuse or clear its own list; a null
      // list throws a NullPointerException here.
      _typeArguments = Collections.unmodifiableList(new ArrayList<>(typeArguments));
    }

    @Override
    public TypeDescriptor getRawType() {
      return _rawType;
    }

    @Override
    public List<TypeDescriptor> getTypeArguments() {
      return _typeArguments;
    }

    @Override
    public String toString() {
      // The arguments print through List.toString, so java.util.Map applied to String and Integer
      // gives java.util.Map<[java.lang.String, java.lang.Integer]>, brackets included.
      return _rawType + "<" + _typeArguments + ">";
    }
  }

  /**
   * A use of a declared type parameter by name only, such as T; its bounds live on the matching
   * TypeParameter.
   */
  static class TypeVariable implements TypeVariableTypeDescriptor {
    private final String _name;

    TypeVariable(String name) {
      _name = name;
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public String toString() {
      return _name;
    }
  }

  /**
   * A ? argument: an empty upper-bound list stands for a bare ?, and a single bound stands for ?
   * extends X. The Gosu analyzer always passes null as the lower bound.
   */
  static class Wildcard implements WildcardTypeDescriptor {
    private final List<TypeDescriptor> _upperBounds;
    private final TypeDescriptor _lowerBound;

    Wildcard(List<TypeDescriptor> upperBounds, TypeDescriptor lowerBound) {
      _upperBounds = Collections.unmodifiableList(new ArrayList<>(upperBounds));
      _lowerBound = lowerBound;
    }

    @Override
    public List<TypeDescriptor> getUpperBounds() {
      return _upperBounds;
    }

    @Override
    public TypeDescriptor getLowerBound() {
      return _lowerBound;
    }
  }

  /**
   * A declared type parameter with the types written after extends, in source order; an empty list
   * means no bound was written.
   */
  static class TypeParameter implements TypeParameterDescriptor {
    private final String _name;
    private final List<TypeDescriptor> _boundingTypes;

    TypeParameter(String name, List<TypeDescriptor> boundingTypes) {
      _name = name;
      _boundingTypes = Collections.unmodifiableList(new ArrayList<>(boundingTypes));
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public List<TypeDescriptor> getBoundingTypes() {
      return _boundingTypes;
    }
  }

  /**
   * One annotation argument, kept as unparsed source text rather than an evaluated value; the Gosu
   * analyzer names unnamed arguments value.
   */
  static class Argument implements AnnotationArgument {
    private final String _name;
    /**
     * Raw source with quotes kept, e.g. "x" for :name = "x".
     */
    private final String _programText;

    Argument(String name, String programText) {
      _name = name;
      _programText = programText;
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public String getProgramText() {
      return _programText;
    }
  }

  /**
   * An annotation use: its resolved type and its arguments in source order.
   */
  static class Annotation implements AnnotationDescriptor {
    private final TypeDescriptor _annotationType;
    private final List<AnnotationArgument> _arguments;

    Annotation(TypeDescriptor annotationType, List<AnnotationArgument> arguments) {
      _annotationType = annotationType;
      _arguments = Collections.unmodifiableList(new ArrayList<>(arguments));
    }

    @Override
    public TypeDescriptor getAnnotationType() {
      return _annotationType;
    }

    @Override
    public List<AnnotationArgument> getArguments() {
      return _arguments;
    }
  }

  /**
   * What every annotated element has: a doc comment and annotations.
   */
  abstract static class Annotated {
    /**
     * The Gosu analyzer passes null here when no doc comment precedes the element.
     */
    private final String _documentation;
    private final Collection<AnnotationDescriptor> _annotations;

    Annotated(String documentation, Collection<AnnotationDescriptor> annotations) {
      _documentation = documentation;
      // Stored as a List although it is exposed as a Collection, so the source order of the
      // annotations is kept.
      _annotations = Collections.unmodifiableList(new ArrayList<>(annotations));
    }

    public String getDocumentation() {
      return _documentation;
    }

    public Collection<AnnotationDescriptor> getAnnotations() {
      return _annotations;
    }
  }

  /**
   * A method parameter; default values written in the source have no field here.
   */
  static class Parameter implements ParameterDescriptor {
    private final String _name;
    private final TypeDescriptor _type;
    /**
     * The Gosu analyzer always passes false.
     */
    private final boolean _varArgs;

    Parameter(String name, TypeDescriptor type, boolean varArgs) {
      _name = name;
      _type = type;
      _varArgs = varArgs;
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public TypeDescriptor getType() {
      return _type;
    }

    @Override
    public boolean isVarArgs() {
      return _varArgs;
    }
  }

  /**
   * A function or method described by its signature only; there is no field for its body.
   */
  static class Method extends Annotated implements MethodDescriptor {
    private final String _name;
    private final TypeDescriptor _returnType;
    private final List<TypeParameterDescriptor> _typeParameters;
    private final List<ParameterDescriptor> _parameters;
    /**
     * The Gosu analyzer always supplies an empty list.
     */
    private final Collection<TypeDescriptor> _exceptionTypes;

    Method(String name, TypeDescriptor returnType, List<TypeParameterDescriptor> typeParameters, List<ParameterDescriptor> parameters,
           Collection<TypeDescriptor> exceptionTypes, String documentation, Collection<AnnotationDescriptor> annotations) {
      super(documentation, annotations);
      _name = name;
      _returnType = returnType;
      _typeParameters = Collections.unmodifiableList(new ArrayList<>(typeParameters));
      _parameters = Collections.unmodifiableList(new ArrayList<>(parameters));
      _exceptionTypes = Collections.unmodifiableList(new ArrayList<>(exceptionTypes));
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public TypeDescriptor getReturnType() {
      return _returnType;
    }

    @Override
    public List<TypeParameterDescriptor> getTypeParameters() {
      return _typeParameters;
    }

    @Override
    public List<ParameterDescriptor> getParameters() {
      return _parameters;
    }

    @Override
    public Collection<TypeDescriptor> getExceptionTypes() {
      return _exceptionTypes;
    }
  }

  /**
   * One property accessor: a getter and a setter of the same property become two entries, told
   * apart by the method type.
   */
  static class PropertyMethod extends Annotated implements PropertyMethodDescriptor {
    private final String _name;
    /**
     * For a setter the Gosu analyzer takes this from the first parameter; a getter without a
     * declared return type leaves it null.
     */
    private final TypeDescriptor _type;
    private final PropertyMethodType _methodType;

    PropertyMethod(String name, TypeDescriptor type, PropertyMethodType methodType, String documentation,
                   Collection<AnnotationDescriptor> annotations) {
      super(documentation, annotations);
      _name = name;
      _type = type;
      _methodType = methodType;
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public TypeDescriptor getType() {
      return _type;
    }

    @Override
    public PropertyMethodType getMethodType() {
      return _methodType;
    }
  }

  /**
   * A field exposed as a property, holding both the exposed property name and the underlying field
   * name.
   */
  static class PropertyField extends Annotated implements PropertyFieldDescriptor {
    private final String _name;
    private final TypeDescriptor _type;
    /**
     * True when readonly follows the as keyword in a Gosu declaration.
     */
    private final boolean _readOnly;
    private final String _fieldName;

    PropertyField(String name, TypeDescriptor type, boolean readOnly, String fieldName, String documentation,
                  Collection<AnnotationDescriptor> annotations) {
      super(documentation, annotations);
      _name = name;
      _type = type;
      _readOnly = readOnly;
      _fieldName = fieldName;
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public TypeDescriptor getType() {
      return _type;
    }

    @Override
    public boolean isReadOnly() {
      return _readOnly;
    }

    @Override
    public String getFieldName() {
      return _fieldName;
    }
  }

  /**
   * The root descriptor for one analyzed type; it keeps supertypes, type parameters and the three
   * member kinds in separate lists.
   */
  static class Class extends Annotated implements ClassDescriptor {
    private final Language _language;
    /**
     * The Gosu analyzer prefixes the package name when the file declares one.
     */
    private final String _name;
    /**
     * Null when there is no superclass, which is what the Gosu analyzer leaves for interfaces,
     * enhancements and classes without extends.
     */
    private final TypeDescriptor _baseClass;
    /**
     * Interfaces in source order; for a Gosu interface or structure, its extends list lands here
     * too.
     */
    private final List<TypeDescriptor> _interfaces;
    private final List<TypeParameterDescriptor> _typeParameters;
    private final Collection<MethodDescriptor> _methods;
    private final Collection<PropertyMethodDescriptor> _propertyMethods;
    private final Collection<PropertyFieldDescriptor> _propertyFields;

    Class(Language language, String name, TypeDescriptor baseClass, List<TypeDescriptor> interfaces,
          List<TypeParameterDescriptor> typeParameters, Collection<MethodDescriptor> methods,
          Collection<PropertyMethodDescriptor> propertyMethods, Collection<PropertyFieldDescriptor> propertyFields,
          String documentation, Collection<AnnotationDescriptor> annotations) {
      super(documentation, annotations);
      _language = language;
      _name = name;
      _baseClass = baseClass;
      _interfaces = Collections.unmodifiableList(new ArrayList<>(interfaces));
      _typeParameters = Collections.unmodifiableList(new ArrayList<>(typeParameters));
      _methods = Collections.unmodifiableList(new ArrayList<>(methods));
      _propertyMethods = Collections.unmodifiableList(new ArrayList<>(propertyMethods));
      _propertyFields = Collections.unmodifiableList(new ArrayList<>(propertyFields));
    }

    @Override
    public Language getLanguage() {
      return _language;
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public TypeDescriptor getBaseClass() {
      return _baseClass;
    }

    @Override
    public List<TypeDescriptor> getInterfaces() {
      return _interfaces;
    }

    @Override
    public List<TypeParameterDescriptor> getTypeParameters() {
      return _typeParameters;
    }

    @Override
    public Collection<MethodDescriptor> getMethods() {
      return _methods;
    }

    @Override
    public Collection<PropertyMethodDescriptor> getPropertyMethods() {
      return _propertyMethods;
    }

    @Override
    public Collection<PropertyFieldDescriptor> getPropertyFields() {
      return _propertyFields;
    }
  }
}
