/*
 * Keeps the top-level classes to generate, keyed by fully qualified name in the order they were
 * added. Each add method builds its declaration, gives it the modifier PUBLIC when none are
 * passed, and rejects a name already in use. build hands each class in turn to a CGCodeWriter and
 * collects the paths of only those files the writer created or changed.
 */
package com.elnovio.codegen;

import com.elnovio.codegen.declarations.CGClassBase;
import com.elnovio.codegen.declarations.CGGosuClass;
import com.elnovio.codegen.declarations.CGGosuEnhancement;
import com.elnovio.codegen.declarations.CGJavaClass;
import com.elnovio.codegen.declarations.CGJavaInterface;
import com.elnovio.codegen.declarations.CGModifier;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The top-level classes to generate, by fully qualified name. A class added without modifiers is
 * public.
 */
public class CGCodeModel {
  /**
   * LinkedHashMap keeps add order, so build writes the classes and getClasses lists them in the
   * order they were added.
   */
  private final Map<String, CGClassBase<?>> _classes = new LinkedHashMap<>();

  public CGJavaClass addJavaClass(String name, CGModifier... modifiers) {
    return add(new CGJavaClass(name, publicByDefault(modifiers)));
  }

  public CGJavaInterface addJavaInterface(String name, CGModifier... modifiers) {
    return add(new CGJavaInterface(name, publicByDefault(modifiers)));
  }

  public CGGosuClass addGosuClass(String name, CGModifier... modifiers) {
    return add(new CGGosuClass(name, publicByDefault(modifiers)));
  }

  public CGGosuEnhancement addGosuEnhancement(String name, CGModifier... modifiers) {
    return add(new CGGosuEnhancement(name, publicByDefault(modifiers)));
  }

  /**
   * @return the class of that name, or null
   */
  public CGClassBase<?> getClass(String name) {
    return _classes.get(name);
  }

  public List<CGClassBase<?>> getClasses() {
    // A fresh list, so callers can change it without touching the model.
    return new ArrayList<>(_classes.values());
  }

  private <C extends CGClassBase<?>> C add(C generatedClass) {
    // The check comes before put, so the class added first under a name stays registered and the
    // second add throws.
    if (_classes.containsKey(generatedClass.getName())) {
      throw new IllegalArgumentException("Class " + generatedClass.getName() + " is already defined");
    }
    _classes.put(generatedClass.getName(), generatedClass);
    return generatedClass;
  }

  private static CGModifier[] publicByDefault(CGModifier[] modifiers) {
    // An explicit modifier replaces the default entirely: passing only FINAL gives a class that is
    // not public.
    return modifiers.length == 0 ? new CGModifier[] {CGModifier.PUBLIC} : modifiers;
  }

  /**
   * Writes every class.
   *
   * @return the files created or changed
   */
  public List<Path> build(CGCodeWriter writer) throws IOException {
    List<Path> modified = new ArrayList<>();
    for (CGClassBase<?> generatedClass : _classes.values()) {
      if (writer.write(generatedClass)) {
        List<Path> written = writer.getOutputFiles();
        // write appends this class's path to getOutputFiles before comparing content, so the last
        // entry is this class's file; unchanged files stay in that list but are left out of the
        // result.
        modified.add(written.get(written.size() - 1));
      }
    }
    return modified;
  }
}
