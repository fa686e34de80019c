package com.elnovio.pl.system.service;

/**
 * A service a ServiceFactory gives out.
 */
public interface Service
{
}
