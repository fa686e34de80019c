package com.elnovio.commons.entity;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.DynPropertyInfo;

import gw.lang.PublishInGosu;
import gw.lang.PublishedName;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * This public interface is implemented by all business objects which are editable and can be retired
 */
@PublishInGosu
public interface EditableRetireable extends Editable
{
    /**
     * Retired value for an entity that is in use. Any non-zero value means retired.
     */
    public static final Integer NON_RETIRED = 0;

    /**
     * Built from both "RetiredValue" and "Retired", the two names used by getRetiredValue and
     * isRetired.
     */
    public static final ColumnDynPropertyInfo RETIRED_DYNPROP = new ColumnDynPropertyInfo("RetiredValue", "Retired");

    /**
     * Order is the four Editable audit fields, then Retired, then the Versionable fields in the
     * same order as VERSIONABLE_FIELDS: BeanVersion, PublicID, ID. The array element type is
     * DynPropertyInfo because it mixes column and link descriptors.
     */
    public static final DynPropertyInfo[] EDITABLE_RETIREABLE_FIELDS = new DynPropertyInfo[]{
      CREATETIME_DYNPROP,
      UPDATETIME_DYNPROP,
      CREATEUSER_DYNPROP,
      UPDATEUSER_DYNPROP,
      RETIRED_DYNPROP,
      BEANVERSION_DYNPROP,
      PUBLICID_DYNPROP,
      ID_DYNPROP
    };

    public static final String DISPLAYFIELD_RETIRED = "Retired";
    public static final String DISPLAYFIELD_DESC_RETIRED = "Whether the entity is still in use. A value of 0 means that the entity is not retired. If the entity is retired from active use, this" +
                                                           " field has a non-zero value equal to the entity's ID. Once an entity is retired, it should not be unretired.";

    /**
     * Returns a boxed Boolean, so callers unboxing it must allow for null.
     */
    @Scriptable( ScriptabilityModifier.ALL )
    public Boolean isRetired();

    /**
     * Returns a non-zero value if the entity should not be used. The value will be the Id of this entity.
     * If not retired, the value will be 0.
     *
     * @return A non-zero value if retired, the value will be the Id associated with this entity.
     */
    @Scriptable( ScriptabilityModifier.HIDDEN )
    @PublishedName("getRetiredValue")
	public Integer getRetiredValue();
}
