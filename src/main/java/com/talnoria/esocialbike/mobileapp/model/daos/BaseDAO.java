package com.talnoria.esocialbike.mobileapp.model.daos;

/**
 * Common base of the DAOs over the local database opened by SQLiteManager.
 */
public abstract class BaseDAO {
}
