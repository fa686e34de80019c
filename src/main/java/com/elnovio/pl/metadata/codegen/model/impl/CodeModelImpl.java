/*
 * Wraps a CGCodeModel to which callers add Java classes, interfaces and Gosu enhancements, and
 * keeps a record of auxiliary entity names for each primary entity. Writing first builds the class
 * model through a writer with import statements turned off. It then writes one sorted .aux list
 * per primary entity, at a path derived from that entity's name in the type name map. All
 * additions must happen before write, since write reads whatever state has been collected up to
 * that point.
 */
package com.elnovio.pl.metadata.codegen.model.impl;

import com.google.common.collect.ArrayListMultimap;
import com.elnovio.codegen.CGCodeModel;
import com.elnovio.codegen.CGCodeWriter;
import com.elnovio.codegen.CGOptions;
import com.elnovio.codegen.declarations.CGClassBase;
import com.elnovio.codegen.declarations.CGGosuEnhancement;
import com.elnovio.codegen.declarations.CGJavaClass;
import com.elnovio.codegen.declarations.CGJavaInterface;
import com.elnovio.pl.codegen.api.ProgressMonitor;
import com.elnovio.pl.metadata.codegen.model.CodeModel;
import com.elnovio.pl.metadata.codegen.names.TypeNameMap;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class CodeModelImpl implements CodeModel {
  private final CGCodeModel _codeModel;
  /**
   * Keeps every put, duplicates included, in insertion order per primary entity; names are only
   * sorted when the .aux file is written.
   */
  private final ArrayListMultimap<String, String> _auxiliaryEntitiesByPrimaryEntity;
  private final TypeNameMap _typeNameMap;

  public CodeModelImpl(TypeNameMap typeNameMap) {
    _typeNameMap = typeNameMap;
    _codeModel = new CGCodeModel();
    _auxiliaryEntitiesByPrimaryEntity = ArrayListMultimap.create();
  }

  @Override
  public Collection<Path> write(Path dir, ProgressMonitor logger) throws IOException {
    CGCodeWriter codeWriter = new CGCodeWriter(dir, new CGOptions().withUseImports(false));
    // Files returned by build are reported to the monitor, while the result below takes every
    // output file the writer itself lists.
    List<Path> modifiedFiles = _codeModel.build(codeWriter);
    for (Path modifiedFile : modifiedFiles) {
      logger.registerOutputFile(modifiedFile);
    }
    ArrayList<Path> result = new ArrayList<>();
    result.addAll(codeWriter.getOutputFiles());
    // Each .aux path is returned whether or not its content had to be rewritten.
    result.addAll(writeAuxiliaryEntityFiles(dir));
    return result;
  }

  private Collection<Path> writeAuxiliaryEntityFiles(Path dir) throws IOException {
    ArrayList<Path> result = new ArrayList<>();
    for (Map.Entry<String, Collection<String>> entry : _auxiliaryEntitiesByPrimaryEntity.asMap().entrySet()) {
      String primaryEntityName = entry.getKey();
      Collection<String> auxiliaryEntityNames = entry.getValue();
      // The name from the type map becomes a relative path, e.g. a.b.Foo gives dir/a/b/Foo.aux;
      // the parent directory is not created here.
      Path file = dir.resolve(_typeNameMap.getEntityInternalTypeName(primaryEntityName).replace(".", dir.getFileSystem().getSeparator()) + ".aux");
      writeAuxiliaryEntityFile(file, auxiliaryEntityNames);
      result.add(file);
    }
    return result;
  }

  // Writes the sorted names one per line, unless the file already holds exactly them; returns whether it was written.
  private boolean writeAuxiliaryEntityFile(Path file, Collection<String> auxiliaryEntityNames) throws IOException {
    ArrayList<String> sortedNames = new ArrayList<>(auxiliaryEntityNames);
    Collections.sort(sortedNames);
    // Since each name is written with a trailing newline, readAllLines on an unchanged file yields
    // the same list, so identical content skips the write.
    if (!Files.exists(file) || !sortedNames.equals(Files.readAllLines(file, StandardCharsets.UTF_8))) {
      try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
        for (String name : sortedNames) {
          writer.write(name);
          writer.write('\n');
        }
      }
      return true;
    }
    return false;
  }

  public CGJavaClass addJavaClass(String className) {
    return _codeModel.addJavaClass(className);
  }
  
  public CGJavaInterface addJavaInterface(String interfaceName) {
    return _codeModel.addJavaInterface(interfaceName);
  }

  @Override
  public CGClassBase getClass(String name) {
    return _codeModel.getClass(name);
  }

  public CGGosuEnhancement addGosuEnhancement(String enhancementName) {
    return _codeModel.addGosuEnhancement(enhancementName);
  }

  /**
   * Call before write; adding the same pair twice lists the name twice in the file.
   */
  public void addAuxiliaryEntity(String primaryEntityName, String auxiliaryEntityName) {
    _auxiliaryEntitiesByPrimaryEntity.put(primaryEntityName, auxiliaryEntityName);
  }
}
