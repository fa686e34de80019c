/*
 * Base class for the OfficialID entity that stores its fields through the bean proxy it extends,
 * using one property cache per field from OfficialIDStubI. Plain columns such as the type, value
 * and state go through the codegen accessors, while the Contact link and the subtype use
 * getFieldValue and setFieldValue. The Extractable and OverlapTable behaviour is handed to
 * delegate objects built on demand and bound to this bean.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.domain.archiving.impl.OverlapTableImpl;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.OfficialID;
import typekey.OfficialIDType;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.typelist.tl.State;

/**
 * Stores legal information pertaining to a Contact. For example,
 * a driver's license including the license number and state of issue.
 * <p/>
 * This class is generated. It implements all of the methods defined on the interfaces which the Gosu-class OfficialID implements.
 */
public abstract class OfficialIDStub extends AbstractEditableRetireableBeanProxy
  implements OfficialIDStubI {
  /**
   * Created on the first getExtractableDelegate call and then reused for the life of this bean.
   */
  private Extractable _extractable;
  private OverlapTable _overlapTable;

  public Extractable getExtractableDelegate() {
    if(_extractable == null) {
      _extractable = new ExtractableImpl(this);
      }
      return _extractable;
  }

  /**
   * Same lazy pattern as the extractable delegate: one OverlapTableImpl per bean, built on first
   * use.
   */
  public OverlapTable getOverlapTableDelegate() {
    if(_overlapTable == null) {
      _overlapTable = new OverlapTableImpl(this);
      }
      return _overlapTable;
  }
  @Override
  public Key getContactID() {
    return (Key) getFieldValue (CONTACT_PROP.get() );
  }

  /**
   * Reads the same Contact link as getContactID but through the overload with a true flag, and
   * casts the result to Contact instead of Key.
   */
  @Override
  public Contact getContact() {
    return (Contact) getFieldValue (CONTACT_PROP.get(), true );
  }

  @Override
  public void setContact(Contact value) {
    setFieldValue ( CONTACT_PROP.get(), value, true );
  }

  /**
   * Hands the imported contact to mergeForeignKeyBean on the Contact link rather than assigning it
   * with setContact.
   */
  @Override
  public void mergeImportedContact(com.elnovio.pl.domain.contact.Contact the_child) {
    mergeForeignKeyBean (CONTACT_PROP.get(), the_child) ;
  }

  @Override
  public Integer getLoadCommandID() {
    return (Integer) getFieldValueForCodegen (LOADCOMMANDID_PROP.get() );
  }

  /**
   * Only the getter is declared on OfficialIDStubI, so this setter is reachable only through the
   * stub type or its subclasses.
   */
  public void setLoadCommandID(Integer value) {
    setFieldValueForCodegen (LOADCOMMANDID_PROP.get() , value );
  }

  @Override
  public OfficialIDType getOfficialIDType() {
    return (OfficialIDType) getFieldValueForCodegen (OFFICIALIDTYPE_PROP.get() );
  }

  @Override
  public void setOfficialIDType(OfficialIDType value) {
    setFieldValueForCodegen (OFFICIALIDTYPE_PROP.get() , value );
  }

  @Override
  public String getOfficialIDValue() {
    return (String) getFieldValueForCodegen (OFFICIALIDVALUE_PROP.get() );
  }

  @Override
  public void setOfficialIDValue(String value) {
    setFieldValueForCodegen (OFFICIALIDVALUE_PROP.get() , value );
  }

  @Override
  public State getState() {
    return (State) getFieldValueForCodegen (STATE_PROP.get() );
  }

  @Override
  public void setState(State value) {
    setFieldValueForCodegen (STATE_PROP.get() , value );
  }
  /**
   * The subtype property is looked up per entity type, here OfficialID's, rather than taken from a
   * fixed constant.
   */
  @Override
  public SubtypeKey getSubtype() {
    return (SubtypeKey) getFieldValue( SUBTYPE_DYNPROP.get( OfficialID.TYPE.get() ) );
  }

  @Override
  public void setSubtype(SubtypeKey new_value) {
    setFieldValue( SUBTYPE_DYNPROP.get( OfficialID.TYPE.get() ), new_value );
  }

}
