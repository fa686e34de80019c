package com.elnovio.pl.web.auth;

import com.elnovio.pl.web.navigation.page.PageConfig;

/**
 * Configuration class for the Login page.
 */
@SuppressWarnings("UnusedDeclaration")
public class LoginPageConfig extends PageConfig {

}
