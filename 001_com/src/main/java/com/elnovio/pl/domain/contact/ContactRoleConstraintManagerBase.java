package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.config.AdditionalInfoNode;
import com.elnovio.pl.domain.contact.config.EntityRoleConstraintsConfig;
import com.elnovio.pl.domain.contact.config.ExceptionConstraintNode;
import com.elnovio.pl.domain.contact.config.RoleConstraintNode;
import com.elnovio.pl.domain.contact.gen.ContactIntSubtype;
import com.elnovio.pl.domain.contact.tl.ContactRole;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.lang.reflect.IPropertyInfo;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Every lookup reads _entityRoleConstraintsConfig, which subclasses must fill in through
 * initEntityRoleConstraintConfig.
 */
public abstract class ContactRoleConstraintManagerBase implements ContactRoleConstraintManager 
{
	protected EntityRoleConstraintsConfig _entityRoleConstraintsConfig;

	protected ContactRoleConstraintManagerBase() {
		// Runs before the subclass constructor body and field initializers. The override must not
		// depend on subclass instance fields, and a subclass field initializer could overwrite
		// what it sets.
		this.initEntityRoleConstraintConfig();
	}

	abstract public void initEntityRoleConstraintConfig();

	/**
	 * This method will look up whether the given contact role has a particular 
	 * role constraint defined for the given entity type.
	 *
	 * @param entityName of entity type.
	 * @param contactRole of generic contact role.
	 * @param roleConstraintType to look up for.
	 *
	 * @return true if the role constraint is defined for the entity type, false otherwise.
	 */
	public boolean hasEntityRoleConstraint(String entityName,
			ContactRole contactRole, RoleConstraintType roleConstraintType) {
        // No null check here, so contactRole and roleConstraintType must be non-null.
        String contactRoleCode = contactRole.getCode();
        String constraintName = roleConstraintType.getName();
        boolean hasEntityRoleConstraint = _entityRoleConstraintsConfig.hasRoleConstraint(
				entityName, contactRoleCode, constraintName);		

        //if no prohibited constraint is found, we need to return true
        //iff no exclusive, required, or zerotomore constraint is existing. 
		if (!hasEntityRoleConstraint && RoleConstraintType.PROHIBITED.equals(roleConstraintType)) {
			// A role with none of the four constraint types configured is treated as prohibited.
			// For example, asking PROHIBITED for an unconfigured role returns true.
			if (!_entityRoleConstraintsConfig.hasRoleConstraint(entityName,
					contactRoleCode, RoleConstraintType.EXCLUSIVE.getName()) &&
					!_entityRoleConstraintsConfig.hasRoleConstraint(entityName,
							contactRoleCode, RoleConstraintType.REQUIRED.getName()) &&
							!_entityRoleConstraintsConfig.hasRoleConstraint(entityName,
									contactRoleCode,
									RoleConstraintType.ZEROTOMORE.getName())) {
				return true;
			}
		}
		else if (hasEntityRoleConstraint){
			// Without an entity instance, conditions cannot be evaluated. A constraint with any
			// child node reports false here, and only unconditional ones report true.
			RoleConstraintNode constraintNode = _entityRoleConstraintsConfig.getRoleConstraint(entityName, contactRoleCode, constraintName);
			List<? extends PLXMLNode> additionalInfoList = constraintNode.getChildren();
			if (additionalInfoList.size() == 0)
				return true;
		}
		return false;
	}

	/**
	 * Given a contact role and a contact subtype, this method returns true if there is 
	 * a constraint for the given contact role and contact subtype.
	 * 
	 * @param entityName the entity name. e.g. "AutoLine".
	 * @param contactRole the contact role. e.g. "namedinsured".
	 * @param contactSubtype
	 *            the contact subtype. e.g. "Person".
	 * @return true if there is a constraint, false if not.
	 */
	public boolean hasContactRoleTypeConstraint(String entityName,
			ContactRole contactRole, IEntityType contactSubtype) {
		// A null role yields false, but contactSubtype must still be non-null.
		if (contactRole == null) {
			return false;
		} else {
			String roleCode = contactRole.getCode();
			String roleConstraintContactSubtypeName = contactSubtype.getRelativeName();
			return _entityRoleConstraintsConfig.hasConactRoleTypeConstraint(
					entityName, roleCode, roleConstraintContactSubtypeName);
		}
	}
	
	public boolean hasContactRoleTypeConstraintWithoutException(
			ContactRole contactRole, IEntityType contactSubtype) {
		if (contactRole == null) {
			return false;
		} else {
			String roleCode = contactRole.getCode();
			String roleConstraintContactSubtypeName = contactSubtype.getRelativeName();
			return _entityRoleConstraintsConfig
					.hasConactRoleTypeConstraintWithoutException(roleCode,
							roleConstraintContactSubtypeName);
		}
	}

	/**
	 * This method will look up whether an instance of given entity type has 
	 * a contact role constraint.
	 * 
	 * @param entity an instance of entity type which is a EBase.
	 * @param contactRole of contact role.
	 * @param roleConstraintType of role contact constraint type.
	 * @return true if the constraint exists for the given entity type.
	 */
	public boolean hasEntityRoleConstraint(
			EntityContactRoleOwner entity, ContactRole contactRole,
			RoleConstraintType roleConstraintType) {
		// entity and contactRole must be non-null.
		IEntityType entityIntrinsicType = entity.getEntityIntrinsicType();
		String entityType = entityIntrinsicType.getRelativeName();
		String contactRoleCode = contactRole.getCode();

        //look up any additional info nodes for this entity role constraint
        List<AdditionalInfoNode> additionalInfoList = getEntityRoleConstraintAdditionalInfos(entityIntrinsicType, contactRole, roleConstraintType);
        if (additionalInfoList == null) {
            //if no entity role constraints are found, we need to return true iff
            //prohibited is asked for and no exclusive, required, or zerotomore are found
			if (RoleConstraintType.PROHIBITED.equals(roleConstraintType)
					&& !_entityRoleConstraintsConfig.hasRoleConstraint(
							entityType, contactRoleCode,
							RoleConstraintType.ZEROTOMORE.getName())
					&& !_entityRoleConstraintsConfig.hasRoleConstraint(
							entityType, contactRoleCode,
							RoleConstraintType.EXCLUSIVE.getName())
					&& !_entityRoleConstraintsConfig.hasRoleConstraint(
							entityType, contactRoleCode,
							RoleConstraintType.REQUIRED.getName())) {
				return true;
			} else { //other role constraints are found
				return false;
			}
        }

        //if no additional info node is found, we can consider it is applicable to the conditional role constraint
        if (additionalInfoList.size() == 0) {
            // An empty list means the constraint has no condition, so it applies to every instance
            // of the type.
            return true;
        }

        //determine the additional infos for the entity role constraint apply to the condition of the specific entity
        AdditionalInfoNode applicableConstraint = additionalInfoNodeHelper(additionalInfoList, entity);
        if (applicableConstraint != null) {

        	// The condition matched, but a higher-precedence constraint whose condition also
        	// matches this entity still wins.
        	return isHighestPrecedingRoleConstraintType(entity, contactRole, roleConstraintType);
        }
        //constraint did not apply to the conditional property of the entity - return false
		return false;
	}

    /**
     * Returns the first node whose property's typekey code equals the node's VALUE attribute, or
     * null if none match. It throws if the property is missing or not an entity property, or if
     * the entity has no value for it. The value is cast to TypeKey.
     */
    private AdditionalInfoNode additionalInfoNodeHelper(List<AdditionalInfoNode> additionalInfoList, EntityContactRoleOwner entity) {
		IEntityType entityType = entity.getEntityIntrinsicType();

        for (AdditionalInfoNode additionalInfo : additionalInfoList) {
            String propertyName = additionalInfo.getAttributeValue(AdditionalInfoNode.PROPERTY_NAME);
            IPropertyInfo propertyInfo = entityType.getTypeInfo().getProperty(propertyName);

            if (!(propertyInfo instanceof IEntityPropertyInfo)) {
                throw new RuntimeException("Couldn't find valid typekey for propertyInfo " +
                        "(" + propertyInfo + ") for Entity (" + entityType.getRelativeName() + ")");
            }

            String value = additionalInfo.getAttributeValue(AdditionalInfoNode.VALUE);

            TypeKey propertyValue = (TypeKey) entity.getFieldValue((IEntityPropertyInfo) propertyInfo);
            if (null == propertyValue) {
                throw new RuntimeException("The value has not been set for" +
                        " propertyInfo (" + propertyInfo + ") for Entity ("
						+ entityType.getRelativeName() + ")");
            } else if (propertyValue.getCode().equals(value)) {
                // The first match returns, so later nodes are never read and cannot throw.
                return additionalInfo;
            }
        }
        return null;
    }

	/**
	 * This method computes whether an instance of given entity type has the given role 
	 * constraint type, making sure to account for order of precedence of the constraints. 
	 * The order of precedence is prohibited, exclusive, required, and zerotomore.
	 * 
	 * @param entity which is an Base object.
	 * @param contactRole which is Contact. 
	 * @param roleConstraintType which is role contact constraint type. 
	 * 
	 * @return true if the role constraint type is the highest precedence role constraint
	 * 		type for the entity role combination.
	 */
	public boolean isHighestPrecedingRoleConstraintType(
			EntityContactRoleOwner entity, ContactRole contactRole,
			RoleConstraintType roleConstraintType) {
		//prohibited is the highest precedence
		if (RoleConstraintType.PROHIBITED.equals(roleConstraintType)) {
			// Prohibited outranks everything, so no further lookups are needed.
			return true;
		}

		//if looking for exclusive, make sure it isn't prohibited
		else if (RoleConstraintType.EXCLUSIVE.equals(roleConstraintType)) {
			List prohibitedAdditionalInfoList = getEntityRoleConstraintAdditionalInfos(entity.getEntityIntrinsicType(), contactRole,
					RoleConstraintType.PROHIBITED);
			// A null list means no prohibited constraint is configured. Otherwise it blocks only
			// if one of its conditions matches this entity.
			return prohibitedAdditionalInfoList == null || additionalInfoNodeHelper
					(prohibitedAdditionalInfoList, entity) == null;
		}

		//if looking for required, make sure it isn't prohibited or exclusive
		else if (RoleConstraintType.REQUIRED.equals(roleConstraintType)) {
			List prohibitedAdditionalInfoList = getEntityRoleConstraintAdditionalInfos(entity.getEntityIntrinsicType(), contactRole,
					RoleConstraintType.PROHIBITED);
			if (prohibitedAdditionalInfoList == null || additionalInfoNodeHelper(prohibitedAdditionalInfoList, entity) == null) {
				List exclusiveAdditionalInfoList = getEntityRoleConstraintAdditionalInfos
						(entity.getEntityIntrinsicType(), contactRole, RoleConstraintType.EXCLUSIVE);
				return exclusiveAdditionalInfoList == null || additionalInfoNodeHelper
						(exclusiveAdditionalInfoList, entity) == null;
			}
			return false;
		}

		//if looking for zerotomore, make sure it isn't prohibited, exclusive, or required
		else if (RoleConstraintType.ZEROTOMORE.equals(roleConstraintType)) {
			List prohibitedAdditionalInfoList = getEntityRoleConstraintAdditionalInfos(entity.getEntityIntrinsicType(), contactRole,
					RoleConstraintType.PROHIBITED);
			if (prohibitedAdditionalInfoList == null || additionalInfoNodeHelper(prohibitedAdditionalInfoList, entity) == null) {
				List exclusiveAdditionalInfoList = getEntityRoleConstraintAdditionalInfos
						(entity.getEntityIntrinsicType(), contactRole, RoleConstraintType.EXCLUSIVE);
				if (exclusiveAdditionalInfoList == null || additionalInfoNodeHelper(exclusiveAdditionalInfoList, entity) == null) {
                    List requiredAdditionalInfoList = getEntityRoleConstraintAdditionalInfos
                            (entity.getEntityIntrinsicType(), contactRole, RoleConstraintType.REQUIRED);
                    return requiredAdditionalInfoList == null || additionalInfoNodeHelper(requiredAdditionalInfoList, entity) == null;
                }
			}
			return false;
		}

		//this should never occur
		return false;
	}

    /**
	 * This method will look up whether an entity has a contact role constraint.
	 * 
	 * @param entityIntrinsicType for the Base object who owns the role constraint.
	 * @param contactRole which is Contact.
	 * @param roleConstraintType which is role contact constraint type.
	 * 
	 * @return true if the constraint exists for the Base object.
	 */
	public boolean hasEntityRoleConstraint(IEntityType entityIntrinsicType, ContactRole contactRole, RoleConstraintType roleConstraintType) {
		// Resolves by the type's relative name, so conditions on the constraint are not evaluated
		// against any instance.
		String entityName = entityIntrinsicType.getRelativeName();
		return hasEntityRoleConstraint(entityName, contactRole, roleConstraintType);
	}


    /**
     *
     * This method will get a List of additional info nodes for an entity role constraint
     *
     * @param entityIntrinsicType type of the Base object who owns the role constraint.
     * @param contactRole which is Contact.
     * @param constraintType which is role contact constraint type
     *
     * @return a list of additional info nodes for the entity role constraint
     */
    public List<AdditionalInfoNode> getEntityRoleConstraintAdditionalInfos(
			IEntityType entityIntrinsicType,
			ContactRole contactRole, RoleConstraintType constraintType) {
        String entityName = entityIntrinsicType.getRelativeName();
		String roleCode = contactRole.getCode();
		String constraintName = constraintType.getName();

		RoleConstraintNode roleConstraint = _entityRoleConstraintsConfig.getRoleConstraint(entityName, roleCode, constraintName);
        // Null means the constraint type is not configured. Callers rely on telling that apart
        // from a returned list.
        return roleConstraint == null? null : roleConstraint.getChildList(RoleConstraintNode.ADDITIONAL_INFOS);
    }

	/**
	 * This method will get a List of exception nodes for an entity role constraint
	 *
	 * @param entityIntrinsicType type of the Base object who owns the role constraint.
	 * @param contactRole which is Contact.
	 * @param contactSubtype that has an exception to the role constraint
	 *
	 * @return a list of exception nodes for the entity role constraint
	 */
	public List<ExceptionConstraintNode> getExceptionConstraintNodes(IEntityType entityIntrinsicType,
			ContactRole contactRole, ContactIntSubtype contactSubtype) {
			// The subtype is matched by its typecode name.
			String entityName =  entityIntrinsicType.getRelativeName();
			String roleCode = contactRole.getCode();
			String subTypeCode = contactSubtype.getName();
			return _entityRoleConstraintsConfig.getExceptionNodes(entityName, roleCode, subTypeCode);
	}

	/**
	 * This method will get the list of role types allowed for the entity, that is,
	 * having an exclusive, required, or zerotomore role constraint.
	 * 
	 * @param entity which is Base.
	 * 
	 * @return list of contact role types meeting the above conditions. 
	 */
	public List<ContactRole> getAllowedContactRolesByEntity(
			EntityContactRoleOwner entity) {
		String entityType = entity.getEntityIntrinsicType().getRelativeName();
		List<ContactRole> contactRoleList = new ArrayList<ContactRole>();
		// Result order follows the order of the typekeys returned here.
		List contactRoles = ContactRole.TYPE.get().getTypeKeys(false);
		for (Object contactRole : contactRoles) {
			ContactRole cr = (ContactRole) contactRole;
			String contactRoleCode = cr.getCode();
			// Presence alone counts; conditions on the constraint are not evaluated against this
			// entity.
			if(_entityRoleConstraintsConfig.hasRoleConstraint(entityType, 
					contactRoleCode, RoleConstraintType.EXCLUSIVE.getName()) ||
						_entityRoleConstraintsConfig.hasRoleConstraint(
									entityType,
									contactRoleCode, 
									RoleConstraintType.REQUIRED.getName()) ||
										_entityRoleConstraintsConfig.hasRoleConstraint(
 											entityType, 
 											contactRoleCode,
											RoleConstraintType.ZEROTOMORE.getName())) {
				contactRoleList.add(cr);
			}
		}
		return contactRoleList;
	}

	/**
	 * This method will get the list of role types having an entity role constraint.
	 * 
	 * @param entity which is Base.
	 * @param constraintType which is role contact constraint type.  
	 * 
	 * @return list of contact role types meeting the above conditions. 
	 */
	public List<ContactRole> getConstrainedContactRolesByEntity(
			EntityContactRoleOwner entity, RoleConstraintType constraintType) {
		String constraint = constraintType.getName();
		String entityType = entity.getEntityIntrinsicType().getRelativeName();
		List<ContactRole> contactRoleList = new ArrayList<ContactRole>();
		// This uses getAllTypeKeys, while getAllowedContactRolesByEntity uses getTypeKeys(false).
		List contactRoles = ContactRole.getAllTypeKeys();
		for (Object contactRole : contactRoles) {
			ContactRole cr = (ContactRole) contactRole;
			String contactRoleCode = cr.getCode();
			// Presence alone counts; additional info conditions are ignored.
			if(_entityRoleConstraintsConfig.hasRoleConstraint(entityType, 
					contactRoleCode, constraint)) {
				contactRoleList.add(cr);
			}
		}
		return contactRoleList;
	}

}
