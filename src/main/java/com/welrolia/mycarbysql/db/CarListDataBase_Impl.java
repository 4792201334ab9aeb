/*
 * Concrete Room database for the CarList schema. Its open-helper callback creates the CarList
 * table and Room's bookkeeping table, and checks an existing CarList table column by column
 * against the expected shape. It also passes create, open and destructive-migration events on to
 * registered callbacks. The invalidation tracker watches only CarList. clearAllTables empties the
 * table in a transaction and then reclaims file space. The DAO is created once, on first request,
 * with double-checked locking.
 */
package com.welrolia.mycarbysql.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CarListDataBase_Impl extends CarListDataBase {
  // volatile, so a thread that sees a non-null value in the unlocked check of getCarListDao also
  // sees the fully built DAO.
  private volatile CarListDao _carListDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 matches the @Database version; the two strings at the end are the schema
    // identity values RoomOpenHelper compares with room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only id is NOT NULL; the four TEXT columns accept NULL, which matches the null binds in
        // the DAO.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CarList` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `car_number` TEXT, `VIN_number` TEXT, `urea_box_cubage` TEXT, `max_torque` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'af45d8b2d5db62c1081d71943d8108a5')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on destructive migration, and registered callbacks are notified afterwards with the
        // same database.
        _db.execSQL("DROP TABLE IF EXISTS `CarList`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and change tracking is started before user callbacks run, so
        // those callbacks can already query.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCarList = new HashMap<String, TableInfo.Column>(5);
        // Arguments are name, type, NOT NULL flag, primary-key position (1 for id, 0 for the other
        // columns) and no default value.
        _columnsCarList.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarList.put("car_number", new TableInfo.Column("car_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarList.put("VIN_number", new TableInfo.Column("VIN_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarList.put("urea_box_cubage", new TableInfo.Column("urea_box_cubage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCarList.put("max_torque", new TableInfo.Column("max_torque", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCarList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCarList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCarList = new TableInfo("CarList", _columnsCarList, _foreignKeysCarList, _indicesCarList);
        final TableInfo _existingCarList = TableInfo.read(_db, "CarList");
        // Any difference in columns, keys or indices makes the result invalid, with the expected
        // and found shapes in its message.
        if (! _infoCarList.equals(_existingCarList)) {
          return new RoomOpenHelper.ValidationResult(false, "CarList(com.welrolia.mycarbysql.model.CarList).\n"
                  + " Expected:\n" + _infoCarList + "\n"
                  + " Found:\n" + _existingCarList);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "af45d8b2d5db62c1081d71943d8108a5", "57014081b39770e7acfcc6ccc4eeb453");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory picks the concrete SQLite helper; the callback above reaches it
    // through the configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Empty shadow-table and view maps, so CarList is the only table observed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CarList");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CarList`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has closed, a full WAL checkpoint flushes the deletion into the main
      // file; VACUUM runs only when no outer transaction is still open, since SQLite refuses
      // VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CarListDao getCarListDao() {
    // Lock-free fast path; the second null check inside the lock stops two threads from each
    // creating a DAO.
    if (_carListDao != null) {
      return _carListDao;
    } else {
      synchronized(this) {
        if(_carListDao == null) {
          _carListDao = new CarListDao_Impl(this);
        }
        return _carListDao;
      }
    }
  }
}
