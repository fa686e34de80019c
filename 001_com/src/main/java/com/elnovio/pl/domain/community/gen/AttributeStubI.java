/*
 * Declares the Attribute entity's type reference, one property-info cache for each named property,
 * and accessors for the active flag, description, name and UserAttributeType type. AttributeStubI
 * extends EditableRetireableBean, and its annotation binds it to "entity.Attribute". Every cache
 * is built from TYPE, so TYPE must stay declared above them.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.community.Attribute;
import com.elnovio.pl.domain.community.tl.UserAttributeType;
import com.elnovio.pl.system.entity.EditableRetireableBean;

import gw.entity.EntityName;

@EntityName(name = "entity.Attribute")
public interface AttributeStubI extends EditableRetireableBean {

    public static final EntityIntrinsicTypeReference<Attribute> TYPE = new EntityIntrinsicTypeReference<Attribute>("entity.Attribute");

    /**
     * Column caches hold plain values and link caches (CreateUser, UpdateUser) hold references to
     * other entities. Type uses the typekey cache. Some of these properties, such as BeanVersion,
     * CreateTime and ID, have a cache but no accessor in this interface.
     */
    public static final ColumnPropertyInfoCache ACTIVE_PROP = new ColumnPropertyInfoCache(TYPE, "Active");
    public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
    public static final ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreateTime");
    public static final LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "CreateUser");
    public static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description");
    public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
    public static final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
    public static final ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");
    public static final TypekeyPropertyInfoCache TYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "Type");
    public static final ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "UpdateTime");
    public static final LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "UpdateUser");

    Boolean isActive();

    void setActive(Boolean value);

    String getDescription();

    void setDescription(String value);

    /**
     * Only a getter is declared for LoadCommandID, so code holding this interface type cannot set
     * it.
     */
    Integer getLoadCommandID();

    String getName();

    void setName(String value);

    UserAttributeType getType();

    void setType(UserAttributeType value);
}
