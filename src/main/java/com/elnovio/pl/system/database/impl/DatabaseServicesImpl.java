package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseServices;
import com.elnovio.pl.system.database.SafeOrderHandler;
import com.elnovio.pl.system.integration.messaging.events.GraphToTopLevelObjects;

import gw.util.concurrent.LockingLazyVar;

/**
 * The core implementation of {@link DatabaseServices}; {@link #init()} registers it with
 * {@link DatabaseDependencies}.
 */
public class DatabaseServicesImpl implements DatabaseServices
{

	/**
	 * The constructor is private, so this is the only way to create an instance. Each call
	 * registers a new one.
	 */
	public static void init()
	{
		DatabaseDependencies.setDatabaseServices(new DatabaseServicesImpl());
	}

	private DatabaseServicesImpl()
	{
	}

	/**
	 * The data model is looked up on every call, so a database must already be registered in
	 * DatabaseDependencies.
	 */
	public SafeOrderHandler getSafeOrderHandler()
	{
		return DatabaseDependencies.getDatabase().getDataModel();
	}

	/** Built from the data model's links on first use, then kept. */
	private final LockingLazyVar<GraphToTopLevelObjects> _graphToTopLevelObjects = LockingLazyVar.make(GraphToTopLevelObjects::create);

	public GraphToTopLevelObjects getGraphToTopLevelObjects()
	{
		return _graphToTopLevelObjects.get();
	}

}
