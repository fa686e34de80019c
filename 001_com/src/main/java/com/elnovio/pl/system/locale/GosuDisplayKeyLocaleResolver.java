package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.dependency.PLDependencies;

public class GosuDisplayKeyLocaleResolver {

	/**
	 * @return The code of the default application locale, or en_US if there is none.
	 */
	public String getCurrentLocaleCode() {
		// Falls back to en_US when locales are not started yet or no default locale exists.
		Locales locales = PLDependencies.getLocales();
		GWLocale applicationLocale = locales == null ? null : locales.getDefaultApplicationLocale();
		return applicationLocale == null ? "en_US" : applicationLocale.getCode();
	}
}
