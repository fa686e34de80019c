package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.contact.config.AdditionalInfoNode;
import com.elnovio.pl.domain.contact.config.ExceptionConstraintNode;
import com.elnovio.pl.domain.contact.gen.ContactIntSubtype;
import com.elnovio.pl.domain.contact.tl.ContactRole;

import gw.entity.IEntityType;

import java.util.List;

/**
 * Answers whether configured role constraints apply to an entity type or instance and a contact
 * role. Precedence from highest to lowest is prohibited, exclusive, required, zerotomore.
 */
public interface ContactRoleConstraintManager 
{
	/**
	 * This method will look up whether the given contact role has a particular role 
	 * constraint defined for the given entity type.
	 * 
	 * @param entityName of entity type.
	 * @param contactRoleCode of generic contact role.
	 * @param roleConstraintType to look up for.
	 * 
	 * @return true if the role  constraint is defined for the entity type, 
	 * 		false otherwise.
	 */
	public boolean hasEntityRoleConstraint(String entityName,
			ContactRole contactRoleCode, RoleConstraintType roleConstraintType);
	
	/**
	 * Given a contact role and a contact subtype, this method returns
	 * true if there is a constraint for the given contact role and contact
	 * subtype.
	 * 
	 * @param entityName
	 *            the entity name. e.g. "AutoLine".
	 * @param contactRoleCode
	 *            the contact role. e.g. "namedinsured".
	 * @param contactSubtype
	 *            the contact subtype. e.g. "Person".
	 * @return true if there is a constraint, false if not.
	 */
	public boolean hasContactRoleTypeConstraint(String entityName,
			ContactRole contactRoleCode, IEntityType contactSubtype);
	
	/**
	 * Takes no entity name, unlike hasContactRoleTypeConstraint. The base class returns false for
	 * a null role.
	 */
	public boolean hasContactRoleTypeConstraintWithoutException(
			ContactRole contactRoleCode, IEntityType contactSubtype);
	
	/**
	 * This method will look up whether an instance of given entity type has 
	 * a contact role constraint.
	 *  
	 * @param entity which is a EBase.
	 * @param contactRole which is Contact.  
	 * @param roleConstraintType which is role contact constraint type. 
	 * 
	 * @return true if the constraint exists for the entity type.
	 */
	public boolean hasEntityRoleConstraint(
			EntityContactRoleOwner entity, ContactRole contactRole,
			RoleConstraintType roleConstraintType);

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
			RoleConstraintType roleConstraintType);

	/**
	 * This method will look up whether an entity has a contact role constraint.
	 *  
	 * @param entityIntrinsicType for the Base-derivative whose type we are interested in.
	 * @param contactRole which is Contact.  
	 * @param roleConstraintType which is role contact constraint type.  
	 * 
	 * @return true if the constraint exists for the entity.
	 */
	public boolean hasEntityRoleConstraint(IEntityType entityIntrinsicType,
			ContactRole contactRole, RoleConstraintType roleConstraintType);

	/**
	 * This method will get a List of additional info nodes for an entity role constraint
	 * 
	 * @param entityIntrinsicType for the Base-derivative whose contact we are interested in
	 * @param contactRole which is Contact
	 * @param constraintType which is role contact constraint type  
	 * 
	 * @return a list of additional info nodes for the entity role constraint  
	 */
	public List<AdditionalInfoNode> getEntityRoleConstraintAdditionalInfos(
			IEntityType entityIntrinsicType,
			ContactRole contactRole, RoleConstraintType constraintType);

	/**
	 * Looks up exception nodes for one entity type, role and contact subtype. The base class
	 * matches the subtype by its typecode name.
	 */
	public List<ExceptionConstraintNode> getExceptionConstraintNodes(
			IEntityType entityIntrinsicType,
			ContactRole contactRole, ContactIntSubtype subType);
	
	/**
	 * This method will get the list of role types having an entity role constraint.
	 * 
	 * @param entity which is Base object.
	 * @param constraintType which is role contact constraint type.  
	 * 
	 * @return list of contact role types meeting the above conditions. 
	 */
	public List<ContactRole> getConstrainedContactRolesByEntity(
			EntityContactRoleOwner entity, RoleConstraintType constraintType);

	/**
	 * Only roles with an exclusive, required or zerotomore constraint count. A role that is only
	 * prohibited, or has no constraint, is left out.
	 */
	public List<ContactRole> getAllowedContactRolesByEntity(
			EntityContactRoleOwner entity);

}
