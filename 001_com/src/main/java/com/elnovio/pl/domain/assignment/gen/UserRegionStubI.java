/*
 * Declares the UserRegion bean's contract and the per-property descriptors its stub class looks
 * fields up by. All of them are built from one entity type reference, so the stub's accessors and
 * these constants must name the same properties.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.assignment.UserRegion;
import com.elnovio.pl.domain.community.UserBase;

import gw.entity.EntityName;

@EntityName(name="entity.UserRegion")  //codegenned
public interface UserRegionStubI extends com.elnovio.pl.system.entity.VersionableBean
{
    /**
     * Every descriptor below is built from this TYPE, so changing the entity string changes the
     * lookup for all of them at once.
     */
    EntityIntrinsicTypeReference<UserRegion> TYPE = new EntityIntrinsicTypeReference<UserRegion>("entity.UserRegion");  // codegenned
    ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE,"BeanVersion");  // codegenned
    ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE,"ID");  // codegenned
    ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE,"LoadCommandID");  // codegenned
    /**
     * Region and User are link descriptors, the ones the stub reads both as a Key and as an
     * entity; the others are plain column descriptors.
     */
    LinkPropertyInfoCache REGION_PROP = new LinkPropertyInfoCache(TYPE,"Region");  // codegenned
    LinkPropertyInfoCache USER_PROP = new LinkPropertyInfoCache(TYPE,"User");  // codegenned


// Property: LoadCommandID - getter //

    Integer getLoadCommandID();


// Link: Region - getter ////////////////////////////////

    Key getRegionID();

    void setRegionID(Key foreignKey);

    Region getRegion();

    void setRegion( Region value );

    void mergeImportedRegion( Region foreignEntity );

// Link: User - getter ////////////////////////////////

    Key getUserID();

    UserBase getUser();

    void setUser( UserBase value );

    void mergeImportedUser( UserBase foreignEntity );

}
