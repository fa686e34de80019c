package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import gw.util.CaseInsensitiveSet;

import java.util.HashSet;
import java.util.Set;

/**
 * This class verifies that no duplicate folders with different case exist.  For example,
 * creating the folder MyFolder on a case-insensitive file system will cause a later attempt to create
 * a folder named myfolder to fail, even though that would be interpreted as a different path on a case-sensitive
 * file system.  This class identifies these issues early by validating against an assumed case-insensitive file
 * system.
 *
 *
 */
class DuplicateDirDifferentCaseOutputPathVerifier {
  /**
   * A parent directory recorded here in any case blocks other spellings of it; the exact-case set
   * below lets the same spelling repeat.
   */
  private final CaseInsensitiveSet<String> _existingSubdirsCI = new CaseInsensitiveSet<>();
  private final Set<String> _existingSubdirs = new HashSet<>();

  /**
   * Verify that the given output path conflicts with an existing file only if the case is identical
   */
  void verify(String outputPath) {
    // Only the immediate parent is checked; a path without '/' sits at the root and is not
    // recorded.
    int lastFolderIndex = outputPath.lastIndexOf('/');
    if(lastFolderIndex != -1) {
      String parentDir = outputPath.substring(0, lastFolderIndex);
      if(_existingSubdirsCI.contains(parentDir)) {
        if(!_existingSubdirs.contains(parentDir)) {
          // For example "Mod/a.html" after "mod/b.html" fails here.
          throw new IllegalStateException("Found duplicate sub directories with different cases: " + parentDir);
        }
      } else {
        // Record our entry into the case-sensitive and case-insensitive sets.
        _existingSubdirs.add(parentDir);
        _existingSubdirsCI.add(parentDir);
      }
    }
  }
}
