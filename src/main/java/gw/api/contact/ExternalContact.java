/*
 * Pairs a Contact with the source it came from.
 */
package gw.api.contact;

import entity.Contact;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface ExternalContact {
  Contact getContact();
  ExternalContactSource getSource();
}
