/*
 * Concrete TmpContactAddressLink class that adds nothing beyond what its generated stub already
 * provides.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.TmpContactAddressLink;
import com.elnovio.pl.domain.contact.gen.TmpContactAddressLinkStub;

public class TmpContactAddressLinkImpl extends TmpContactAddressLinkStub implements TmpContactAddressLink {
		
}
