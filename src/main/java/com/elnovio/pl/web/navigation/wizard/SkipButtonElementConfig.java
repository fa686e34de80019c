/*
 * Marker configuration type for a wizard's skip button element.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.PCFElementConfig;

public class SkipButtonElementConfig extends PCFElementConfig
{
}
