/*
 * Opens the app's single SQLite database through ORMLite and hands out its DAOs. On first creation
 * it makes all six tables and fills the breed table from the asset file. A version change drops
 * every table and runs creation again, so stored data is lost. getDataBaseHelper keeps one
 * instance, bound to the application context.
 */
package com.ixdevia.pet.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixdevia.pet.database.db.Day;
import com.ixdevia.pet.database.db.Other;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.Sport;
import com.ixdevia.pet.database.db.T_breed;
import com.ixdevia.pet.database.db.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

import dolphin.tools.util.LogUtil;

/**
 * The app's one database. The breed list is read from assets/breeds.txt, one breed a line:
 * type (1 cat, 2 dog), Chinese name, size code 0..4 (MathUtil.getFactor), e.g. "2,金毛,3".
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "pet.db";
	/**
	 * Raising this runs onUpgrade on existing installs, which deletes all rows, not just the
	 * changed tables.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String BREED_FILE = "breeds.txt";

	private static DatabaseHelper helper;

	private Context context;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * One helper per application; a new application (as each test run has) gets a new one.
	 */
	public static synchronized DatabaseHelper getDataBaseHelper(Context context) {
		Context app = context.getApplicationContext();
		// Compared by identity, so a call from another context of the same application reuses the
		// instance.
		if (helper == null || helper.context != app) {
			helper = new DatabaseHelper(app);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, Pet.class);
			TableUtils.createTable(connectionSource, Day.class);
			TableUtils.createTable(connectionSource, Sport.class);
			TableUtils.createTable(connectionSource, Other.class);
			TableUtils.createTable(connectionSource, T_breed.class);
			// Breeds are only loaded here, so a changed breeds.txt reaches a device only with a
			// new database.
			loadBreeds();
		} catch (SQLException e) {
			LogUtil.e("创建数据表失败: " + e);
			// Rethrown so creation fails; SQLiteOpenHelper rolls back and tries onCreate again on
			// the next open.
			throw new RuntimeException(e);
		} catch (IOException e) {
			LogUtil.e("读取品种列表失败: " + e);
			throw new RuntimeException(e);
		}
	}

	private void loadBreeds() throws IOException, SQLException {
		Dao<T_breed, Integer> breedDao = getBreedDao();
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(BREED_FILE), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split(",");
				// Blank or short lines are skipped, and fields past the third are ignored. A
				// non-numeric size throws NumberFormatException.
				if (parts.length < 3) {
					continue;
				}
				T_breed breed = new T_breed();
				breed.setType(parts[0].trim());
				breed.setCn(parts[1].trim());
				breed.setSize(Integer.parseInt(parts[2].trim()));
				breedDao.create(breed);
			}
		} finally {
			// Closed in finally so the asset stream is released even when a row fails.
			reader.close();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// ignoreErrors=true lets a missing table pass instead of aborting the upgrade.
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, Pet.class, true);
			TableUtils.dropTable(connectionSource, Day.class, true);
			TableUtils.dropTable(connectionSource, Sport.class, true);
			TableUtils.dropTable(connectionSource, Other.class, true);
			TableUtils.dropTable(connectionSource, T_breed.class, true);
		} catch (SQLException e) {
			LogUtil.e("删除数据表失败: " + e);
			throw new RuntimeException(e);
		}
		// Recreates the empty tables and reloads the breeds.
		onCreate(database, connectionSource);
	}

	public Dao<User, Integer> getUserDao() throws SQLException {
		return getDao(User.class);
	}

	public Dao<Pet, Integer> getPetDao() throws SQLException {
		return getDao(Pet.class);
	}

	public Dao<Day, Integer> getDayDao() throws SQLException {
		return getDao(Day.class);
	}

	public Dao<Sport, Integer> getSportDao() throws SQLException {
		return getDao(Sport.class);
	}

	public Dao<T_breed, Integer> getBreedDao() throws SQLException {
		return getDao(T_breed.class);
	}

	public Dao<Other, Integer> getOtherDao() throws SQLException {
		return getDao(Other.class);
	}

}
