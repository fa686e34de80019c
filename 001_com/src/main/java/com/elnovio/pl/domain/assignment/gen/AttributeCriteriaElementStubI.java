package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteria;
import com.elnovio.pl.domain.assignment.AttributeCriteriaElement;
import com.elnovio.pl.domain.community.Attribute;
import com.elnovio.pl.domain.community.tl.UserAttributeType;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.typelist.tl.State;

import gw.entity.EntityName;

@EntityName(name = "entity.AttributeCriteriaElement")
public interface AttributeCriteriaElementStubI extends VersionableBean {

  // The entity's type
  public static final EntityIntrinsicTypeReference<AttributeCriteriaElement> TYPE = new EntityIntrinsicTypeReference<AttributeCriteriaElement>("entity.AttributeCriteriaElement");


  // Property Information Instances (prevent allocations by pre-allocating what is needed.
  public static final LinkPropertyInfoCache ATTRIBUTEBASEDASSIGNMENTCRITERIA_PROP = new LinkPropertyInfoCache(TYPE, "AttributeBasedAssignmentCriteria");
  /**
   * These caches take TYPE in their initializers. Interface constants initialize in textual order,
   * so TYPE must stay declared above them.
   */
  public static final ColumnPropertyInfoCache ATTRIBUTEFIELD_PROP = new ColumnPropertyInfoCache(TYPE, "AttributeField");
  /**
   * Links to other entities use LinkPropertyInfoCache. Attribute and
   * AttributeBasedAssignmentCriteria are the two links of this entity, each with key and bean
   * accessors in the stub.
   */
  public static final LinkPropertyInfoCache ATTRIBUTE_PROP = new LinkPropertyInfoCache(TYPE, "Attribute");
  /**
   * AttributeType and State hold typelist values, hence TypekeyPropertyInfoCache rather than
   * ColumnPropertyInfoCache. The stub casts them to UserAttributeType and State.
   */
  public static final TypekeyPropertyInfoCache ATTRIBUTETYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "AttributeType");
  public static final ColumnPropertyInfoCache ATTRIBUTEVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "AttributeValue");
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * Each name string binds its cache to the entity property of that name, so it must match the
   * property name exactly.
   */
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * Operator uses a plain column cache, unlike the typekeys, so any String can be stored.
   */
  public static final ColumnPropertyInfoCache OPERATOR_PROP = new ColumnPropertyInfoCache(TYPE, "Operator");
  public static final TypekeyPropertyInfoCache STATE_PROP = new TypekeyPropertyInfoCache(TYPE, "State");
  public static final ColumnPropertyInfoCache USERFIELD_PROP = new ColumnPropertyInfoCache(TYPE, "UserField");
  /**
   * The stub reads and writes Value as Integer, so null is a possible value for callers to handle.
   */
  public static final ColumnPropertyInfoCache VALUE_PROP = new ColumnPropertyInfoCache(TYPE, "Value");
  
  // Accessors

  /**
   * <p>AttributeBasedAssignmentCriteriaID property getter.</p>
   *
   * @return the AttributeBasedAssignmentCriteriaID property value (possibly null)
  **/
  public Key getAttributeBasedAssignmentCriteriaID() ;

  /**
   * <p>AttributeBasedAssignmentCriteria property getter.</p>
   *
   * @return the AttributeBasedAssignmentCriteria property value (possibly null)
  **/
  public AttributeBasedAssignmentCriteria getAttributeBasedAssignmentCriteria() ;

  /**
   * <p>AttributeBasedAssignmentCriteria property setter.</p>
   *
   * @param value the new AttributeBasedAssignmentCriteria property value
  **/
  public void setAttributeBasedAssignmentCriteria(AttributeBasedAssignmentCriteria value) ;

  /**
   * <p>Merges the given instances as an imported AttributeBasedAssignmentCriteria</p>
   *
   * @param elem the bean to merge
  **/
  public void mergeImportedAttributeBasedAssignmentCriteria(AttributeBasedAssignmentCriteria elem) ;

  /**
   * <p>AttributeField property getter.</p>
   *
   * @return the AttributeField property value (possibly null)
  **/
  public String getAttributeField() ;

  /**
   * <p>AttributeField property setter.</p>
   *
   * @param value the new AttributeField property value
  **/
  public void setAttributeField(String value) ;


  /**
   * <p>AttributeID property getter.</p>
   *
   * @return the AttributeID property value (possibly null)
  **/
  public Key getAttributeID() ;

  /**
   * <p>AttributeID property setter.</p>
   *
   * @param value the new AttributeID property value
  **/
  public void setAttributeID(Key value) ;

  /**
   * <p>Attribute property getter.</p>
   *
   * @return the Attribute property value (possibly null)
  **/
  public Attribute getAttribute() ;

  /**
   * <p>Attribute property setter.</p>
   *
   * @param value the new Attribute property value
  **/
  public void setAttribute(Attribute value) ;

  /**
   * <p>Merges the given instances as an imported Attribute</p>
   *
   * @param elem the bean to merge
  **/
  public void mergeImportedAttribute(Attribute elem) ;


  /**
   * <p>AttributeType property getter.</p>
   *
   * @return the AttributeType property value (possibly null)
  **/
  public UserAttributeType getAttributeType() ;

  /**
   * <p>AttributeType property setter.</p>
   *
   * @param value the new AttributeType property value
  **/
  public void setAttributeType(UserAttributeType value) ;


  /**
   * <p>AttributeValue property getter.</p>
   *
   * @return the AttributeValue property value (possibly null)
  **/
  public String getAttributeValue() ;

  /**
   * <p>AttributeValue property setter.</p>
   *
   * @param value the new AttributeValue property value
  **/
  public void setAttributeValue(String value) ;


  /**
   * <p>Operator property getter.</p>
   *
   * @return the Operator property value (possibly null)
  **/
  public String getOperator() ;

  /**
   * <p>Operator property setter.</p>
   *
   * @param value the new Operator property value
  **/
  public void setOperator(String value) ;


  /**
   * <p>State property getter.</p>
   *
   * @return the State property value (possibly null)
  **/
  public State getState() ;

  /**
   * <p>State property setter.</p>
   *
   * @param value the new State property value
  **/
  public void setState(State value) ;


  /**
   * <p>UserField property getter.</p>
   *
   * @return the UserField property value (possibly null)
  **/
  public String getUserField() ;

  /**
   * <p>UserField property setter.</p>
   *
   * @param value the new UserField property value
  **/
  public void setUserField(String value) ;


  /**
   * <p>Value property getter.</p>
   *
   * @return the Value property value (possibly null)
  **/
  public Integer getValue() ;

  /**
   * <p>Value property setter.</p>
   *
   * @param value the new Value property value
  **/
  public void setValue(Integer value) ;

}
