/*
 * Writes users and establishments through DatabaseHelper's DAOs: createUser inserts or updates a
 * user, while updateUser only updates a user row.
 */
package br.com.selrino.gestor.helpers;

import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.model.Establishment;
import br.com.selrino.gestor.model.User;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

public class UserHelper {

	private DatabaseHelper mDatabaseHelper;
	
	public UserHelper(DatabaseHelper databaseHelper) {
		mDatabaseHelper = databaseHelper;
	}

	public Dao.CreateOrUpdateStatus createUser(User user) throws Exception {
		return mDatabaseHelper.getUserDao().createOrUpdate(user);
	}

	/**
	 * The address list is turned into a JSON string and stored in the addresses field before the
	 * row is inserted.
	 */
	public void createEstablishment(Establishment establishment) throws Exception {
		Gson gson = new Gson();		
		establishment.setAddresses(gson.toJson(establishment.getAddressesList()));		
		mDatabaseHelper.getEstablishmentDao().create(establishment);
	}

	public int updateUser(User user) throws Exception {
		return mDatabaseHelper.getUserDao().update(user);
	}
	
}
