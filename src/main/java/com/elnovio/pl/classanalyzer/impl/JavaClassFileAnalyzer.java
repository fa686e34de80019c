/*
 * Reads a compiled class with ASM into a ClassNode and builds a Descriptors.Class from its
 * supertypes, type parameters, methods and runtime-visible annotations. Every type string goes
 * through the nested SignatureParser. It walks a generic signature or a plain descriptor left to
 * right with one shared cursor, so its methods must be called in grammar order: type parameters,
 * then supertypes or parameter types, return type and thrown types. Internal names become dotted
 * names through className. Annotation values become source-like text through programText.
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

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Describes a compiled Java class from its .class file, read with ASM: generic signatures where
 * the compiler kept them, else the erased descriptors. Constructors, static initializers and
 * synthetic or bridge methods are left out. Parameters are named as compiled with -parameters,
 * else arg0, arg1, ...
 */
class JavaClassFileAnalyzer implements ClassAnalyzer {

  @Override
  public ClassDescriptor parseClass(Path path) throws IOException {
    ClassNode classNode = new ClassNode();
    // Only declarations are read, so skipping method bodies and stack map frames saves parsing
    // work without losing anything used below.
    new ClassReader(Files.readAllBytes(path)).accept(classNode, ClassReader.SKIP_CODE | ClassReader.SKIP_FRAMES);

    TypeDescriptor baseClass = null;
    List<TypeDescriptor> interfaces = new ArrayList<>();
    List<TypeParameterDescriptor> typeParameters = new ArrayList<>();
    boolean isInterface = (classNode.access & Opcodes.ACC_INTERFACE) != 0;
    // A class signature lists type parameters, then the superclass, then each interface. For
    // example "<T:Ljava/lang/Object;>Ljava/lang/Object;Ljava/lang/Comparable<TT;>;" gives T
    // bounded by Object, base class java.lang.Object and interface Comparable<T>.
    if (classNode.signature != null) {
      SignatureParser parser = new SignatureParser(classNode.signature);
      typeParameters.addAll(parser.typeParameters());
      baseClass = parser.fieldType();
      while (!parser.atEnd()) {
        interfaces.add(parser.fieldType());
      }
    } else {
      // superName is null for java.lang.Object, which then gets no base class.
      if (classNode.superName != null) {
        baseClass = new Descriptors.ClassType(className(classNode.superName));
      }
      for (String anInterface : classNode.interfaces) {
        interfaces.add(new Descriptors.ClassType(className(anInterface)));
      }
    }
    // Interfaces are compiled with java.lang.Object as their superclass, so it is dropped here and
    // interfaces report no base class.
    if (isInterface) {
      baseClass = null;
    }

    List<MethodDescriptor> methods = new ArrayList<>();
    for (MethodNode method : classNode.methods) {
      // Names starting with '<' are <init> and <clinit>.
      if (method.name.startsWith("<") || (method.access & (Opcodes.ACC_SYNTHETIC | Opcodes.ACC_BRIDGE)) != 0) {
        continue;
      }
      // An erased descriptor has the same layout without type parameters or a throws part, so the
      // same calls below work; typeParameters then returns an empty list.
      SignatureParser parser = new SignatureParser(method.signature != null ? method.signature : method.desc);
      List<TypeParameterDescriptor> methodTypeParameters = parser.typeParameters();
      List<TypeDescriptor> parameterTypes = parser.parameterTypes();
      TypeDescriptor returnType = parser.type();
      List<TypeDescriptor> exceptions = new ArrayList<>();
      // In a signature, each thrown type follows a '^'. A descriptor has none, so this loop adds
      // nothing for it.
      while (parser.skip('^')) {
        exceptions.add(parser.fieldType());
      }
      // When the signature yields no thrown types, the erased names from the method's exceptions
      // list are used instead.
      if (exceptions.isEmpty() && method.exceptions != null) {
        for (String exception : method.exceptions) {
          exceptions.add(new Descriptors.ClassType(className(exception)));
        }
      }
      boolean varArgs = (method.access & Opcodes.ACC_VARARGS) != 0;
      List<ParameterDescriptor> parameters = new ArrayList<>();
      for (int i = 0; i < parameterTypes.size(); i++) {
        // method.parameters holds the names compiled with -parameters. The index check falls back
        // to argN for any position past the end of that list.
        String name = method.parameters != null && i < method.parameters.size() ? method.parameters.get(i).name : "arg" + i;
        // Only the last parameter of a varargs method is marked as varargs.
        parameters.add(new Descriptors.Parameter(name, parameterTypes.get(i), varArgs && i == parameterTypes.size() - 1));
      }
      // A class file carries no doc comment, so the comment slot is null.
      methods.add(new Descriptors.Method(method.name, returnType, methodTypeParameters, parameters, exceptions, null,
          annotations(method.visibleAnnotations)));
    }

    // The two empty lists and the null comment fill the same slots that JavaSourceClassAnalyzer
    // leaves empty.
    return new Descriptors.Class(Language.JAVA, className(classNode.name), baseClass, interfaces, typeParameters, methods,
        Collections.emptyList(), Collections.emptyList(), null, annotations(classNode.visibleAnnotations));
  }

  static String className(String internalName) {
    // Both package slashes and nested-class '$' become dots, so java/util/Map$Entry turns into
    // java.util.Map.Entry.
    return internalName.replace('/', '.').replace('$', '.');
  }

  private static List<AnnotationDescriptor> annotations(List<AnnotationNode> nodes) {
    List<AnnotationDescriptor> result = new ArrayList<>();
    if (nodes != null) {
      for (AnnotationNode node : nodes) {
        List<AnnotationArgument> arguments = new ArrayList<>();
        if (node.values != null) {
          // ASM stores annotation values as a flat list that alternates name and value. The i + 1
          // bound stops before a name that has no value after it.
          for (int i = 0; i + 1 < node.values.size(); i += 2) {
            arguments.add(new Descriptors.Argument((String) node.values.get(i), programText(node.values.get(i + 1))));
          }
        }
        // desc is a field descriptor such as "Ljava/lang/Deprecated;", so type() parses it into
        // the annotation's class type.
        result.add(new Descriptors.Annotation(new SignatureParser(node.desc).type(), arguments));
      }
    }
    return result;
  }

  /**
   * An annotation value as source text: strings quoted, enum constants as Type.NAME, arrays in
   * braces.
   */
  private static String programText(Object value) {
    if (value instanceof String) {
      // Backslashes are escaped first so the backslashes added for quotes are not doubled. For
      // example a"b becomes "a\"b".
      return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    } else if (value instanceof String[]) {
      String[] enumValue = (String[]) value;
      // ASM gives an enum value as a two-element array: the enum's type descriptor, then the
      // constant's name.
      return new SignatureParser(enumValue[0]).type() + "." + enumValue[1];
    } else if (value instanceof List) {
      List<String> elements = new ArrayList<>();
      // Array values arrive as a List, and each element is rendered recursively, so arrays of
      // enums or nested annotations also work.
      for (Object element : (List<?>) value) {
        elements.add(programText(element));
      }
      return "{" + String.join(", ", elements) + "}";
    } else if (value instanceof org.objectweb.asm.Type) {
      // getClassName gives the dotted name, with [] for array types.
      return ((org.objectweb.asm.Type) value).getClassName() + ".class";
    } else if (value instanceof AnnotationNode) {
      // A nested annotation is rendered as @Type(name = value, ...), reading its values in the
      // same alternating layout.
      AnnotationNode node = (AnnotationNode) value;
      List<String> elements = new ArrayList<>();
      if (node.values != null) {
        for (int i = 0; i + 1 < node.values.size(); i += 2) {
          elements.add(node.values.get(i) + " = " + programText(node.values.get(i + 1)));
        }
      }
      return "@" + new SignatureParser(node.desc).type() + "(" + String.join(", ", elements) + ")";
    }
    // Other values, such as boxed primitives, are printed with String.valueOf.
    return String.valueOf(value);
  }

  /**
   * Reads JVM type descriptors and generic signatures (JVMS 4.7.9.1).
   */
  static class SignatureParser {
    private final String _text;
    /**
     * This one cursor is shared by every method, and each read moves it past what was consumed, so
     * a parser instance is good for a single pass.
     */
    private int _pos;

    SignatureParser(String text) {
      _text = text;
    }

    boolean atEnd() {
      return _pos >= _text.length();
    }

    /**
     * The cursor moves only on a match, so skip works as both a test and a consume.
     */
    boolean skip(char c) {
      if (!atEnd() && _text.charAt(_pos) == c) {
        _pos++;
        return true;
      }
      return false;
    }

    /**
     * Stops on the first character found in terminators without consuming it. If none occurs
     * before the end, charAt throws StringIndexOutOfBoundsException.
     */
    private String identifier(String terminators) {
      int start = _pos;
      while (terminators.indexOf(_text.charAt(_pos)) < 0) {
        _pos++;
      }
      return _text.substring(start, _pos);
    }

    /**
     * Each type parameter reads as name, then ':' followed by a class bound, then ':' before each
     * interface bound.
     */
    List<TypeParameterDescriptor> typeParameters() {
      List<TypeParameterDescriptor> result = new ArrayList<>();
      if (skip('<')) {
        while (!skip('>')) {
          String name = identifier(":");
          List<TypeDescriptor> bounds = new ArrayList<>();
          while (skip(':')) {
            // The class bound may be empty. For example, "T::Ljava/lang/Runnable;" gives T with
            // the single bound Runnable.
            if (!atEnd() && _text.charAt(_pos) != ':') {
              bounds.add(fieldType());
            }
          }
          result.add(new Descriptors.TypeParameter(name, bounds));
        }
      }
      return result;
    }

    List<TypeDescriptor> parameterTypes() {
      List<TypeDescriptor> result = new ArrayList<>();
      // Parameter types sit between '(' and ')'; any other text yields an empty list.
      if (skip('(')) {
        while (!skip(')')) {
          result.add(type());
        }
      }
      return result;
    }

    /**
     * Accepts a primitive letter, including V for void return types, and otherwise hands off to
     * fieldType.
     */
    TypeDescriptor type() {
      char c = _text.charAt(_pos);
      String primitive = null;
      switch (c) {
        case 'B': primitive = "byte"; break;
        case 'C': primitive = "char"; break;
        case 'D': primitive = "double"; break;
        case 'F': primitive = "float"; break;
        case 'I': primitive = "int"; break;
        case 'J': primitive = "long"; break;
        case 'S': primitive = "short"; break;
        case 'Z': primitive = "boolean"; break;
        case 'V': primitive = "void"; break;
        default:
          return fieldType();
      }
      _pos++;
      return new Descriptors.ClassType(primitive);
    }

    TypeDescriptor fieldType() {
      if (skip('[')) {
        // The element type may be primitive, so type() is used here. For example, "[[I" gives an
        // array of an array of int.
        return new Descriptors.ArrayType(type());
      }
      if (skip('T')) {
        String name = identifier(";");
        // Skips the ';' that ends a type variable such as "TT;".
        _pos++;
        return new Descriptors.TypeVariable(name);
      }
      if (!skip('L')) {
        throw new IllegalArgumentException("Bad signature at " + _pos + ": " + _text);
      }
      // For a nested type such as "Lp/Outer<TT;>.Inner;", the segments are joined with '$' and
      // later dotted by className, and only the last segment's type arguments are kept.
      StringBuilder name = new StringBuilder(identifier("<.;"));
      List<TypeDescriptor> arguments = typeArguments();
      while (skip('.')) {
        name.append('$').append(identifier("<.;"));
        arguments = typeArguments();
      }
      // Skips the closing ';'.
      _pos++;
      TypeDescriptor raw = new Descriptors.ClassType(className(name.toString()));
      return arguments.isEmpty() ? raw : new Descriptors.ParametrizedType(raw, arguments);
    }

    private List<TypeDescriptor> typeArguments() {
      List<TypeDescriptor> result = new ArrayList<>();
      if (skip('<')) {
        while (!skip('>')) {
          // '*' is an unbounded wildcard, '+' gives an upper bound (extends) and '-' gives a lower
          // bound (super).
          if (skip('*')) {
            result.add(new Descriptors.Wildcard(Collections.emptyList(), null));
          } else if (skip('+')) {
            result.add(new Descriptors.Wildcard(Collections.singletonList(fieldType()), null));
          } else if (skip('-')) {
            result.add(new Descriptors.Wildcard(Collections.emptyList(), fieldType()));
          } else {
            result.add(fieldType());
          }
        }
      }
      return result;
    }
  }
}
