/*
 * Parses one Java source file with QDox and describes the first class it reports: supertypes, type
 * parameters, non-constructor methods, doc comments and annotations. Every type goes through
 * toDescriptor, which needs the class's type variables and the current method's type variables.
 * This is because QDox reports a type variable by its bare name, and isTypeVariable matches that
 * name against both lists. Array types are built by wrapping the element type once per dimension.
 */
package com.elnovio.pl.classanalyzer.impl;

import com.elnovio.pl.classanalyzer.api.AnnotationArgument;
import com.elnovio.pl.classanalyzer.api.AnnotationDescriptor;
import com.elnovio.pl.classanalyzer.api.ClassAnalyzer;
import com.elnovio.pl.classanalyzer.api.ClassDescriptor;
import com.elnovio.pl.classanalyzer.api.Language;
import com.elnovio.pl.classanalyzer.api.MethodDescriptor;
import com.elnovio.pl.classanalyzer.api.ParameterDescriptor;
import com.elnovio.pl.classanalyzer.api.TypeDescriptor;
import com.elnovio.pl.classanalyzer.api.TypeParameterDescriptor;
import com.thoughtworks.qdox.JavaDocBuilder;
import com.thoughtworks.qdox.model.AbstractBaseJavaEntity;
import com.thoughtworks.qdox.model.Annotation;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;
import com.thoughtworks.qdox.model.Type;
import com.thoughtworks.qdox.model.TypeVariable;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Describes the first top-level class of a Java source file, read with QDox: its supertypes, type
 * parameters (bounded by the raw class of their first bound) and methods with their doc comments and
 * annotations. Java has no properties, so property methods and fields are empty.
 */
class JavaSourceClassAnalyzer implements ClassAnalyzer {

  @Override
  public ClassDescriptor parseClass(Path path) throws IOException {
    JavaDocBuilder builder = new JavaDocBuilder();
    // The file is decoded as UTF-8 rather than with the platform default charset.
    try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
      builder.addSource(reader);
    }
    JavaClass[] classes = builder.getClasses();
    // Only classes[0] is described. An empty result is reported as an IOException naming the path.
    if (classes.length == 0) {
      throw new IOException("No class declared in " + path);
    }
    JavaClass javaClass = classes[0];
    List<TypeVariable> classTypeVariables = typeVariables(javaClass.getTypeParameters());

    List<TypeDescriptor> interfaces = new ArrayList<>();
    for (Type type : javaClass.getImplements()) {
      interfaces.add(toDescriptor(type, classTypeVariables, null));
    }
    TypeDescriptor baseClass = null;
    // An interface gets no base class, even if QDox reports a superclass for it.
    if (!javaClass.isInterface() && javaClass.getSuperClass() != null) {
      baseClass = toDescriptor(javaClass.getSuperClass(), classTypeVariables, null);
    }

    List<MethodDescriptor> methods = new ArrayList<>();
    for (JavaMethod method : javaClass.getMethods()) {
      if (method.isConstructor()) {
        continue;
      }
      // The method's own type variables are passed alongside the class's, so a method-level T
      // resolves in its parameters, return type and exceptions.
      List<TypeVariable> methodTypeVariables = typeVariables(method.getTypeParameters());
      List<ParameterDescriptor> parameters = new ArrayList<>();
      for (JavaParameter parameter : method.getParameters()) {
        parameters.add(new Descriptors.Parameter(parameter.getName(),
            toDescriptor(parameter.getType(), classTypeVariables, methodTypeVariables), parameter.isVarArgs()));
      }
      List<TypeDescriptor> exceptions = new ArrayList<>();
      for (Type exception : method.getExceptions()) {
        exceptions.add(toDescriptor(exception, classTypeVariables, methodTypeVariables));
      }
      methods.add(new Descriptors.Method(method.getName(),
          toDescriptor(method.getReturns(), classTypeVariables, methodTypeVariables),
          typeParameters(method.getTypeParameters(), classTypeVariables, methodTypeVariables),
          parameters, exceptions, method.getComment(), annotations(method)));
    }

    return new Descriptors.Class(Language.JAVA, javaClass.getFullyQualifiedName(), baseClass, interfaces,
        typeParameters(javaClass.getTypeParameters(), classTypeVariables, null), methods,
        Collections.emptyList(), Collections.emptyList(), javaClass.getComment(), annotations(javaClass));
  }

  /**
   * Turns a possibly null array into a list, which is empty for null.
   */
  private static List<TypeVariable> typeVariables(TypeVariable[] variables) {
    List<TypeVariable> result = new ArrayList<>();
    if (variables != null) {
      Collections.addAll(result, variables);
    }
    return result;
  }

  private static boolean isTypeVariable(String name, List<TypeVariable> classVariables, List<TypeVariable> methodVariables) {
    // Class variables are searched first, then method variables. Either list may be null, as it is
    // for class-level types; a match in either one counts.
    for (List<TypeVariable> variables : java.util.Arrays.asList(classVariables, methodVariables)) {
      if (variables != null) {
        for (TypeVariable variable : variables) {
          if (variable.getName().equals(name)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private static List<TypeParameterDescriptor> typeParameters(TypeVariable[] variables, List<TypeVariable> classVariables,
                                                               List<TypeVariable> methodVariables) {
    List<TypeParameterDescriptor> result = new ArrayList<>();
    if (variables != null) {
      for (TypeVariable variable : variables) {
        // QDox 1.12 gives only the raw class of the first bound, e.g. java.lang.Comparable for
        // <T extends Comparable<T>>.
        String bound = variable.getValue();
        // A bound equal to the variable's own name or to java.lang.Object is treated as no bound,
        // so the descriptor then carries an empty bound list.
        boolean bounded = bound != null && !bound.equals(variable.getName()) && !bound.equals("java.lang.Object");
        result.add(new Descriptors.TypeParameter(variable.getName(), bounded
            ? Collections.<TypeDescriptor>singletonList(new Descriptors.ClassType(bound))
            : Collections.<TypeDescriptor>emptyList()));
      }
    }
    return result;
  }

  private static TypeDescriptor toDescriptor(Type type, List<TypeVariable> classVariables, List<TypeVariable> methodVariables) {
    // getValue is the name as QDox reports it. It is checked against the variable names in scope
    // before the type is resolved as a class.
    String name = type.getValue();
    TypeDescriptor result;
    if (isTypeVariable(name, classVariables, methodVariables)) {
      result = new Descriptors.TypeVariable(name);
    } else {
      // '$' becomes '.', so nested types read like those from JavaClassFileAnalyzer.className, for
      // example java.util.Map.Entry.
      result = new Descriptors.ClassType(type.getFullyQualifiedName().replace('$', '.'));
      Type[] arguments = type.getActualTypeArguments();
      if (arguments != null && arguments.length > 0) {
        List<TypeDescriptor> typeArguments = new ArrayList<>();
        for (Type argument : arguments) {
          // Arguments recurse with the same variable lists, so List<T> gives a parametrized List
          // whose argument is the type variable T.
          typeArguments.add(toDescriptor(argument, classVariables, methodVariables));
        }
        result = new Descriptors.ParametrizedType(result, typeArguments);
      }
    }
    // Wrapping happens after type arguments are applied, so String[][] becomes two nested array
    // types and List<T>[] becomes an array of parametrized List.
    for (int i = 0; i < type.getDimensions(); i++) {
      result = new Descriptors.ArrayType(result);
    }
    return result;
  }

  private static List<AnnotationDescriptor> annotations(AbstractBaseJavaEntity entity) {
    List<AnnotationDescriptor> result = new ArrayList<>();
    Annotation[] annotations = entity.getAnnotations();
    if (annotations != null) {
      for (Annotation annotation : annotations) {
        List<AnnotationArgument> arguments = new ArrayList<>();
        // QDox returns a raw map, so each entry is cast here. Keys and values go through
        // String.valueOf, so the text depends on the objects QDox stores for each value.
        for (Object entry : annotation.getNamedParameterMap().entrySet()) {
          Map.Entry<?, ?> parameter = (Map.Entry<?, ?>) entry;
          arguments.add(new Descriptors.Argument(String.valueOf(parameter.getKey()), String.valueOf(parameter.getValue())));
        }
        // The annotation's type is given by its fully qualified name.
        result.add(new Descriptors.Annotation(new Descriptors.ClassType(annotation.getType().getFullyQualifiedName()), arguments));
      }
    }
    return result;
  }
}
