/*
 * Declares the AttributeUser entity, which joins an Attribute to a UserBase. The entity also
 * carries an Integer value, three text fields, three date fields and a State typekey.
 * AttributeUserStubI extends VersionableBean, and its annotation binds it to
 * "entity.AttributeUser". Every cache is built from TYPE, so TYPE must stay declared above them.
 * Each link has a Key getter, a bean getter and setter, and a merge method that takes an imported
 * bean.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.community.Attribute;
import com.elnovio.pl.domain.community.AttributeUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.typelist.tl.State;

import gw.entity.EntityName;

import java.util.Date;

@EntityName(name = "entity.AttributeUser")

public interface AttributeUserStubI extends VersionableBean {

    public static final EntityIntrinsicTypeReference<AttributeUser> TYPE = new EntityIntrinsicTypeReference<AttributeUser>("entity.AttributeUser");

    /**
     * The Attribute and User links use LinkPropertyInfoCache and State uses
     * TypekeyPropertyInfoCache. The rest are plain column caches.
     */
    public static final LinkPropertyInfoCache ATTRIBUTE_PROP = new LinkPropertyInfoCache(TYPE, "Attribute");
    /**
     * BeanVersion and ID have caches here but no accessors in this interface.
     */
    public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
    public static final ColumnPropertyInfoCache DATEFIELD1_PROP = new ColumnPropertyInfoCache(TYPE, "DateField1");
    public static final ColumnPropertyInfoCache DATEFIELD2_PROP = new ColumnPropertyInfoCache(TYPE, "DateField2");
    public static final ColumnPropertyInfoCache DATEFIELD3_PROP = new ColumnPropertyInfoCache(TYPE, "DateField3");
    public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
    public static final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
    public static final TypekeyPropertyInfoCache STATE_PROP = new TypekeyPropertyInfoCache(TYPE, "State");
    public static final ColumnPropertyInfoCache TEXTFIELD1_PROP = new ColumnPropertyInfoCache(TYPE, "TextField1");
    public static final ColumnPropertyInfoCache TEXTFIELD2_PROP = new ColumnPropertyInfoCache(TYPE, "TextField2");
    public static final ColumnPropertyInfoCache TEXTFIELD3_PROP = new ColumnPropertyInfoCache(TYPE, "TextField3");
    public static final LinkPropertyInfoCache USER_PROP = new LinkPropertyInfoCache(TYPE, "User");
    public static final ColumnPropertyInfoCache VALUE_PROP = new ColumnPropertyInfoCache(TYPE, "Value");

    /**
     * The Attribute link can be read and written either as a Key or as an Attribute.
     * AttributeUserStub implements both forms against the same ATTRIBUTE_PROP.
     */
    public Key getAttributeID();

    public void setAttributeID(Key value);

    public Attribute getAttribute();

    public void setAttribute(Attribute value);

    void mergeImportedAttribute(Attribute value);

    public Date getDateField1();

    public void setDateField1(Date value);

    public Date getDateField2();

    public void setDateField2(Date value);

    public Date getDateField3();

    public void setDateField3(Date value);

    /**
     * Only a getter is declared for LoadCommandID. AttributeUserStub adds a setter outside this
     * interface.
     */
    public Integer getLoadCommandID();

    public State getState();

    public void setState(State value);

    public String getTextField1();

    public void setTextField1(String value);

    public String getTextField2();

    public void setTextField2(String value);

    public String getTextField3();

    public void setTextField3(String value);

    /**
     * User offers a Key getter but no Key setter, unlike Attribute.
     */
    public Key getUserID();

    public UserBase getUser();

    public void setUser(UserBase value);

    /**
     * Like mergeImportedAttribute, this takes an imported bean for the link. The implementation
     * hands it to mergeForeignKeyBean rather than calling setFieldValue.
     */
    void mergeImportedUser(UserBase value);

    public Integer getValue();

    public void setValue(Integer value);
}
