/*
 * Declares the typed contract for the "entity.Region" entity and combines EditableRetireableBean,
 * IDecentralizedAdminEntity and Validatable. A region is therefore editable and retireable,
 * carries an organization, and can be validated. Its property caches cover the create and update
 * time and user, the bean version, ID, name, load command ID and the RegionZones array, all bound
 * to TYPE by name.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.admin.IDecentralizedAdminEntity;
import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.assignment.RegionZone;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.entity.Validatable;

import gw.entity.EntityName;

@EntityName(name="entity.Region")
public interface RegionStubI
  extends EditableRetireableBean, IDecentralizedAdminEntity, Validatable
{
  public static final EntityIntrinsicTypeReference<Region> TYPE = new EntityIntrinsicTypeReference("entity.Region");
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
  public static final ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");
  /**
   * Array cache that RegionStub uses to read, add and remove zones.
   */
  public static final ArrayPropertyInfoCache REGIONZONES_PROP = new ArrayPropertyInfoCache(TYPE, "RegionZones");
  public static final ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "UpdateUser");
  
  /**
   * No setter is declared in this interface, although RegionStub also defines setLoadCommandID.
   */
  public abstract Integer getLoadCommandID();
  
  public abstract String getName();
  
  public abstract void setName(String name);
  
  public abstract RegionZone[] getRegionZones();
  
  public abstract void addToRegionZones(RegionZone element);
  
  /**
   * Two removal overloads: one takes a key, which RegionStub resolves through the bundle, and one
   * takes the bean.
   */
  public abstract void removeFromRegionZones(Key elementID);
  
  public abstract void removeFromRegionZones(RegionZone element);
}
