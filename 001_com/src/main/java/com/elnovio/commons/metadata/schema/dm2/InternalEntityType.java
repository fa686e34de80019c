package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.EnumWithDescription;

/**
 * Each constant carries a description, which getDescription returns, and a base delegate name.
 * Only nonkeyable has a null delegate name, and joinarray and versionable both use "Versionable".
 */
public enum InternalEntityType implements EnumWithDescription {
    /**
     * A entity that doesn't have a key.  The only use for this is lookup tables,
     * like maxkey. Items of this type are deleted from the DB when deleted.
     */
    nonkeyable("A entity that doesn't have a key.  The only use for this is lookup tables, like maxkey.  Items of this type are deleted from the DB when deleted.", null),

    /**
     * An editable entity has an id as well as a version,
     * create/update user and time. Items of this type are deleted
     * from the DB when deleted.
     */
    editable("An editable entity has an id as well as a version, create/update user and time.  Items of this type are deleted from the DB when deleted.", "Editable"),

    /**
     * A joinarray entity is a non-keyable table which can only be edited
     * as part of a container that has an array reference to this table.
     * Items of this type are deleted from the DB when deleted.
     */
    joinarray("A joinarray entity is a non-keyable table which can only be edited as part of a container that has an array reference to this table.  Items of this type are deleted from the DB when deleted.", "Versionable"),

    /**
     * A keyable entity has an id but isn't editable. Items of this type
     * are deleted from the DB when deleted.
     */
    keyable("A keyable entity has an id but isn't editable.  Items of this type are deleted from the DB when deleted.", "KeyableBean"),

    /**
     * An versionable entity has an id as well as a version. Items of this type
     * are deleted from the DB when deleted.
     */
    versionable("An versionable entity has an id as well as a version.  Items of this type are deleted from the DB when deleted.", "Versionable"),

    /**
     * A retireable entity has an id as well as a version,
     * create/update user and time, and a retired column.
     * Objects of this type are not deleted from the DB, rather they are
     * marked retired.
     */
    retireable("A retireable entity has an id as well as a version, create/update user and time, and a retired column.  Objects of this type are not deleted from the DB, rather they are marked retired.", "Retireable"),

    /**
     * An effDated entity has effective date fields and is
     * autosplit when edited (in some modes)
     */
    effdated("An effDated entity has effective date fields and is autosplit when edited (in some modes)", "EffDated"),

    /**
     * An effDateBranch entity defines the entity type of the root of a tree that contains
     * effdated entities
     */
    effdatedbranch("An effDateBranch entity defines the entity type of the root of a tree that contains effdated entities", "EffDatedBranch"),

    /**
     * An effDateContainer entity defines the entity type that has branch children
     */
    effdatedcontainer("An effDateContainer entity defines the entity type that has branch children", "EffDatedContainer");
    ;

    private String _description;
    /**
     * Null for nonkeyable, so callers must handle a missing delegate name.
     */
    private final String _baseDelegateName;

    InternalEntityType( String description, String baseDelegateName )
    {
        _description = description;
        _baseDelegateName = baseDelegateName;
    }

    @Override
    public String getDescription()
    {
        return _description;
    }

    /**
     * This can return null. Because joinarray and versionable share "Versionable", the name does
     * not identify a single constant.
     */
    public String getBaseDelegateName()
    {
        return _baseDelegateName;
    }

    public static String getClassDescription()
    {
        // This is the same fixed text for the whole enum and is independent of any constant's
        // description.
        return "=======================================================================";
    }
}
