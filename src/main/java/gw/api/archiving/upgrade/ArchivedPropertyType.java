package gw.api.archiving.upgrade;

import gw.lang.PublishInGosu;

/**
 * The kind of value a property of an archived entity holds.
 */
@PublishInGosu
public enum ArchivedPropertyType {
  /** A plain value, kept as text. */
  REGULAR,
  /** A typekey, kept as the id of the archived typekey it names. */
  TYPEKEY,
  /** A link to another entity, kept as the id of the archived entity it points to. */
  REFERENCE
}
