/*
 * Collects the lines of a V$-derived row source plan and, as each line arrives, splits the text
 * into one parsed plan per plan hash value and gathers that plan's peeked bind lines. addLine
 * passes each line to the parent and then to processPlanDetails, a state machine over four flags
 * that needs lines in their original order.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a row source plan type with peeked binds that was generated from V$ data
 */
public class VDollarPeekedBindRowSourcePlan extends RowSourcePlan {
    private boolean _foundPlanHashValuePrefix = false;
    private boolean _foundPeekedBindsPrefix = false;
    private boolean _fullPeekedBindsComplete = false;
    private boolean _inFullPeekedBindVariables = false;
    private List<ParsedVDollarPeekedBindRowSourcePlan> _parsedPlans;
    private ParsedVDollarPeekedBindRowSourcePlan _currentParsedPlan;
    private static final String PEEKED_BINDS_PREFIX = "Peeked Binds (identified by position):";

    public VDollarPeekedBindRowSourcePlan() {
        super(RowSourcePlanType.PEEKED_BINDS_V$);
        _parsedPlans = new ArrayList<>();
        _currentParsedPlan = null;
    }

    public int getNumberOfFoundPlans() {
        return _parsedPlans.size();
    }

    public List<ParsedVDollarPeekedBindRowSourcePlan> getParsedPlans() {
        return _parsedPlans;
    }

    /**
     * Compares with BigDecimal.equals, so scale matters and 123 does not match 123.0; returns null
     * when no plan matches.
     */
    public ParsedVDollarPeekedBindRowSourcePlan getParsedPlan(final BigDecimal planHashValue) {
        for (final ParsedVDollarPeekedBindRowSourcePlan parsedPlan : _parsedPlans) {
            if (parsedPlan.getPlanHashValue().equals(planHashValue)) {
                return parsedPlan;
            }
        }
        return null;
    }

    @Override
    public void addLine(final String line) {
        super.addLine(line);
        processPlanDetails(line);
    }

    private void processPlanDetails(final String line) {
        // A plan header starts a new parsed plan. When an earlier plan was seen, the bind flags
        // are reset so the next bind section is found afresh. Whatever follows the label is
        // trimmed and parsed as a number, and any non-numeric text there makes new BigDecimal
        // throw NumberFormatException.
        if (line.contains("Plan hash value:")) {
            if (_foundPlanHashValuePrefix) {
                // We found a plan hash value already, so we must have already been parsing a plan
                _foundPeekedBindsPrefix = false;
                _inFullPeekedBindVariables = false;
                _fullPeekedBindsComplete = false;
            }
            final String planHashValueString = line.substring(line.indexOf("Plan hash value:") + "Plan hash value:".length()).trim();
            final BigDecimal planHashValue = new BigDecimal(planHashValueString);
            _currentParsedPlan = new ParsedVDollarPeekedBindRowSourcePlan(planHashValue);
            _parsedPlans.add(_currentParsedPlan);
            _foundPlanHashValuePrefix = true;
        }
        if (line.contains(PEEKED_BINDS_PREFIX)) {
            _foundPeekedBindsPrefix = true;
        }
        // After the peeked-binds heading, the first blank line opens the bind section and the
        // second closes it. Further blank lines are ignored until the next plan header resets the
        // flags.
        if (_foundPeekedBindsPrefix && !_fullPeekedBindsComplete && line.trim().length() == 0) {
            if (!_inFullPeekedBindVariables) {
                _inFullPeekedBindVariables = true;
            } else {
                _inFullPeekedBindVariables = false;
                _fullPeekedBindsComplete = true;
            }
        }
        // Only non-blank lines between those two blank lines are recorded, and each goes to the
        // plan begun by the latest hash value header.
        if (_inFullPeekedBindVariables && line.trim().length() > 0) {
            _currentParsedPlan.addBindVariableString(line);
        }
    }
}
