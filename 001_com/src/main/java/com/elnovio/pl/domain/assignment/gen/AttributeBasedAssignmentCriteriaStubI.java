package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteria;
import com.elnovio.pl.domain.assignment.AttributeCriteriaElement;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

/**
 * This entity name and the string given to TYPE below are the same; change them together.
 */
@EntityName(name = "entity.AttributeBasedAssignmentCriteria")
public interface AttributeBasedAssignmentCriteriaStubI extends VersionableBean {

  // The entity's type
  public static final EntityIntrinsicTypeReference<AttributeBasedAssignmentCriteria> TYPE = new EntityIntrinsicTypeReference<AttributeBasedAssignmentCriteria>("entity.AttributeBasedAssignmentCriteria");


  // Property Information Instances (prevent allocations by pre-allocating what is needed.
  public static final ArrayPropertyInfoCache ATTRIBUTECRITERIA_PROP = new ArrayPropertyInfoCache(TYPE, "AttributeCriteria");
  /**
   * Like the array cache above, these caches take TYPE in their initializers. Interface constants
   * initialize in textual order, so TYPE has to stay declared before them.
   */
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * Group is a link, so it uses LinkPropertyInfoCache. The stub's key accessors and bean accessors
   * both go through this one cache.
   */
  public static final LinkPropertyInfoCache GROUP_PROP = new LinkPropertyInfoCache(TYPE, "Group");
  /**
   * Each name string is resolved against the entity named by TYPE, so it must be spelled exactly
   * as that property is.
   */
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  
  // Accessors

  /**
   * <p>GroupID property getter.</p>
   *
   * @return the GroupID property value (possibly null)
  **/
  public Key getGroupID() ;

  /**
   * <p>GroupID property setter.</p>
   *
   * @param value the new GroupID property value
  **/
  public void setGroupID(Key value) ;

  /**
   * <p>Group property getter.</p>
   *
   * @return the Group property value (possibly null)
  **/
  public GroupBase getGroup() ;

  /**
   * <p>Group property setter.</p>
   *
   * @param value the new Group property value
  **/
  public void setGroup(GroupBase value) ;

  /**
   * <p>Merges the given instances as an imported Group</p>
   *
   * @param elem the bean to merge
  **/
  public void mergeImportedGroup(GroupBase elem) ;

  // Array Accessors

  /**
   * <p>AttributeCriteria property getter.</p>
   *
   * @return the AttributeCriteria property value (possibly null)
  **/
    public AttributeCriteriaElement[] getAttributeCriteria();

  /**
   * <p>Adds the given element of the AttributeCriteria array property to this entity.</p>
   *
   * @param arrayElement the new element to add to the array.
  **/
  public void addToAttributeCriteria(AttributeCriteriaElement arrayElement);

  /**
   * <p>Removes the given element of the AttributeCriteria array property from this entity.</p>
   *
   * @param elementID id of the element to remove.
  **/
    public void removeFromAttributeCriteria(Key elementID);
  
  /**
  * <p>Removes the given element of the AttributeCriteria array property from this entity.</p>
  *
  * @param element the element to remove.
 **/
 public void removeFromAttributeCriteria(AttributeCriteriaElement element);

}
