package com.elnovio.pl.domain.contact.config;

import com.elnovio.pl.domain.contact.RoleConstraintType;

import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.map.MultiKeyMap;

/**
 * Read-only lookup view built once from a parsed config tree. Lookups go through three multi-key
 * maps, described on each field below.
 */
public class EntityRoleConstraintsConfig {

  private MultiKeyMap _entityRoleConstraintMap = new MultiKeyMap();//Map with key {Entity type, Contact Role code, Constraint type} and value RoleConstraintNode
  private MultiKeyMap _contactRoleTypeConstraintMap;//Map with key {Contact Role code, Contact subtype} and value ContactRoleTypeConstraintNode
  private MultiKeyMap _exceptionConstraintMap;//Map with key {Contact Role code, Contact subtype, entity type} and value ExceptionConstraintNode
  
  public EntityRoleConstraintsConfig(EntityRoleConstraintsConfigNode entityRoleConstraintsConfig) {
    initialize(entityRoleConstraintsConfig);
  }
  
  /**
   * Check if a constraint exists for Entity type, Contact Role code and Constraint Type
   * @param entityTypeforrole: Entity type
   * @param roleCode: Contact Role code specified in the ContactRole typekey
   * @param constraintType: Constraint type name from the RoleConstraintType typelist.
   * 
   * @return true if constraint is available, false otherwise
   */
  public boolean hasRoleConstraint(String entityTypeforrole, String roleCode, String constraintType) {
    return _entityRoleConstraintMap.containsKey(entityTypeforrole, roleCode, constraintType);
  }
  
  /**
   * Get the role constraint for the parameter passed in. entityTypeforrole, roleCode and constraintType are the key fields in the map.
   * @param entityTypeforrole: Entity type
   * @param roleCode: Contact Role code specified in the ContactRole typekey
   * @param constraintType: Constraint type name from the RoleConstraintType typelist.
   * 
   * @return The role constraint node or null.
   */
  public RoleConstraintNode getRoleConstraint(String entityTypeforrole, String roleCode, String constraintType) {
    return (RoleConstraintNode)_entityRoleConstraintMap.get(entityTypeforrole, roleCode, constraintType);
  }
  
  /**
   * Get a list of entity specific exception nodes that apply to a particular ContactRole code
   * @param entityTypeforrole: Entity type
   * @param roleCode: Contact Role code specified in the ContactRole typekey
   * @param contactSubtype: Contact subtype
   * 
   * @return A list of exception nodes.
   */
  public List<ExceptionConstraintNode> getExceptionNodes(String entityTypeforrole, String roleCode, String contactSubtype) {
    // Only the exceptions under the (roleCode, contactSubtype) ContactRoleTypeConstraint are
    // scanned. The result is a new list that is empty, not null, when nothing matches.
    ContactRoleTypeConstraintNode contactRoleTypeConstrNode = (ContactRoleTypeConstraintNode)_contactRoleTypeConstraintMap.get(roleCode, contactSubtype);
    List<ExceptionConstraintNode> retCollection = new ArrayList<ExceptionConstraintNode>();
    if(contactRoleTypeConstrNode != null) {
      List<ExceptionConstraintNode> exceptionConstraints = contactRoleTypeConstrNode.getChildList(ContactRoleTypeConstraintNode.EXCEPTION_CONSTRAINTS);
      if(exceptionConstraints != null) {
        for(ExceptionConstraintNode exceptionNode: exceptionConstraints) {
          // The entityRef is compared to entityTypeforrole by exact, case-sensitive string
          // equality.
          if(exceptionNode.getAttributeValue(ExceptionConstraintNode.ENTITY_REF).equals(entityTypeforrole)) {
            retCollection.add(exceptionNode);
          }
        }
      }
    }
    return retCollection;
  }
  
  /**
   * Determining if there is a ContactRoleTypeConstraint for the passed in contact role code and contact subtype for an entity that is passed in.
   * @param entityTypeforrole: Entity type
   * @param roleCode - role code for which a check has to be made
   * @param contactSubtype - contact subtype for which a check has to be made
   * @return true if the ContactRoleTypeConstraint is available
   */
  public boolean hasConactRoleTypeConstraint(String entityTypeforrole, String roleCode, String contactSubtype) {
    // The exception map is keyed by the exception's own contactSubtype. So an exception can make
    // this true for a subtype that has no base ContactRoleTypeConstraint of its own.
    return _contactRoleTypeConstraintMap.containsKey(roleCode, contactSubtype) ||
    _exceptionConstraintMap.containsKey(roleCode, contactSubtype, entityTypeforrole);
  }
  
  /**
   * This function has to be used only when there is no entity name to check against. Does not check against
   * exceptions
   * 
   * @param roleCode - role code for which a check has to be made
   * @param contactSubtype - contact subtype for which a check has to be made
   * @return true if the ContactRoleTypeConstraint is available
   */
  public boolean hasConactRoleTypeConstraintWithoutException(String roleCode, String contactSubtype) {
    return _contactRoleTypeConstraintMap.containsKey(roleCode, contactSubtype);
  }
  
  /**
   * Initializes the config object.
   */
  private void initialize(EntityRoleConstraintsConfigNode root) {
    List<EntityRoleConstraintNode> entityRoleConstraints = root.getChildList(EntityRoleConstraintsConfigNode.ENTITY_ROLE_CONSTRAINTS);
    // _entityRoleConstraintMap is filled only inside this branch, so it has entries only when the
    // config has at least one EntityRoleConstraint element.
    if((null != entityRoleConstraints) && (!entityRoleConstraints.isEmpty())) {
      // Only the first EntityRoleConstraint element is read. Any later ones are ignored.
      EntityRoleConstraintNode entityRoleConstr = entityRoleConstraints.get(0);
      List<EntityRefNode> entityRefs = entityRoleConstr.getChildList(EntityRoleConstraintNode.ENTITY_REFS);
      initEntityRoleConstraintMap(entityRefs);
    }
    List<ContactRoleTypeConstraintNode> contactRoleTypeConstraints = root.getChildList(EntityRoleConstraintsConfigNode.CONTACT_ROLE_TYPE_CONSTRAINTS);
    initContactRoleTypeConstraintMap(contactRoleTypeConstraints);
  }
  
  private void initEntityRoleConstraintMap(List<EntityRefNode> entityRefs) {
    _entityRoleConstraintMap = new MultiKeyMap();
    for(EntityRefNode entityRefNode: entityRefs) {
      String entityType = entityRefNode.getAttributeValue(EntityRefNode.ENTITY_TYPE);
      // All children of the EntityRef are taken, not just the ROLE_REFS list, and each one is read
      // as a RoleRef.
      List<? extends PLXMLNode> roleRefs = entityRefNode.getChildren();
      for(PLXMLNode roleRefNode: roleRefs) {
        String contactRoleCode = roleRefNode.getAttributeValue(RoleRefNode.CONTACT_ROLE_CODE);
        List<? extends PLXMLNode> roleConstraintNodes = roleRefNode.getChildren();
        // A RoleRef with no RoleConstraint children gets an implicit ZEROTOMORE constraint.
        if((roleConstraintNodes == null) || (roleConstraintNodes.isEmpty())) {
          addZeroToManyRoleConstraint(entityType, roleRefNode, contactRoleCode);
        } else {  
          // Stays true only if every RoleConstraint has at least one AdditionalInfo. For example,
          // with two constraints that both carry AdditionalInfo, ZEROTOMORE is added as well; if
          // one of them has none, it is not.
          boolean zeroToManyExists = true;
          for(PLXMLNode roleConstraintNode: roleConstraintNodes) {
            List<AdditionalInfoNode> additionalInfos = roleConstraintNode.getChildList(RoleConstraintNode.ADDITIONAL_INFOS);
            if((additionalInfos == null) || (additionalInfos.isEmpty())) {
              zeroToManyExists = false;
            }
            String constraintType = roleConstraintNode.getAttributeValue(RoleConstraintNode.CONSTRAINT_TYPE);
            // A later RoleConstraint with the same constraintType replaces the earlier one under
            // the same key.
            _entityRoleConstraintMap.put(entityType, contactRoleCode, constraintType, roleConstraintNode);
          }
          // This runs after the loop, so the synthetic node overwrites any explicit ZEROTOMORE
          // entry for this entity and role.
          if(zeroToManyExists) {
            addZeroToManyRoleConstraint(entityType, roleRefNode, contactRoleCode);
          }
        }
      }
    }
  }
  
  private void initContactRoleTypeConstraintMap(List<ContactRoleTypeConstraintNode> contactRoleTypeConstraints) {
    _contactRoleTypeConstraintMap = new MultiKeyMap();
    _exceptionConstraintMap = new MultiKeyMap();
    for(ContactRoleTypeConstraintNode contactRoleTypeConstrNode: contactRoleTypeConstraints) {
      String contactRoleCode = contactRoleTypeConstrNode.getAttributeValue(ContactRoleTypeConstraintNode.CONTACT_ROLE_CODE);
      String contactSubtype = contactRoleTypeConstrNode.getAttributeValue(ContactRoleTypeConstraintNode.CONTACT_SUBTYPE);
      // A later entry with the same role code and subtype replaces the earlier one here.
      _contactRoleTypeConstraintMap.put(contactRoleCode, contactSubtype, contactRoleTypeConstrNode);
      List<ExceptionConstraintNode> exceptionNodes = contactRoleTypeConstrNode.getChildList(ContactRoleTypeConstraintNode.EXCEPTION_CONSTRAINTS);
      for(ExceptionConstraintNode exceptionNode: exceptionNodes) {
        String exceptionContactsubtype = exceptionNode.getAttributeValue(ExceptionConstraintNode.CONTACT_SUBTYPE);
        String entityref = exceptionNode.getAttributeValue(ExceptionConstraintNode.ENTITY_REF);
        // The key combines the parent's contactRoleCode with the exception's own subtype and
        // entityRef.
        _exceptionConstraintMap.put(contactRoleCode, exceptionContactsubtype, entityref, exceptionNode);
      }
    }
  }
  
  /**
   * Adds a ZeroToMore role constraint to the role ref node and registers it in the map for the entity type and role code.
   */
  private void addZeroToManyRoleConstraint(String entityType, PLXMLNode roleRefNode,
                                           String contactRoleCode) {
    // The synthetic constraint is also attached to roleRefNode, so building this config changes
    // the parsed tree.
    RoleConstraintNode roleConstr = new RoleConstraintNode();
    roleConstr.setElementName("RoleConstraint");
    roleConstr.setAttributeValue(RoleConstraintNode.CONSTRAINT_TYPE, RoleConstraintType.ZEROTOMORE.getName());
    roleRefNode.addChild(roleConstr);
    _entityRoleConstraintMap.put(entityType, contactRoleCode, RoleConstraintType.ZEROTOMORE.getName(), roleConstr);
  }
}
