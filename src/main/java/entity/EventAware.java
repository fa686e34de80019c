package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The EventAware entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface EventAware extends KeyableBean, com.elnovio.pl.domain.messaging.EventAwarePublicMethods {
  EntityTypeReference<EventAware> TYPE = new EntityIntrinsicTypeReference<EventAware>("entity.EventAware");
}
