/*
 * Holds the parts every declaration shares and writes them as a header ahead of the kind-specific
 * text. Modifiers are kept in a list but printed in enum order. The doc comment object always
 * exists and writes nothing while empty.
 */
package com.elnovio.codegen.declarations;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.types.CGType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What classes, fields and methods share: a name, modifiers, annotations and a doc comment.
 */
public abstract class CGDeclaration {
  private String _name;
  private final List<CGModifier> _modifiers = new ArrayList<>();
  private final List<CGAnnotation> _annotations = new ArrayList<>();
  private final CGJavadoc _javadoc = new CGJavadoc();

  protected CGDeclaration(String name, CGModifier... modifiers) {
    _name = name;
    // Duplicates passed here stay in the list, unlike with addModifier, but writeHeader still
    // prints each keyword once.
    _modifiers.addAll(Arrays.asList(modifiers));
  }

  public String getName() {
    return _name;
  }

  /**
   * The live list; callers may change the modifiers through it.
   */
  public List<CGModifier> getModifiers() {
    return _modifiers;
  }

  public void addModifier(CGModifier modifier) {
    if (!_modifiers.contains(modifier)) {
      _modifiers.add(modifier);
    }
  }

  public boolean hasModifier(CGModifier modifier) {
    return _modifiers.contains(modifier);
  }

  public CGAnnotation annotate(CGType annotationType) {
    CGAnnotation annotation = new CGAnnotation(annotationType);
    _annotations.add(annotation);
    return annotation;
  }

  public CGAnnotation annotate(Class<?> annotationType) {
    return annotate(com.elnovio.codegen.CGUtil.type(annotationType));
  }

  public List<CGAnnotation> getAnnotations() {
    return _annotations;
  }

  public CGJavadoc javadoc() {
    return _javadoc;
  }

  /**
   * Doc comment, annotations and modifiers, the
   * given ones left out.
   */
  protected void writeHeader(CGOutput out, CGModifier... skipped) {
    _javadoc.write(out);
    for (CGAnnotation annotation : _annotations) {
      annotation.write(out);
    }
    List<CGModifier> skip = Arrays.asList(skipped);
    // Walking the enum rather than the list gives a fixed order: adding FINAL and then PUBLIC
    // still writes "public final ".
    for (CGModifier modifier : CGModifier.values()) {
      if (_modifiers.contains(modifier) && !skip.contains(modifier)) {
        out.print(modifier.keyword()).print(" ");
      }
    }
  }
}
