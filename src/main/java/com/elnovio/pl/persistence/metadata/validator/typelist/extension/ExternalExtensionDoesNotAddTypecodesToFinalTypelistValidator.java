package com.elnovio.pl.persistence.metadata.validator.typelist.extension;

import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.impl.ExternalTypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.InternalTypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistExtensionValidator;

import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Verifies that an {@link ExternalTypelistExtensionDataImpl} does not add new typecodes to a
 * final {@link TypelistData}. Typecodes whose codes (ignoring case) are already defined by the
 * typelist itself or by any {@link InternalTypelistExtensionDataImpl} registered for it are
 * allowed.
 *
 * <p>Internal extensions themselves are not checked here.
 */
public final class ExternalExtensionDoesNotAddTypecodesToFinalTypelistValidator implements PostParseTypelistExtensionValidator {
  @Override
  public void validate(
      @NotNull TypelistExtensionDataImpl extensionToValidate,
      @NotNull WritableMetadataService writableMetadataService,
      @NotNull WritableMetadataErrorList writableMetadataErrorList) {

    String extendedTypelistName = extensionToValidate.getTypelistName();
    TypelistData extendedTypelist = writableMetadataService.getTypelist(extendedTypelistName);

    // Only external extensions of a known, final typelist are checked. Internal extensions,
    // non-final typelists and unknown typelists return without errors.
    if (extendedTypelist == null ||
        !extendedTypelist.isFinal() ||
        !(extensionToValidate instanceof ExternalTypelistExtensionDataImpl)) {
      return;
    }

    // Other external extensions are left out, so a code added only by another external extension
    // does not count as existing. The case-insensitive set makes "Open" in the typelist cover
    // "OPEN" in the extension. Each missing code gets its own error, so a new code repeated in the
    // extension is reported once per occurrence.
    Set<String> existingTypecodeCodes =
        Stream.concat(
            // Let's first gather typecode codes from the final original typelist itself
            extendedTypelist.getTypecodes().stream(),
            // And now from all the internal typelist extension(s) registered for the
            // final typelist; external extensions are skipped.
            writableMetadataService
                .getTypelistExtensions(extendedTypelistName)
                .stream()
                .filter(InternalTypelistExtensionDataImpl.class::isInstance)
                .flatMap(internalTypelistExtension -> internalTypelistExtension.getTypecodes().stream()))
            .map(TypecodeData::getCode)
            .collect(
                Collectors.toCollection(
                    // Codes are compared ignoring their case.
                    () -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER)));

    // Report every typecode of this extension whose code is not already defined.
    extensionToValidate
        .getTypecodes()
        .stream()
        .map(TypecodeData::getCode)
        .filter(extensionTypecodeCode -> !existingTypecodeCodes.contains(extensionTypecodeCode))
        .forEach(
            extensionTypecodeCode -> writableMetadataErrorList.add(
                extensionToValidate,
                "Entity.Metadata.Validation.TypelistExtensionAddsToFinalTypelist",
                extendedTypelistName,
                extensionTypecodeCode));
  }
}
