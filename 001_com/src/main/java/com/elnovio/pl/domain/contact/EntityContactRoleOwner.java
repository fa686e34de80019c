/*
 * Marks an editable bean that can assign a Contact to a given ContactRole.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.tl.ContactRole;
import com.elnovio.pl.system.entity.EditableBean;

public interface EntityContactRoleOwner extends EditableBean {
    void setContactByRole(ContactRole contactRole, Contact contact);
}
