/*
 * Concrete TempToPermEntry class that adds nothing beyond its generated stub's behaviour.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.TempToPermEntry;
import com.elnovio.pl.domain.contact.gen.TempToPermEntryStub;

public class TempToPermEntryImpl extends TempToPermEntryStub implements TempToPermEntry {
		
}
