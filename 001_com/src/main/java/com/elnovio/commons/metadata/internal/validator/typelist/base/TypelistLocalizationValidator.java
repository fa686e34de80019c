/*
 * Checks each localization on every typecode of a typelist: its locale code must resolve through
 * the LocaleFactory from MetadataDependencies, and its name must not be empty.
 */
package com.elnovio.commons.metadata.internal.validator.typelist.base;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocaleFactory;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.validator.TypelistValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodelocalizationNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import org.apache.commons.lang.StringUtils;

/**
 * This class validates the localization elements in a typecode. It checks that the locale is known and that the
 * localized name is not empty.
 */
public class TypelistLocalizationValidator implements TypelistValidator {
  public void validate(TypelistNode typelist, ValidatorErrors errors) {
    // Skipped entirely in error tolerant mode.
    if (!MetadataLoader.isErrorTolerant()) {
      // The factory is fetched once per call and reused for all typecodes.
      LocaleFactory localeFactory = MetadataDependencies.getLocaleFactory();
      for (TypecodeNode typecode : typelist.getTypecodes()) {
        for (TypecodelocalizationNode localization : typecode.getLocalizations()) {
          String locale = localization.getLocale();
          // An unknown code yields null from the factory. The name check below still runs, so one
          // localization can add two errors.
          if (localeFactory.getLocaleByCode(locale) == null) {
            errors.addError(
                TypelistValidatorUtil.formatTypecode(typelist, typecode) +
                    " contains a localization referring to an unknown locale: " + locale
            );
          }
          // StringUtils.isEmpty treats both null and "" as empty, but a name made only of spaces
          // passes.
          if (StringUtils.isEmpty(localization.getName())) {
            errors.addError(TypelistValidatorUtil.formatTypecode(typelist, typecode) + " contains a localization with an empty name.");
          }
        }
      }
    }
  }
}
