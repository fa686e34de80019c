package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactAutoSyncWorkItem entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ContactAutoSyncWorkItem extends Editable {
  EntityTypeReference<ContactAutoSyncWorkItem> TYPE = new EntityIntrinsicTypeReference<ContactAutoSyncWorkItem>("entity.ContactAutoSyncWorkItem");

  void addEvent(String value);

  String getAddressBookUID();

  long getMaxContactRef();

  Long getMinContactRef();

  String getNewAddressBookUID();

  void initialize();

  void setAddressBookUID(String value);

  void setMaxContactRef(long value);

  void setMinContactRef(long value);

  void setNewAddressBookUID(String value);
}
