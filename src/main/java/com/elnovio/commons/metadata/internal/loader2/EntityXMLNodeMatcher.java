/*
 * Decides whether a source XML node pairs with a target node when metadata is merged, such as a
 * column override against a column. A static two-level table, keyed first by the target's runtime
 * class and then by the source's, is filled once when the class loads, and matches() consults it.
 * A class pair with no entry never matches. Each registered handler casts both nodes to the types
 * of its pair and compares one key property, such as a name, code, typelist or locale. Some pairs
 * match unconditionally. Lookup uses exact classes, so a subclass of a registered node type gets
 * no handler unless it has its own entry.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.google.common.base.Objects;
import com.elnovio.commons.metadata.schema.dm2.ArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ArrayOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.CollectionNode;
import com.elnovio.commons.metadata.schema.dm2.ColumnNode;
import com.elnovio.commons.metadata.schema.dm2.ColumnOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.ColumnParamNode;
import com.elnovio.commons.metadata.schema.dm2.DescriptionNode;
import com.elnovio.commons.metadata.schema.dm2.EventNode;
import com.elnovio.commons.metadata.schema.dm2.EventsNode;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldOverrideNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.FullDescriptionNode;
import com.elnovio.commons.metadata.schema.dm2.LocalizedNode;
import com.elnovio.commons.metadata.schema.dm2.OneToOneNode;
import com.elnovio.commons.metadata.schema.dm2.OneToOneOverrideNode;
import com.elnovio.commons.metadata.schema.dm2.TypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.TypekeyOverrideNode;
import com.elnovio.commons.metadata.schema.typelists2.CategoryNode;
import com.elnovio.commons.metadata.schema.typelists2.CategorylistNode;
import com.elnovio.commons.metadata.schema.typelists2.ExcludeNode;
import com.elnovio.commons.metadata.schema.typelists2.IncludeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodelocalizationNode;
import com.elnovio.commons.metadata.schema.typelists2.TypefilterNode;
import com.elnovio.commons.xml.merger.XMLNodeMatcher;

import gw.xml.parser2.PLXMLNode;

import java.util.HashMap;
import java.util.Map;

public class EntityXMLNodeMatcher implements XMLNodeMatcher {

	/**
	 * The outer key is the target class and the inner key is the source class, which is the order
	 * map() and lookup() both use.
	 */
	private static final Map<Class<? extends PLXMLNode>, Map<Class<? extends PLXMLNode>, MatchHandler>>
			MATCHERS_BY_SOURCE_TYPE_BY_TARGET_TYPE = new HashMap<Class<? extends PLXMLNode>, Map<Class<? extends PLXMLNode>, MatchHandler>>();

	/**
	 * Registering the same target and source pair again replaces the earlier handler.
	 */
	private static void map(Class<? extends PLXMLNode> targetType, Class<? extends PLXMLNode> sourceType,
			MatchHandler matchHandler) {
		Map<Class<? extends PLXMLNode>, MatchHandler> matchersBySourceType = MATCHERS_BY_SOURCE_TYPE_BY_TARGET_TYPE.get(targetType);
		if (matchersBySourceType == null) {
			matchersBySourceType = new HashMap<Class<? extends PLXMLNode>, MatchHandler>();
			MATCHERS_BY_SOURCE_TYPE_BY_TARGET_TYPE.put(targetType, matchersBySourceType);
		}
		matchersBySourceType.put(sourceType, matchHandler);
	}

	static {
		// Each field override kind matches a field of its own kind when the two names are equal.
		map(ColumnNode.class, ColumnOverrideNode.class, new FieldOverrideMatchHandler());
		// ArrayOverrideNode is registered against both ArrayNode and CollectionNode targets, so
		// one override type can apply to either.
		map(ArrayNode.class, ArrayOverrideNode.class, new FieldOverrideMatchHandler());
		map(CollectionNode.class, ArrayOverrideNode.class, new FieldOverrideMatchHandler());
		map(ForeignKeyNode.class, ForeignKeyOverrideNode.class, new FieldOverrideMatchHandler());
		map(OneToOneNode.class, OneToOneOverrideNode.class, new FieldOverrideMatchHandler());
		map(TypekeyNode.class, TypekeyOverrideNode.class, new FieldOverrideMatchHandler());
		// Any DescriptionNode source matches any FullDescriptionNode target, whatever their
		// content.
		map(FullDescriptionNode.class, DescriptionNode.class, new AlwaysTrueMatchHandler());
		// From here on, most pairs compare two nodes of the same type by a key property.
		map(TypecodeNode.class, TypecodeNode.class, new TypecodeMatchHandler());
		map(TypefilterNode.class, TypefilterNode.class, new TypefilterMatchHandler());
		map(CategoryNode.class, CategoryNode.class, new CategoryMatchHandler());
		map(CategorylistNode.class, CategorylistNode.class, new CategoryListMatchHandler());
		map(TypecodelocalizationNode.class, TypecodelocalizationNode.class, new TypecodeLocalizationMatchHandler());
		map(IncludeNode.class, IncludeNode.class, new IncludeMatchHandler());
		map(ExcludeNode.class, ExcludeNode.class, new ExcludeMatchHandler());
		map(ColumnParamNode.class, ColumnParamNode.class, new ColumnParamMatcher());
		// EventsNode and LocalizedNode pairs match unconditionally, so any two such nodes pair up,
		// while single EventNode entries are still matched by name.
		map(EventsNode.class, EventsNode.class, new AlwaysTrueMatchHandler());
		map(EventNode.class, EventNode.class, new EventMatchHandler());
		map(LocalizedNode.class, LocalizedNode.class, new AlwaysTrueMatchHandler());
	}

	/**
	 * Returns null when either the target class or the source class has no entry.
	 */
	private static MatchHandler lookup(Class<? extends PLXMLNode> targetType, Class<? extends PLXMLNode> sourceType) {
		Map<Class<? extends PLXMLNode>, MatchHandler> matchersBySourceType = MATCHERS_BY_SOURCE_TYPE_BY_TARGET_TYPE.get(targetType);
		return matchersBySourceType == null ? null : matchersBySourceType.get(sourceType);
	}

	/**
	 * Uses getClass() on both nodes, so a null node throws NullPointerException, and a missing
	 * handler yields false rather than an error.
	 */
	@Override
	public boolean matches(PLXMLNode target, PLXMLNode source) {
		MatchHandler matchHandler = lookup(target.getClass(), source.getClass());
		return matchHandler != null && matchHandler.matches(target, source);
	}

	/**
	 * Handlers are stateless, and a handler is only reached for the class pair it was registered
	 * under.
	 */
	private static interface MatchHandler {
		public boolean matches(PLXMLNode target, PLXMLNode source);
	}

	/**
	 * Casting the target to FieldNodeBase and the source to FieldOverrideNodeBase relies on the
	 * registered pairs being of those kinds.
	 */
	private static class FieldOverrideMatchHandler implements MatchHandler {
		@Override
		public boolean matches(PLXMLNode target, PLXMLNode source) {
			FieldNodeBase field = (FieldNodeBase) target;
			FieldOverrideNodeBase override = (FieldOverrideNodeBase) source;
			// Uses equals on the target name, so a null target name throws NullPointerException
			// and a null override name simply fails to match.
			return field.getName().equals(override.getName());
		}
	}

	/**
	 * Used where at most one node of the kind is expected to pair, so no property is compared.
	 */
	private static class AlwaysTrueMatchHandler implements MatchHandler {
		@Override
		public boolean matches(PLXMLNode target, PLXMLNode source) {
			return true;
		}
	}

	private static class TypecodeMatchHandler implements MatchHandler {
		@Override
		public boolean matches(PLXMLNode target, PLXMLNode source) {
			// Typecodes pair when their codes are equal, and the comparison is case-sensitive.
			return ((TypecodeNode) target).getCode().equals(((TypecodeNode) source).getCode());
		}
	}

	private static class TypefilterMatchHandler implements MatchHandler {
		@Override
		public boolean matches(PLXMLNode target, PLXMLNode source) {
			return ((TypefilterNode) target).getName().equals(((TypefilterNode) source).getName());
		}
	}

	private static class CategoryMatchHandler implements MatchHandler {
		@Override
		public boolean matches(PLXMLNode target, PLXMLNode source) {
			CategoryNode targetCategory = (CategoryNode) target;
			CategoryNode sourceCategory = (CategoryNode) source;
			// Objects.equal treats two null typelists as equal. The codes, by contrast, are
			// compared with equals, so a null target code throws NullPointerException.
			return Objects.equal(targetCategory.getTypelist(), sourceCategory.getTypelist())
					&& targetCategory.getCode().equals(sourceCategory.getCode());
		}
	}

	private static class CategoryListMatchHandler implements MatchHandler {
		@Override
		public boolean matches(PLXMLNode target, PLXMLNode source) {
			// Category lists pair only on typelist, and a null target typelist throws
			// NullPointerException.
			return ((CategorylistNode) target).getTypelist().equals(((CategorylistNode) source).getTypelist());
		}
	}

	private static class TypecodeLocalizationMatchHandler implements MatchHandler {
		@Override
		public boolean matches(PLXMLNode target, PLXMLNode source) {
			// Localizations of one typecode pair when their locale values are equal.
			return ((TypecodelocalizationNode) target).getLocale().equals(((TypecodelocalizationNode) source).getLocale());
		}
	}

	private static class IncludeMatchHandler implements MatchHandler {
		@Override
		public boolean matches(PLXMLNode target, PLXMLNode source) {
			// Include and exclude entries each pair by code within their own node type, never
			// across types.
			return ((IncludeNode) target).getCode().equals(((IncludeNode) source).getCode());
		}
	}

	private static class ExcludeMatchHandler implements MatchHandler {
		@Override
		public boolean matches(PLXMLNode target, PLXMLNode source) {
			return ((ExcludeNode) target).getCode().equals(((ExcludeNode) source).getCode());
		}
	}

	private static class ColumnParamMatcher implements MatchHandler {
		@Override
		public boolean matches(PLXMLNode target, PLXMLNode source) {
			// Column parameters pair by name.
			return ((ColumnParamNode) target).getName().equals(((ColumnParamNode) source).getName());
		}
	}

	private static class EventMatchHandler implements MatchHandler {
		@Override
		public boolean matches(PLXMLNode target, PLXMLNode source) {
			// Individual events pair by name, inside an events element that always matches.
			return ((EventNode) target).getName().equals(((EventNode) source).getName());
		}
	}

}
