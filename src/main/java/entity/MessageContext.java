package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The MessageContext entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface MessageContext extends Editable, com.elnovio.pl.domain.messaging.MessageContextPublicMethods {
  EntityTypeReference<MessageContext> TYPE = new EntityIntrinsicTypeReference<MessageContext>("entity.MessageContext");
}
