/*
 * Builds a lookup from XML element names to the simple names of schema classes, exposed through
 * the ElementToClassNameMapper interface. The constructor registers each schema class once. put
 * derives each key by removing the trailing Node, so ContactCreatePermissionNode is found under
 * ContactCreatePermission. After construction, lookups only read the map. Values are simple names,
 * so the package each class came from (base, pc, cc or bizrules) is not kept.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.pl.permissions.codegen.schema.bizrules.BizRulesPermissionsNode;
import com.elnovio.pl.permissions.codegen.schema.bizrules.RuleApprovePermissionNode;
import com.elnovio.pl.permissions.codegen.schema.bizrules.RuleDeployPermissionNode;
import com.elnovio.pl.permissions.codegen.schema.bizrules.RuleEditPermissionNode;
import com.elnovio.pl.permissions.codegen.schema.bizrules.RuleImportPermissionNode;
import com.elnovio.pl.permissions.codegen.schema.bizrules.RuleSubtypeAccessProfileNode;
import com.elnovio.pl.permissions.codegen.schema.bizrules.RuleViewPermissionNode;
import com.elnovio.pl.permissions.codegen.schema.cc.AccessLevelNode;
import com.elnovio.pl.permissions.codegen.schema.cc.AccessMappingNode;
import com.elnovio.pl.permissions.codegen.schema.cc.AccessProfileNode;
import com.elnovio.pl.permissions.codegen.schema.cc.ActivityAccessLevelsNode;
import com.elnovio.pl.permissions.codegen.schema.cc.ClaimAccessLevelsNode;
import com.elnovio.pl.permissions.codegen.schema.cc.ClaimOwnPermissionNode;
import com.elnovio.pl.permissions.codegen.schema.cc.ClaimUserAccessLevelNode;
import com.elnovio.pl.permissions.codegen.schema.cc.DraftClaimAccessLevelNode;
import com.elnovio.pl.permissions.codegen.schema.cc.ExposureAccessLevelsNode;
import com.elnovio.pl.permissions.codegen.schema.cc.ExposurePermissionNode;
import com.elnovio.pl.permissions.codegen.schema.cc.ExposurePermissionsNode;
import com.elnovio.pl.permissions.codegen.schema.cc.SubObjectOwnPermissionNode;
import com.elnovio.pl.permissions.codegen.schema.pc.AccountProducerCodeHandlerNode;
import com.elnovio.pl.permissions.codegen.schema.pc.JobProducerCodeHandlerNode;
import com.elnovio.pl.permissions.codegen.schema.pc.PolicyPeriodProducerCodeHandlerNode;
import com.elnovio.pl.permissions.codegen.schema.pc.ProducerStatusNode;
import com.elnovio.simplexmlschema.info.ElementToClassNameMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps security config element names to their schema class names; the element name is the class's simple name
 * without the "Node" suffix.
 * 
 */
public class PermissionsMapper implements ElementToClassNameMapper {
	/**
	 * Keyed by element name. It is filled only during construction and then read by
	 * classNameForElement.
	 */
	private Map<String, String> _elementNameToClassName = new HashMap<String, String>();

	/**
	 * Registration order matters only when two classes share a simple name. In that case the later
	 * put replaces the earlier entry, because keys come from simple names and packages are
	 * dropped.
	 */
	public PermissionsMapper() {
		put(ContactCreatePermissionNode.class);
		put(ContactDeletePermissionNode.class);
		put(ContactEditPermissionNode.class);
		put(ContactPermissionsNode.class);
		put(ContactSubtypeAccessProfileNode.class);
		put(ContactTagAccessProfileNode.class);
		put(ContactViewPermissionNode.class);

		put(DocumentAccessProfileNode.class);
		put(DocumentCreatePermissionNode.class);
		put(DocumentDeletePermissionNode.class);
		put(DocumentEditPermissionNode.class);
		put(DocumentPermissionsNode.class);
		put(DocumentViewPermissionNode.class);

		put(HandlerNode.class);

		put(NoteAccessProfileNode.class);
		put(NoteCreatePermissionNode.class);
		put(NoteDeletePermissionNode.class);
		put(NoteEditBodyPermissionNode.class);
		put(NoteEditPermissionNode.class);
		put(NotePermissionsNode.class);
		put(NoteViewPermissionNode.class);

		put(ObjectHandlerNode.class);
		put(OptionalObjectHandlerNode.class);

		put(SecurityConfigNode.class);
		put(StaticHandlerNode.class);
		put(SystemPermTypeNode.class);
		put(WrapHandlerNode.class);

		// PC specific
		put(AccountProducerCodeHandlerNode.class);
		put(JobProducerCodeHandlerNode.class);
		put(PolicyPeriodProducerCodeHandlerNode.class);
		put(ProducerStatusNode.class);

		// CC specific
		put(AccessLevelNode.class);
		// These classes come from the cc subpackage. Their keys share one flat namespace with the
		// base and pc entries, so their names must not clash.
		put(AccessMappingNode.class);
		put(AccessProfileNode.class);
		put(ActivityAccessLevelsNode.class);
		put(ClaimAccessLevelsNode.class);
		put(ClaimOwnPermissionNode.class);
		put(ClaimUserAccessLevelNode.class);
		put(DraftClaimAccessLevelNode.class);
		put(ExposureAccessLevelsNode.class);
		put(ExposurePermissionNode.class);
		put(ExposurePermissionsNode.class);
		put(SubObjectOwnPermissionNode.class);

		// Business rules specific
		put(BizRulesPermissionsNode.class);
		put(RuleSubtypeAccessProfileNode.class);
		put(RuleApprovePermissionNode.class);
		put(RuleDeployPermissionNode.class);
		put(RuleEditPermissionNode.class);
		put(RuleImportPermissionNode.class);
		put(RuleViewPermissionNode.class);
	}

	/**
	 * Example: RuleViewPermissionNode is 22 characters long; cutting the 4 characters of Node
	 * leaves RuleViewPermission as the key.
	 */
	private void put(Class<?> clazz) {
		String className = clazz.getSimpleName();
		// A class whose simple name lacks the Node suffix is skipped without error, so its element
		// later resolves to null.
		if (className.endsWith("Node")) {
			_elementNameToClassName.put(className.substring(0, className.length() - "Node".length()), className);
		}
	}

	/**
	 * Matching is an exact, case-sensitive HashMap lookup. An element name that was never
	 * registered returns null, so callers must handle unknown elements.
	 */
	public String classNameForElement(String elementName) {
		return _elementNameToClassName.get(elementName);
	}
}
