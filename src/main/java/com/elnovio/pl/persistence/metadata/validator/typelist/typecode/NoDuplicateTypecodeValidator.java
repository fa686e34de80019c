/*
 * Detects typecodes whose code, ignoring case, was already declared under the same namespace key,
 * and reports each repeat against the first declaration's location. State builds up across calls,
 * so one instance must see every typecode of a run for duplicates to be found.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist.typecode;

import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypecodeValidator;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Used to validate that no duplicate typecodes can exist within a namespace.
 */
public final class NoDuplicateTypecodeValidator extends PostParseTypecodeValidator
{
  /**
   * Namespace key to lowercased code to the first typecode declared with it; never cleared, so it
   * grows for the instance's life.
   */
  private final HashMap<String, Map<String, TypecodeData>> _namespaceToTypecodesMap = new HashMap<>();

  @Override
  public void validate
  (
    @NotNull String namespaceKey,
    @NotNull TypecodeData typecodeToValidate,
    @NotNull WritableMetadataService writableMetadataService,
    @NotNull WritableMetadataErrorList writableMetadataErrorList
  )
  {
    // Typecodes without a code are neither recorded nor checked.
    if( typecodeToValidate.getCode() == null )
    {
      return;
    }

    Map<String, TypecodeData> codeToTypecodeMap = _namespaceToTypecodesMap.computeIfAbsent( namespaceKey, k -> new HashMap<>() );
    // Lowercasing makes "Open" and "OPEN" collide under the key "open".
    final String code = typecodeToValidate.getCode().toLowerCase();

    final TypecodeData prevTypecode = codeToTypecodeMap.get( code );
    if( prevTypecode == null )
    {
      codeToTypecodeMap.put( code, typecodeToValidate );
    }
    else
    {
      // This typecode declaration is a duplicate.
      // Report an error that references the previous declaration's location.
      writableMetadataErrorList.add( typecodeToValidate, "Entity.Metadata.Validation.TypecodeDuplicated", code, prevTypecode.getDeclLocation().path(), prevTypecode.getDeclLocation().lineNumber() );
    }
  }
}
