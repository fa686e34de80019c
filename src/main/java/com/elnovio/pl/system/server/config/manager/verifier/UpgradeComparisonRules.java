/*
 * Describes one comparison rule for XML nodes: the node type it covers, whether nodes of that type
 * may be added, modified or removed, and which nodes it applies to. A node matches when each
 * attribute constraint equals the node's attribute value and each function constraint returns
 * true, and checking stops at the first failure. Instances come from the Builder. Requesting
 * defaultAlwaysFalse makes build return one shared instance that matches nothing, and everything
 * else set on that builder is ignored.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import gw.xml.parser2.PLXMLNode;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class UpgradeComparisonRules {

    private final String _nodeType;

    private final boolean _canAdd;

    /**
     * Maps an attribute name to the exact value a node must carry for this rule to apply.
     */
    private final Map<String, String> _attrConstraints;
    private final List<Function<PLXMLNode, Boolean>> _constraints;

    private final boolean _canRemove;

    private final boolean _canModify;

    /**
     * Shared sentinel with a null node type and all permissions false; its matches override
     * rejects every node.
     */
    private static UpgradeComparisonRules ALWAYS_FALSE = new UpgradeComparisonRules(null, false, false, false, ImmutableMap.of(), ImmutableList.of()) {
        @Override
        public boolean matches(PLXMLNode node) {
            return false;
        }

        @Override
        public boolean isDefaultAlwaysFalse() {
            return true;
        }
    };

    public UpgradeComparisonRules(final String nodeType,
                                  final boolean canAdd,
                                  final boolean canModify,
                                  final boolean canRemove,
                                  final Map<String, String> attrConstraints,
                                  final List<Function<PLXMLNode, Boolean>> constraints) {
        _nodeType = nodeType;
        _canAdd = canAdd;
        _canModify = canModify;
        _canRemove = canRemove;
        // Guava copies the inputs into immutable collections, so later changes to the caller's map
        // or list do not affect this rule.
        _attrConstraints = ImmutableMap.copyOf(attrConstraints);
        _constraints = ImmutableList.copyOf(constraints);
    }

    public String getNodeType() {
        return _nodeType;
    }

    /**
     * The shared sentinel overrides this to return true, which lets callers tell it apart from a
     * real rule.
     */
    public boolean isDefaultAlwaysFalse() {
        return false;
    }

    public boolean isCanAdd() {
        return _canAdd;
    }

    public boolean isCanModify() {
        return _canModify;
    }

    public boolean isCanRemove() {
        return _canRemove;
    }

    public Map<String, String> getAttrContraints() {
        return _attrConstraints;
    }

    public List<Function<PLXMLNode, Boolean>> getConstraints() {
        return _constraints;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * With no constraints of either kind every node matches.
     */
    public boolean matches(PLXMLNode node) {
        boolean result = true;
        final Iterator<Map.Entry<String, String>> entryIter = _attrConstraints.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (result && entryIter.hasNext()) {
            entry = entryIter.next();
            // The constraint value is the receiver, so a null attribute value compares as false
            // instead of throwing.
            result &= entry.getValue().equals(node.getAttributeValue(entry.getKey()));
        }
        final Iterator<Function<PLXMLNode,Boolean>> constraintIter = _constraints.iterator();
        Function<PLXMLNode, Boolean> constraintFn;
        while(result && constraintIter.hasNext()) {
            constraintFn = constraintIter.next();
            // Function constraints run in insertion order, and only after all attribute
            // constraints have passed.
            result &= constraintFn.apply(node);
        }
        return result;
    }

    static class Builder {
        private String _nodeType;

        private boolean _defaultAlwaysFalse;

        private boolean _canAdd;

        private boolean _canModify;

        private boolean _canRemove;

        /**
         * Guava's map builder fails at build time on duplicate keys, so giving the same attribute
         * twice makes build throw.
         */
        private ImmutableMap.Builder<String, String> _attrConstraintsBuilder = ImmutableMap.builder();
        private ImmutableList.Builder<Function<PLXMLNode, Boolean>> _constraintBuilder = ImmutableList.builder();

        /**
         * Instances are obtained only through the static builder method.
         */
        private Builder() {};

        public Builder forNodeType(final String nodeType) {
            _nodeType = nodeType;
            return this;
        }

        public Builder defaultAlwaysFalse() {
            _defaultAlwaysFalse = true;
            return this;
        }

        public Builder canAdd() {
            _canAdd = true;
            return this;
        }

        public Builder canModify() {
            _canModify = true;
            return this;
        }

        public Builder canRemove() {
            _canRemove = true;
            return this;
        }

        public Builder withAttrConstraint(final String attribute, final String value) {
            _attrConstraintsBuilder.put(attribute, value);
            return this;
        }

        public Builder withConstraint(Function<PLXMLNode, Boolean> constraint) {
            _constraintBuilder.add(constraint);
            return this;
        }

        public UpgradeComparisonRules build() {
            // The sentinel is returned regardless of the node type, flags or constraints set on
            // this builder.
            if (_defaultAlwaysFalse) {
                return ALWAYS_FALSE;
            } else {
                return new UpgradeComparisonRules(_nodeType, _canAdd, _canModify, _canRemove,
                        _attrConstraintsBuilder.build(), _constraintBuilder.build());
            }
        }
    }
}
