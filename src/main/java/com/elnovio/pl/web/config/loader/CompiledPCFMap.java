/*
 * Indexes compiled PCF files found in the pcfc/config folders of the current module's source path.
 * On first use the lazy holder runs loadAllFiles, which decodes each .pcfc file from protobuf into
 * a CompiledPCFFile and files it by full id, by base name for non-entry points, and into a set of
 * modal section names. Every query reads these shared maps through the holder; clearFiles drops
 * them so the next query loads them again from disk.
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

/**
 * Holds info on available PCFs by their fully qualified ID.
 * 
 *
 */
public class CompiledPCFMap {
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
   * An unknown id gives an empty list from the Guava multimap rather than null; several files may
   * share one base name.
   */
  public List<CompiledPCFFile> getNonEntryPointsById(String id) {
    return _compiledPCFFileMap.get()._nonEntryPointsById.get(id);
  }

  public boolean isModalSection(String id) {
    return _compiledPCFFileMap.get()._modalSections.contains(id);
  }

  /**
   * Both id listings copy the keys into a new list, so callers can keep or change the result
   * without touching the maps.
   */
  public Collection<String> getTopLevelIDs() {
    synchronized (this) {
      return new ArrayList<String>(_compiledPCFFileMap.get()._nonEntryPointsById.keySet());
    }
  }

  public Collection<String> getAllFullyQualifiedIds() {
    return new ArrayList<String>(_compiledPCFFileMap.get()._filesByFullyQualifiedId.keySet());
  }
  
  private CompiledFileMaps loadAllFiles() {
    CompiledFileMaps compiledFileMaps = new CompiledFileMaps();
    Set<String> alreadyParsed = Sets.newHashSet();
    // get the file repository
    IFileSystemGosuClassRepository fileRepository = TypeSystem.getCurrentModule().getFileRepository();
    // cycle through the source directories in the module
    for (IDirectory directory : fileRepository.getSourcePath()) {
        // find the pcfc/config directory in this module
        IDirectory pcfcDirectory = directory.dir("pcfc/config");
        // does this module have any files in this directory?
        if (pcfcDirectory.exists())
        {
            // yes, so parse all .pcfc files in it
            for (IFile file : pcfcDirectory.listFiles())
            {
                // skip files which were already parsed
                if ("pcfc".equals(file.getExtension()) && alreadyParsed.add(file.getBaseName()))
                {
                    parseFile(file, compiledFileMaps);
                }
            }
        }
    }
    return compiledFileMaps;
  }

  
  private void parseFile(IFile file, CompiledFileMaps compiledFileMaps) {
      try
      {
          try (InputStream input = file.openInputStream())
          {
              CompiledPCFProtos.Config contents = CompiledPCFProtos.Config.parseFrom(input);
              CompiledPCFFile compiledPCFFile = new CompiledPCFFile(contents);
              // A later file with the same full id replaces the earlier entry.
              compiledFileMaps._filesByFullyQualifiedId.put(compiledPCFFile.getFullId(), compiledPCFFile);
              
              // Entry points are reachable only by full id; only non-entry points are indexed by
              // base name and can count as modal sections.
              if (!compiledPCFFile.isEntryPoint()) {
            	compiledFileMaps._nonEntryPointsById.put(compiledPCFFile.getBaseName(), compiledPCFFile);
            	if (compiledPCFFile.isModalSection()) {
            		compiledFileMaps._modalSections.add(compiledPCFFile.getBaseName());
            	}
              }
          }
      }
      catch (IOException e)
      {
          // Any read or decode failure aborts the whole load as an unchecked exception.
          throw new RuntimeException(e);
      }
  }
  
  /**
   * True when at least one non-entry-point file has this base name.
   */
  public boolean isValidID(String id) {
	return _compiledPCFFileMap.get()._nonEntryPointsById.containsKey(id);
  }

  public void clearFiles() {
	  _compiledPCFFileMap.clear();
  }
  
  public boolean isClear() {
	return !_compiledPCFFileMap.isLoaded();
  }

  private class CompiledFileMaps {
	    Map<String, CompiledPCFFile> _filesByFullyQualifiedId = new HashMap<String, CompiledPCFFile>();
	    ListMultimap<String, CompiledPCFFile> _nonEntryPointsById = ArrayListMultimap.create();
	    Set<String> _modalSections = new HashSet<String>();
  }
}
