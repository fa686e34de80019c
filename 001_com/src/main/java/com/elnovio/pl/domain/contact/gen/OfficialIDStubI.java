package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.OfficialID;
import typekey.OfficialIDType;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.typelist.tl.State;

import gw.entity.EntityName;

/**
 * Stores legal information pertaining to a Contact. For example,
 * a driver's license including the license number and state of issue.
 * <p/>
 * This class is generated. It is like a stub for all delegates/interfaces which are implemented in the Gosu-class OfficialID.
 */
@EntityName(name = "entity.OfficialID")
public interface OfficialIDStubI
    extends EditableRetireableBean, Extractable, OverlapTable, SubtypeBean {

  /**
   * Java initializes interface constants in textual order. Every cache below takes TYPE as an
   * argument, so TYPE must be declared first or they would receive null.
   */
  public static final EntityIntrinsicTypeReference<OfficialID> TYPE = new EntityIntrinsicTypeReference<OfficialID>( "entity.OfficialID" );
  /**
   * Admin, ArchivePartition, BeanVersion, CreateTime, ID and UpdateTime have caches but no
   * accessors in this interface. The caches still let callers address those properties by metadata
   * name.
   */
  public static final ColumnPropertyInfoCache ADMIN_PROP = new ColumnPropertyInfoCache(TYPE, "Admin");
  public static final ColumnPropertyInfoCache ARCHIVEPARTITION_PROP = new ColumnPropertyInfoCache(TYPE, "ArchivePartition");
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * Contact, CreateUser and UpdateUser are links to other entities and use LinkPropertyInfoCache.
   * getContactID reads this link as a Key.
   */
  public static final LinkPropertyInfoCache CONTACT_PROP = new LinkPropertyInfoCache(TYPE, "Contact");
  public static final ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * Only a getter is declared for LoadCommandID. The setter exists on OfficialIDStub but cannot be
   * reached through this interface.
   */
  public static final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
  /**
   * OfficialIDType and State hold typelist values, so they use TypekeyPropertyInfoCache instead of
   * a column cache.
   */
  public static final TypekeyPropertyInfoCache OFFICIALIDTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "OfficialIDType");
  public static final ColumnPropertyInfoCache OFFICIALIDVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "OfficialIDValue");
  public static final TypekeyPropertyInfoCache STATE_PROP = new TypekeyPropertyInfoCache(TYPE, "State");
  public static final ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "UpdateUser");

  /**
   * @return the reference to the contact the official ID belongs to.
   */
  public Key getContactID();

  /**
   * @return the reference to the contact the official ID belongs to.
   */
  public Contact getContact();

  /**
   * @param value the reference to the contact the official ID belongs to.
   */
  public void setContact(Contact value);

  /**
   * Merges an imported contact into the Contact link.
   *
   * @param p0 the imported contact
   */
  public void mergeImportedContact(com.elnovio.pl.domain.contact.Contact p0);

  /**
   * @return an ID denoting the last bulk load that updated of the personal data.
   */
  public Integer getLoadCommandID();

  /**
   * @return the Official ID Type (license, ID, etc.).
   */
  public OfficialIDType getOfficialIDType();

  /**
   * @param value the Official ID Type (license, ID, etc.).
   */
  public void setOfficialIDType(OfficialIDType value);

  /**
   * @return the Id value.
   */
  public String getOfficialIDValue();

  /**
   * @param value the Id value.
   */
  public void setOfficialIDValue(String value);

  /**
   * @return the state or province the official ID belongs to.
   */
  public State getState();

  /**
   * @param value the state or province the official ID belongs to.
   */
  public void setState(State value);
}
