/*
 * Chains ClassAnalyzer sources: it asks each in the order added, returns the first non-null
 * descriptor, and caches results by class name.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer.impl;

import com.elnovio.pl.metadata.codegen.classanalyzer.ClassAnalyzer;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassDescriptor;

import java.util.ArrayList;
import java.util.HashMap;

public class CompoundClassAnalyzer implements ClassAnalyzer {

	private final ArrayList<ClassAnalyzer> _analyzers = new ArrayList<>();
	private final HashMap<String, ClassDescriptor> _classCache = new HashMap<>();

	public void addAnalyzer(ClassAnalyzer analyzer) {
		_analyzers.add(analyzer);
	}

	@Override
	public ClassDescriptor getClass(String className) {
		// A cached null looks the same as a missing entry, so unresolved names are queried again
		// on every call. Resolved names are served from the map.
		ClassDescriptor result = _classCache.get(className);
		if (result == null) {
			for (ClassAnalyzer analyzer : _analyzers) {
				result = analyzer.getClass(className);
				if (result != null) {
					break;
				}
			}
		}
		_classCache.put(className, result);
		return result;
	}

}
