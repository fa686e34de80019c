/*
 * Reads a Gosu source file as UTF-8, splits it into a flat token list, and walks that list with
 * one shared cursor, recursive-descent style, to build a Descriptors.Class. Tokenizing runs once,
 * in the Parser constructor, and records each doc comment against the index of the token that
 * follows it, so declarations look up their documentation by cursor position before consuming
 * annotations. Each parseClass call makes a fresh Parser, so package, uses, type variables and
 * cursor belong to one file, while the implicit imports come from the enclosing analyzer. A
 * missing declaration keyword, opening brace, colon or opening parenthesis raises an IOException
 * naming the file.
 */
package com.elnovio.pl.classanalyzer.impl;

import com.elnovio.pl.classanalyzer.api.AnnotationArgument;
import com.elnovio.pl.classanalyzer.api.AnnotationDescriptor;
import com.elnovio.pl.classanalyzer.api.ClassAnalyzer;
import com.elnovio.pl.classanalyzer.api.ClassDescriptor;
import com.elnovio.pl.classanalyzer.api.Language;
import com.elnovio.pl.classanalyzer.api.MethodDescriptor;
import com.elnovio.pl.classanalyzer.api.ParameterDescriptor;
import com.elnovio.pl.classanalyzer.api.PropertyFieldDescriptor;
import com.elnovio.pl.classanalyzer.api.PropertyMethodDescriptor;
import com.elnovio.pl.classanalyzer.api.PropertyMethodType;
import com.elnovio.pl.classanalyzer.api.TypeDescriptor;
import com.elnovio.pl.classanalyzer.api.TypeParameterDescriptor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describes the class, interface or enhancement a Gosu source file declares: its supertypes, type
 * parameters, functions, property accessors and fields exposed as properties ({@code var _f : T as
 * Name}), with doc comments and annotations. Member bodies are skipped. Simple type names are
 * resolved through the file's {@code uses}, then the implicit imports given (entity and typelist
 * names), then java.lang, then the file's own package.
 */
class GosuSourceClassAnalyzer implements ClassAnalyzer {
  /**
   * Primitive names are returned unchanged by resolve, so int never gets a package prefix.
   */
  private static final Set<String> PRIMITIVES = new HashSet<>(Arrays.asList(
      "boolean", "byte", "char", "short", "int", "long", "float", "double", "void"));
  /**
   * Modifiers are skipped and never recorded; they also count as the start of the next member in
   * skipToEndOfStatement.
   */
  private static final Set<String> MODIFIERS = new HashSet<>(Arrays.asList(
      "public", "protected", "private", "internal", "static", "abstract", "final", "override", "transient"));

  private final Map<String, String> _implicitImports;

  GosuSourceClassAnalyzer(Map<String, String> implicitImports) {
    _implicitImports = implicitImports;
  }

  @Override
  public ClassDescriptor parseClass(Path path) throws IOException {
    return new Parser(new String(Files.readAllBytes(path), StandardCharsets.UTF_8), path).parse();
  }

  private class Parser {
    private final List<String> _tokens = new ArrayList<>();
    private final Map<Integer, String> _docBeforeToken = new HashMap<>();
    private final Path _path;
    private final Map<String, String> _uses = new LinkedHashMap<>();
    private final List<String> _wildcardUses = new ArrayList<>();
    /**
     * Names currently treated as type variables: class parameters for the whole parse, and a
     * function's own parameters only while its signature is read.
     */
    private final Set<String> _typeVariables = new HashSet<>();
    private String _package = "";
    private int _pos;

    Parser(String source, Path path) {
      _path = path;
      tokenize(source);
    }

    /**
     * Whitespace and comments produce no tokens. Identifiers absorb dots, so java.util.List is one
     * token. Every other character, including each > and each digit, becomes a token of its own.
     */
    private void tokenize(String s) {
      int i = 0;
      String pendingDoc = null;
      while (i < s.length()) {
        char c = s.charAt(i);
        if (Character.isWhitespace(c)) {
          i++;
        } else if (s.startsWith("/*", i)) {
          int end = s.indexOf("*/", i + 2);
          end = end < 0 ? s.length() : end + 2;
          if (s.startsWith("/**", i)) {
            pendingDoc = s.substring(i + 3, end - 2).replaceAll("(?m)^\\s*\\*\\s?", "").trim();
          }
          i = end;
        } else if (s.startsWith("//", i)) {
          int end = s.indexOf('\n', i);
          i = end < 0 ? s.length() : end;
        } else if (c == '"' || c == '\'') {
          // A string or char literal becomes one token, quotes included; a backslash skips the
          // following character, so an escaped quote does not end the literal.
          int j = i + 1;
          while (j < s.length() && s.charAt(j) != c) {
            j += s.charAt(j) == '\\' ? 2 : 1;
          }
          add(s.substring(i, Math.min(j + 1, s.length())), pendingDoc);
          pendingDoc = null;
          i = j + 1;
        } else if (Character.isJavaIdentifierStart(c)) {
          int j = i;
          while (j < s.length() && (Character.isJavaIdentifierPart(s.charAt(j)) || s.charAt(j) == '.')) {
            j++;
          }
          String word = s.substring(i, j);
          // Makes a uses target such as java.util.* a single token, which parse recognizes by its
          // .* ending.
          if (word.endsWith(".") && j < s.length() && s.charAt(j) == '*') {
            word += "*";
            j++;
          }
          add(word, pendingDoc);
          pendingDoc = null;
          i = j;
        } else {
          add(String.valueOf(c), pendingDoc);
          pendingDoc = null;
          i++;
        }
      }
    }

    private void add(String token, String doc) {
      if (doc != null) {
        _docBeforeToken.put(_tokens.size(), doc);
      }
      _tokens.add(token);
    }

    private String peek() {
      // Returning an empty string past the end lets loops test for tokens without bounds checks;
      // next() instead throws IndexOutOfBoundsException there.
      return _pos < _tokens.size() ? _tokens.get(_pos) : "";
    }

    private String next() {
      return _tokens.get(_pos++);
    }

    private boolean accept(String token) {
      if (peek().equals(token)) {
        _pos++;
        return true;
      }
      return false;
    }

    private void expect(String token) throws IOException {
      if (!accept(token)) {
        throw new IOException(_path + ": expected '" + token + "' but found '" + peek() + "'");
      }
    }

    /**
     * Skips a balanced group starting at the current opening token and returns its inner text.
     */
    private String skipGroup(String open, String close) {
      StringBuilder text = new StringBuilder();
      int depth = 0;
      // Runs until the matching close token, or until the tokens run out if the group never
      // closes.
      do {
        String token = next();
        if (token.equals(open)) {
          depth++;
        } else if (token.equals(close)) {
          depth--;
        }
        // The outer open and close tokens are left out of the text. One-character tokens are
        // appended with no space and longer ones after a space, so the tokens of :name = "x" give
        // : name= "x".
        if (depth > 0 && !(depth == 1 && token.equals(open))) {
          text.append(text.length() == 0 || token.length() == 1 ? "" : " ").append(token);
        }
      } while (depth > 0 && _pos < _tokens.size());
      return text.toString();
    }

    ClassDescriptor parse() throws IOException {
      if (accept("package")) {
        _package = next();
        accept(";");
      }
      while (accept("uses")) {
        String used = next();
        accept(";");
        // A wildcard use keeps only its package, for class loader lookups later. An explicit use
        // maps the simple name, so List maps to java.util.List.
        if (used.endsWith(".*")) {
          _wildcardUses.add(used.substring(0, used.length() - 2));
        } else {
          _uses.put(used.substring(used.lastIndexOf('.') + 1), used);
        }
      }
      // Read before annotations are consumed, since the doc comment is attached to the first
      // annotation or modifier token.
      String documentation = _docBeforeToken.get(_pos);
      List<AnnotationDescriptor> annotations = annotationsAndModifiers();
      String kind = next();
      if (!Arrays.asList("class", "interface", "structure", "enhancement").contains(kind)) {
        throw new IOException(_path + ": no class, interface or enhancement declared");
      }
      String name = next();
      List<TypeParameterDescriptor> typeParameters = typeParameters();
      TypeDescriptor baseClass = null;
      List<TypeDescriptor> interfaces = new ArrayList<>();
      // The enhanced type after the colon is parsed only to move past it and is not stored.
      if (kind.equals("enhancement")) {
        expect(":");
        type();
      }
      while (peek().equals("extends") || peek().equals("implements")) {
        boolean isExtends = next().equals("extends");
        do {
          TypeDescriptor type = type();
          // Only a class gets a base class, and the last one wins if several are listed; the
          // extends types of an interface or structure go to interfaces, as do all implements
          // types.
          if (isExtends && kind.equals("class")) {
            baseClass = type;
          } else {
            interfaces.add(type);
          }
        } while (accept(","));
      }
      expect("{");

      List<MethodDescriptor> methods = new ArrayList<>();
      List<PropertyMethodDescriptor> propertyMethods = new ArrayList<>();
      List<PropertyFieldDescriptor> propertyFields = new ArrayList<>();
      // The type's closing brace is left unconsumed; if it is missing, the loop simply ends at the
      // last token.
      while (!peek().equals("}") && _pos < _tokens.size()) {
        String memberDoc = _docBeforeToken.get(_pos);
        List<AnnotationDescriptor> memberAnnotations = annotationsAndModifiers();
        String keyword = next();
        if (keyword.equals("function")) {
          String methodName = next();
          // Snapshot taken so that retainAll below can drop this function's own type variables
          // once its signature is read, which keeps them from resolving in later members; a name
          // that shadows a class variable survives.
          Set<String> outerVariables = new HashSet<>(_typeVariables);
          List<TypeParameterDescriptor> methodTypeParameters = typeParameters();
          List<ParameterDescriptor> parameters = parameters();
          TypeDescriptor returnType = accept(":") ? type() : new Descriptors.ClassType("void");
          methods.add(new Descriptors.Method(methodName, returnType, methodTypeParameters, parameters,
              new ArrayList<>(), memberDoc, memberAnnotations));
          _typeVariables.retainAll(outerVariables);
          skipBody();
        } else if (keyword.equals("property")) {
          // Any word other than get is taken as set.
          boolean getter = next().equals("get");
          String propertyName = next();
          List<ParameterDescriptor> parameters = parameters();
          TypeDescriptor type = accept(":") ? type() : null;
          // A setter's type comes from its first parameter, so property set Name(value : String)
          // yields a setter of type java.lang.String.
          if (!getter && !parameters.isEmpty()) {
            type = parameters.get(0).getType();
          }
          propertyMethods.add(new Descriptors.PropertyMethod(propertyName, type,
              getter ? PropertyMethodType.GETTER : PropertyMethodType.SETTER, memberDoc, memberAnnotations));
          skipBody();
        } else if (keyword.equals("var")) {
          String fieldName = next();
          TypeDescriptor type = accept(":") ? type() : null;
          // Only a var with as becomes a property field; the word after as, and after an optional
          // readonly, is the exposed property name.
          if (accept("as")) {
            boolean readOnly = accept("readonly");
            propertyFields.add(new Descriptors.PropertyField(next(), type, readOnly, fieldName, memberDoc, memberAnnotations));
          }
          skipToEndOfStatement();
        } else if (keyword.equals("{")) {
          // Steps back so that skipGroup starts on the opening brace it needs for depth counting.
          _pos--;
          skipGroup("{", "}");
        } else {
          // Any other member, such as a constructor or a nested type, is passed over without a
          // descriptor.
          skipToEndOfStatement();
        }
      }
      String qualifiedName = _package.isEmpty() ? name : _package + "." + name;
      return new Descriptors.Class(Language.GOSU, qualifiedName, baseClass, interfaces, typeParameters, methods,
          propertyMethods, propertyFields, documentation, annotations);
    }

    private List<AnnotationDescriptor> annotationsAndModifiers() {
      List<AnnotationDescriptor> annotations = new ArrayList<>();
      while (true) {
        // Annotation names are resolved like type names; the arguments come from the text of the
        // skipped parentheses.
        if (accept("@")) {
          TypeDescriptor type = new Descriptors.ClassType(resolve(next()));
          List<AnnotationArgument> arguments = new ArrayList<>();
          if (peek().equals("(")) {
            String text = skipGroup("(", ")");
            if (!text.isEmpty()) {
              // Splits only at commas followed by a colon, so named arguments separate while
              // commas inside one value stay. For :a=1,:b= "x" this gives a = 1 and b = "x"; a
              // part without a leading colon and an equals sign becomes one argument named value.
              for (String argument : text.split(",(?=\\s*:)")) {
                String trimmed = argument.trim();
                int equals = trimmed.indexOf('=');
                if (trimmed.startsWith(":") && equals > 0) {
                  arguments.add(new Descriptors.Argument(trimmed.substring(1, equals).trim(), trimmed.substring(equals + 1).trim()));
                } else {
                  arguments.add(new Descriptors.Argument("value", trimmed));
                }
              }
            }
          }
          annotations.add(new Descriptors.Annotation(type, arguments));
        } else if (MODIFIERS.contains(peek())) {
          _pos++;
        } else {
          return annotations;
        }
      }
    }

    private List<TypeParameterDescriptor> typeParameters() {
      List<TypeParameterDescriptor> result = new ArrayList<>();
      if (accept("<")) {
        do {
          String name = next();
          // Registered before the bounds are parsed, so in a bound like Comparable<T>, T resolves
          // as a type variable.
          _typeVariables.add(name);
          List<TypeDescriptor> bounds = new ArrayList<>();
          if (accept("extends")) {
            do {
              bounds.add(type());
            } while (accept("&"));
          }
          result.add(new Descriptors.TypeParameter(name, bounds));
        } while (accept(","));
        accept(">");
      }
      return result;
    }

    private List<ParameterDescriptor> parameters() throws IOException {
      List<ParameterDescriptor> result = new ArrayList<>();
      // A parameter list is required, so a function written without parentheses fails here with an
      // IOException.
      expect("(");
      while (!accept(")")) {
        String name = next();
        expect(":");
        TypeDescriptor type = type();
        if (accept("=")) {
          // A default value is skipped by tracking bracket depth until a top-level comma or
          // closing parenthesis, so the comma in a default of f(1, 2) does not end the parameter.
          int depth = 0;
          while (depth > 0 || (!peek().equals(",") && !peek().equals(")"))) {
            String token = next();
            if (token.equals("(") || token.equals("[") || token.equals("{")) {
              depth++;
            } else if (token.equals(")") || token.equals("]") || token.equals("}")) {
              depth--;
            }
          }
        }
        result.add(new Descriptors.Parameter(name, type, false));
        accept(",");
      }
      return result;
    }

    TypeDescriptor type() {
      String name = next();
      TypeDescriptor result;
      // Block types collapse to java.lang.Object; their parameter and return types are read only
      // to move past them.
      if (name.equals("block")) {
        skipGroup("(", ")");
        if (accept(":")) {
          type();
        }
        result = new Descriptors.ClassType("java.lang.Object");
      } else if (_typeVariables.contains(name)) {
        result = new Descriptors.TypeVariable(name);
      } else {
        result = new Descriptors.ClassType(resolve(name));
        if (accept("<")) {
          List<TypeDescriptor> arguments = new ArrayList<>();
          do {
            // ? extends X keeps X as the single upper bound; a bare ? gets no bounds.
            if (accept("?")) {
              arguments.add(accept("extends")
                            ? new Descriptors.Wildcard(java.util.Collections.singletonList(type()), null)
                            : new Descriptors.Wildcard(java.util.Collections.emptyList(), null));
            } else {
              arguments.add(type());
            }
          } while (accept(","));
          accept(">");
          result = new Descriptors.ParametrizedType(result, arguments);
        }
      }
      // Each [] pair wraps the result once, so String[][] gives an array of an array of
      // java.lang.String; a [ not followed by ] is left unconsumed.
      while (peek().equals("[") && _pos + 1 < _tokens.size() && _tokens.get(_pos + 1).equals("]")) {
        _pos += 2;
        result = new Descriptors.ArrayType(result);
      }
      return result;
    }

    private String resolve(String name) {
      if (name.contains(".") || PRIMITIVES.contains(name)) {
        return name;
      }
      if (_uses.containsKey(name)) {
        return _uses.get(name);
      }
      if (_implicitImports.containsKey(name)) {
        return _implicitImports.get(name);
      }
      // Wildcard packages are tried in uses order, but only classes visible to this analyzer's
      // class loader are found, so a type that loader cannot see falls through to the later steps.
      for (String pkg : _wildcardUses) {
        if (exists(pkg + "." + name)) {
          return pkg + "." + name;
        }
      }
      if (exists("java.lang." + name)) {
        return "java.lang." + name;
      }
      return _package.isEmpty() ? name : _package + "." + name;
    }

    private boolean exists(String className) {
      try {
        // Passing false keeps static initializers from running; LinkageError is caught as well, so
        // a class that fails to link counts as absent.
        Class.forName(className, false, GosuSourceClassAnalyzer.class.getClassLoader());
        return true;
      } catch (ClassNotFoundException | LinkageError e) {
        return false;
      }
    }

    private void skipBody() {
      // Abstract or interface functions have no body, so nothing is skipped when no brace follows.
      if (peek().equals("{")) {
        skipGroup("{", "}");
      }
    }

    /**
     * Skips the rest of a member written on one statement, such as a field initializer, up to
     * the next member keyword, annotation or the closing brace.
     */
    private void skipToEndOfStatement() {
      int depth = 0;
      while (_pos < _tokens.size()) {
        String token = peek();
        // Stop tokens count only at depth zero, so a brace or keyword inside a parenthesized or
        // bracketed initializer does not end the statement; var _n : int = 0 followed by function
        // stops at function.
        if (depth == 0 && (token.equals("}") || token.equals("@") || token.equals("function") || token.equals("property")
                           || token.equals("var") || MODIFIERS.contains(token))) {
          return;
        }
        if (token.equals("(") || token.equals("{") || token.equals("[")) {
          depth++;
        } else if (token.equals(")") || token.equals("}") || token.equals("]")) {
          depth--;
        }
        _pos++;
      }
    }
  }
}
