/*
 * Says which end of a ContactContact is the related contact and which is the primary, so sync code
 * can treat source and target arrays alike.
 */
package com.elnovio.pl.domain.contact.impl;

import entity.Contact;

import gw.entity.ILinkPropertyInfo;

@SuppressWarnings( value = "undocumented" )
interface RelatedContactArray {
  public ILinkPropertyInfo getRelatedContactProperty();

  public ILinkPropertyInfo getPrimaryContactProperty();

  public String getSourceLinkId(Contact primary, Contact related);

  public String getTargetLinkId(Contact primary, Contact related);
}
