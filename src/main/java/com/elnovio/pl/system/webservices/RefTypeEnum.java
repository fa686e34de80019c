package com.elnovio.pl.system.webservices;

import gw.lang.PublishInGosu;

/**
 * How a keyable entity in a SOAP message is given, written as the entity's "refType" element and
 * published in the schema as an enumeration.
 */
@PublishInGosu
public enum RefTypeEnum {
  /** The entity is written out in full in the message, not referred to. */
  NotByRef
}
