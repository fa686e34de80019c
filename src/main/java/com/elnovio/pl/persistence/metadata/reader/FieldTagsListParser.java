/*
 * Reads field tag text, one tag per line, into a set supplied by the caller and then passes that
 * set to the metadata service. Lines are trimmed and blank ones skipped. A tag already in the set,
 * whether from an earlier line or from the set given to the constructor, is reported to the error
 * list with its file and line. getFieldTagNames returns that same set object.
 */
package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class FieldTagsListParser {

  private static class TagsMetadataObject extends WritableMetadataObject {

    /**
     * Wraps a duplicate tag so the error list receives a metadata object whose toString is the tag
     * text.
     */
    TagsMetadataObject(@NotNull String badTag) {
      _badTag = badTag;
    }

    @Override
    @NotNull
    public String toString() {
      return _badTag;
    }

    private final String _badTag;
  }
  
  public FieldTagsListParser(@NotNull WritableMetadataService metadataService,
                             @NotNull WritableMetadataErrorList errorList,
                             @NotNull Set<String> tags) {
    _metadataService = metadataService;
    _tags = tags;
    _errorList = errorList;
  }

  public void parse(@NotNull String fileName, @NotNull String stringToParse) {
    final StringReader stringReader = new StringReader(stringToParse);
    final BufferedReader reader = new BufferedReader(stringReader);
    String line;
    int lineCntr = 0;
    try {
      while ((line = reader.readLine()) != null) {
        lineCntr++;
        line = line.trim();
        if (line.length() == 0)
          continue;

        if (! _tags.add(line)) {
          // duplicate tag, signal an error
          final TagsMetadataObject metadataObject = new TagsMetadataObject(line);
          metadataObject.setDeclLocation(new DeclLocation(fileName, lineCntr, 0));
          _errorList.add(metadataObject, "Entity.Metadata.Validation.DuplicateTag", line);
        }
      }
    }
    catch (IOException ex) {
      // reading from a string should not fail; ignore it
    }
     _metadataService.setFieldTags(_tags);
  }

  @NotNull
  public Set<String> getFieldTagNames() {
    return _tags;
  }

  @NotNull
  private final WritableMetadataService _metadataService;
  @NotNull
  private final WritableMetadataErrorList _errorList;
  @NotNull
  private final Set<String> _tags;
}
