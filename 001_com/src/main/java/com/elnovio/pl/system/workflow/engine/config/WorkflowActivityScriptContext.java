/*
 * Builds the symbol table for workflow scripts that deal with activities. On top of the base
 * workflow symbols it exposes the current activity as Activity and other activities under their
 * logical names. Which of these carry values depends on the constructor used.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.workflow.Workflow;

import gw.lang.GosuShop;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class WorkflowActivityScriptContext extends WorkflowScriptContext {
	public static final String ACTIVITY_SYMBOL_NAME = "Activity";

	private ActivityBase _activity;
	private Map _otherActivitiesByName;

	/**
	 * Run-time form for step scripts: each existing activity is registered by logical name, and
	 * Activity has no value.
	 */
	public WorkflowActivityScriptContext(Workflow workflow) {
		super(workflow);

		_activity = null;
		ActivityBase[] activities = workflow.getActivities();
		for (int i = 0; i < activities.length; i++)
			addOtherActivity(activities[i].getLogicalName(), activities[i]);
	}

	/**
	 * Form for an activity's Init script: Activity is the new activity and no other names are
	 * registered.
	 */
	public WorkflowActivityScriptContext(Workflow workflow,
			ActivityBase activity) {
		super(workflow);

		_activity = activity;
	}

	/**
	 * Verification form with no values; callers add names through addOtherActivity.
	 */
	public WorkflowActivityScriptContext(WorkflowProcess process) {
		super(process);
	}

	public void addOtherActivity(String logicalName, ActivityBase activity) {
		if (_otherActivitiesByName == null)
			_otherActivitiesByName = new HashMap();

		// Keys are logical names, so a later activity with the same name replaces the earlier one.
		_otherActivitiesByName.put(logicalName, activity);
	}

	public SymbolSet.SymbolSetSymbolTable buildSymbols() {
		SymbolSet.SymbolSetSymbolTable symbols = (SymbolSet.SymbolSetSymbolTable) super
				.buildSymbols();

		symbols.putPCFVariable(GosuShop.createSymbol(ACTIVITY_SYMBOL_NAME,
				ActivityBase.TYPE.get(), _activity));

		if (_otherActivitiesByName != null) {
			Iterator iterator = _otherActivitiesByName.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String logicalName = (String) entry.getKey();

				// Activities with an empty logical name get no symbol.
				if (!StringUtils.isEmpty(logicalName)) {
					ActivityBase activity = (ActivityBase) entry.getValue();
					symbols.putPCFVariable(GosuShop.createSymbol(logicalName,
							ActivityBase.TYPE.get(), activity));
				}
			}
		}
		return symbols;

	}

}
