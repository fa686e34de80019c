/*
 * Mutable holder pairing a database collation name with the strength used for linguistic search;
 * getLinguisticSearchCollation fills it, falling back to the COLLATION_NOT_CONFIGURED name.
 */
package com.elnovio.pl.system.database.i18n;

import com.elnovio.commons.metadata.schema.i18n.CollationStrength;

/**
 * Class contains database collation name and strength for linguistic search
 */
public class LinguisticSearchCollation {
     /**
      * Package-private and uninitialized, so both fields are null until their setters run.
      */
     String _linguisticSearchCollationName;
     CollationStrength _linguisticSearchCollationStrength;

	public String getLinguisticSearchCollationName() {
		return _linguisticSearchCollationName;
	}

	public void setLinguisticSearchCollationName(
			String _linguisticSearchCollationName) {
		this._linguisticSearchCollationName = _linguisticSearchCollationName;
	}

	public CollationStrength getLinguisticSearchCollationStrength() {
		return _linguisticSearchCollationStrength;
	}

	public void setLinguisticSearchCollationStrength(
            CollationStrength _linguisticSearchCollationStrength) {
		this._linguisticSearchCollationStrength = _linguisticSearchCollationStrength;
	}

}
