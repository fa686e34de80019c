/*
 * Company entity contract: a Contact that is also a SubtypeBean, with the TYPE reference that
 * CompanyStub resolves its subtype property against.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.contact.Company;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.entity.SubtypeBean;

import gw.entity.EntityName;

@EntityName(name = "entity.Company")
public interface CompanyStubI extends Contact, SubtypeBean {

  EntityIntrinsicTypeReference<Company> TYPE = new EntityIntrinsicTypeReference<Company>("entity.Company");

}
