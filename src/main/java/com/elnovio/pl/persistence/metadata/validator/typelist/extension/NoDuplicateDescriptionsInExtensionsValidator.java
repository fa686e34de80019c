package com.elnovio.pl.persistence.metadata.validator.typelist.extension;

import com.elnovio.pl.persistence.metadata.impl.ExternalTypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistExtensionValidator;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that there aren't multiple descriptions in a given typelist.
 */
public class NoDuplicateDescriptionsInExtensionsValidator implements PostParseTypelistExtensionValidator {

  /**
   * Holds state across calls: the first described external extension for each typelist name, keyed
   * in lower case. Duplicates are found only when one instance sees every extension of a run.
   */
  private final HashMap<String, TypelistExtensionDataImpl> _typelistNameToExtension = new HashMap<String, TypelistExtensionDataImpl>();

  /**
   * Runs the check.
   *
   * @param extensionToValidate  The extension being checked
   * @param writableMetadataService The Metadata Service (not used by this check)
   * @param writableMetadataErrorList  List of errors to which to add errors
   */
  @Override
  public void validate(@NotNull TypelistExtensionDataImpl extensionToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (extensionToValidate instanceof ExternalTypelistExtensionDataImpl) {
      if (extensionToValidate.getDescription() != null) {
        // Lower-casing treats "Foo" and "foo" as the same typelist. The typelist name must be
        // non-null here.
        String typelistName = extensionToValidate.getTypelistName().toLowerCase();
        TypelistExtensionDataImpl prevExtension = _typelistNameToExtension.get(typelistName);
        if (prevExtension == null) {
          _typelistNameToExtension.put(typelistName, extensionToValidate);
        } else {
          // The first extension stays recorded, so every later duplicate's error points back to
          // that first declaration.
          writableMetadataErrorList.add(extensionToValidate, "Entity.Metadata.Validation.MultipleDescriptionsInTypelist", extensionToValidate.getTypelistName(), prevExtension.getDeclLocation().path(), prevExtension.getDeclLocation().lineNumber());
        }
      }
    }
  }
}
