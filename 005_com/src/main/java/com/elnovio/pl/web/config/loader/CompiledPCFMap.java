/*
 * Indexes every compiled .pcfc file under pcfc/config in the current module's source path,
 * building the index once, on first access, through a lazy holder. Each file is parsed into a
 * CompiledPCFFile and filed three ways: by full id, by base name for non-entry-points, and by base
 * name in a set of modal sections. All public lookups read the same built maps, and clearFiles
 * drops them so the next lookup loads them again.
 */
package com.elnovio.pl.web.config.loader;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Sets;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IFileSystemGosuClassRepository;
import gw.util.concurrent.LocklessLazyVar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompiledPCFMap {
  /**
   * The loader runs only when a lookup first asks for the maps; later lookups reuse the result
   * until clearFiles is called.
   */
  private LocklessLazyVar<CompiledFileMaps> _compiledPCFFileMap = new LocklessLazyVar<CompiledFileMaps>() {
    @Override
    protected CompiledFileMaps init() {
      return loadAllFiles();
    }
  };

  public CompiledPCFFile getFileByFullyQualifiedID(String fullyQualifiedId) {

    return _compiledPCFFileMap.get()._filesByFullyQualifiedId.get(fullyQualifiedId);
  }

  /**
   * Returns an empty list, never null, for an unknown id, because a Guava multimap get never
   * returns null; one base name can hold several files, such as sections with different modes.
   */
  public List<CompiledPCFFile> getNonEntryPointsById(String id) {
    return _compiledPCFFileMap.get()._nonEntryPointsById.get(id);
  }

  public boolean isModalSection(String id) {
    return _compiledPCFFileMap.get()._modalSections.contains(id);
  }

  public Collection<String> getTopLevelIDs() {
    // Copies the key set, so the caller gets a snapshot that is detached from the live map.
    synchronized (this) {
      return new ArrayList<>(_compiledPCFFileMap.get()._nonEntryPointsById.keySet());
    }
  }

  public Collection<String> getAllFullyQualifiedIds() {
    return new ArrayList<>(_compiledPCFFileMap.get()._filesByFullyQualifiedId.keySet());
  }

  private CompiledFileMaps loadAllFiles() {
    CompiledFileMaps compiledFileMaps = new CompiledFileMaps();
    Set<String> alreadyParsed = Sets.newHashSet();
    IFileSystemGosuClassRepository fileRepository = TypeSystem.getCurrentModule().getFileRepository();
    for (IDirectory directory : fileRepository.getSourcePath()) {
      IDirectory pcfcDirectory = directory.dir("pcfc/config");
      if (pcfcDirectory.exists()) {
        for (IFile file : pcfcDirectory.listFiles()) {
          // alreadyParsed is keyed by base name, so when two source directories hold a file with
          // the same base name, only the one in the earlier directory is parsed.
          if ("pcfc".equals(file.getExtension()) && alreadyParsed.add(file.getBaseName())) {
            parseFile(file, compiledFileMaps);
          }
        }
      }
    }
    return compiledFileMaps;
  }

  private void parseFile(IFile file, CompiledFileMaps compiledFileMaps) {
    try {
      try (InputStream input = file.openInputStream()) {
        CompiledPCFProtos.Config contents = CompiledPCFProtos.Config.parseFrom(input);

        CompiledPCFFile compiledPCFFile = new CompiledPCFFile(contents);
        // A later file with the same full id replaces the earlier entry, e.g. base name "Foo_edit"
        // with no mode and base name "Foo" with mode "edit" both give "Foo_edit".
        compiledFileMaps._filesByFullyQualifiedId.put(compiledPCFFile.getFullId(), compiledPCFFile);
        if (!compiledPCFFile.isEntryPoint()) {
          compiledFileMaps._nonEntryPointsById.put(compiledPCFFile.getBaseName(), compiledPCFFile);
          if (compiledPCFFile.isModalSection()) {
            compiledFileMaps._modalSections.add(compiledPCFFile.getBaseName());
          }
        }
      }
    } catch (IOException e) {
      // Any read or parse failure aborts the whole load as an unchecked exception.
      throw new RuntimeException(e);
    }
  }

  public boolean isValidID(String id) {
    return _compiledPCFFileMap.get()._nonEntryPointsById.containsKey(id);
  }

  public void clearFiles() {
    _compiledPCFFileMap.clear();
  }

  private class CompiledFileMaps {
    Map<String, CompiledPCFFile> _filesByFullyQualifiedId = new HashMap<>();
    ListMultimap<String, CompiledPCFFile> _nonEntryPointsById = ArrayListMultimap.create();
    Set<String> _modalSections = new HashSet<>();
  }
}
