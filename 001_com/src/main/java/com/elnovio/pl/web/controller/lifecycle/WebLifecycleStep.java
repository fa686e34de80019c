/*
 * Base for request lifecycle steps. Each instance gets a StepId whose ordinal comes from a static
 * counter, so comparing ids orders steps by construction order. Subclasses implement execute and
 * can iterate the session navigator's active locations or the top widgets of a location.
 */
package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.screen.ScreenRefWidget;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.navigation.wizard.IWizardStepSet;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.Assert;

import java.util.Iterator;

import org.apache.commons.collections.IteratorUtils;

public abstract class WebLifecycleStep {
	private StepId _stepId = new StepId();

	/**
	 * Matches widgets other than screens, wizard step sets and screen references.
	 */
	static private final PCFElementFindCriteria _notScreenCriterion = new PCFElementFindCriteria() {
		public boolean isMatch(PCFElement pcfElement) {
			return pcfElement instanceof Widget
					&& !(pcfElement instanceof ScreenWidget)
					&& !(pcfElement instanceof IWizardStepSet)
					&& !(pcfElement instanceof ScreenRefWidget);
		}
	};

	public StepId getStepId() {
		return _stepId;
	}

	public abstract void execute(WebRequestInfo requestInfo) throws Throwable;

	protected Iterator iterateActiveLocations(WebRequestInfo requestInfo) {
		Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
		return navigator.iterateActiveLocations();
	}

	protected static Iterator iterateTopWidgetsInLocation(Location location,
															boolean allowScreen) {
		// A location without a screen yields an empty iterator, whatever allowScreen is.
		if (location.getScreen() != null) {
			// With allowScreen, every widget child is returned; otherwise screen-like children are
			// filtered out by _notScreenCriterion.
			if (allowScreen) {
				return location
						.iterateChildren(PCFElementByClassCriteria.WIDGET);
			} else {
				return location.iterateChildren(_notScreenCriterion);
			}
		} else {
			return IteratorUtils.EMPTY_ITERATOR;
		}
	}

	public static class StepId implements Comparable {
		private static int NEXT_ORDINAL = 0;

		/**
		 * The first StepId created gets 0, the next gets 1, and so on.
		 */
		private final int _ordinal = NEXT_ORDINAL++;

		/**
		 * Only WebLifecycleStep can create ids, so ordinals follow step construction.
		 */
		private StepId() {
		}

		public int compareTo(Object stepId) {
			Assert.check(!(stepId instanceof StepId) ? "Not a a valid instance: "
					+ stepId
					: null);
			// Only the sign of the difference matters; ordinals 2 and 5 give -3, so the earlier
			// step sorts first.
			return _ordinal - ((StepId) stepId)._ordinal;
		}
	}

}
