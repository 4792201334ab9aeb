/*
 * Implements the car-list data-access interface on a RoomDatabase. The constructor builds one
 * reusable statement object per write operation, and each binds a CarList's fields to positional
 * SQL parameters. Insert, delete and update each run their whole varargs batch inside one
 * transaction, so the batch commits or rolls back as a unit. Delete-all borrows a shared prepared
 * statement and returns it after the transaction ends. The read path runs a descending-id SELECT
 * and maps each cursor row back into a CarList, setting the id after construction.
 */
package com.welrolia.mycarbysql.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrolia.mycarbysql.model.CarList;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CarListDao_Impl implements CarListDao {
  // Database whose transactions and connections every method here uses; the adapters built in the
  // constructor are bound to it as well.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CarList> __insertionAdapterOfCarList;

  private final EntityDeletionOrUpdateAdapter<CarList> __deletionAdapterOfCarList;

  private final EntityDeletionOrUpdateAdapter<CarList> __updateAdapterOfCarList;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCarLists;

  public CarListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCarList = new EntityInsertionAdapter<CarList>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity with id 0 gets a fresh
        // autoincrement key, while a nonzero id is stored as given; OR ABORT makes a duplicate id
        // fail the statement.
        return "INSERT OR ABORT INTO `CarList` (`id`,`car_number`,`VIN_number`,`urea_box_cubage`,`max_torque`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CarList value) {
        // Parameter positions follow the column order in the INSERT text; each string field binds
        // NULL explicitly when it is null.
        stmt.bindLong(1, value.getId());
        if (value.getCarNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCarNumber());
        }
        if (value.getVIN() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVIN());
        }
        if (value.getUrea() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrea());
        }
        if (value.getMax() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMax());
        }
      }
    };
    this.__deletionAdapterOfCarList = new EntityDeletionOrUpdateAdapter<CarList>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, so the entity's other fields play no part; an id with no
        // row deletes nothing.
        return "DELETE FROM `CarList` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CarList value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCarList = new EntityDeletionOrUpdateAdapter<CarList>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten from the entity, and the WHERE clause uses that same id, so
        // the row keeps its key; an id with no matching row updates nothing.
        return "UPDATE OR ABORT `CarList` SET `id` = ?,`car_number` = ?,`VIN_number` = ?,`urea_box_cubage` = ?,`max_torque` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CarList value) {
        stmt.bindLong(1, value.getId());
        if (value.getCarNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCarNumber());
        }
        if (value.getVIN() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVIN());
        }
        if (value.getUrea() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrea());
        }
        if (value.getMax() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMax());
        }
        // Sixth parameter is the WHERE id, the same value bound at position 1.
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllCarLists = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM CARLIST";
      }
    };
  }

  @Override
  public void insertCarLists(final CarList... carLists) {
    // Blocking call, so it is checked against use inside a suspending transaction before any work
    // starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCarList.insert(carLists);
      // Reached only after every entity is written; an exception skips it, and endTransaction in
      // the finally block then rolls back the whole batch.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCarLists(final CarList... carLists) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The DELETE runs once per entity in array order; the affected-row total it returns is
      // discarded.
      __deletionAdapterOfCarList.handleMultiple(carLists);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updataCarLists(final CarList... carLists) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same per-entity pattern as delete; entities with unknown ids leave the table unchanged
      // without raising an error.
      __updateAdapterOfCarList.handleMultiple(carLists);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllCarLists() {
    __db.assertNotSuspendingTransaction();
    // The statement is borrowed before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCarLists.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCarLists.release(_stmt);
    }
  }

  @Override
  public List<CarList> getAllCarLists() {
    final String _sql = "SELECT *FROM CARLIST ORDER BY ID DESC";
    // Zero bind arguments, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name once, before the loop; a missing column throws instead
      // of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCarNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "car_number");
      final int _cursorIndexOfVINNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "VIN_number");
      final int _cursorIndexOfUreaBoxCubage = CursorUtil.getColumnIndexOrThrow(_cursor, "urea_box_cubage");
      final int _cursorIndexOfMaxTorque = CursorUtil.getColumnIndexOrThrow(_cursor, "max_torque");
      // Sized from the row count; an empty table yields an empty list, not null.
      final List<CarList> _result = new ArrayList<CarList>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpCarNumber;
        _tmpCarNumber = _cursor.getString(_cursorIndexOfCarNumber);
        final String _tmpVIN;
        _tmpVIN = _cursor.getString(_cursorIndexOfVINNumber);
        final String _tmpUrea;
        _tmpUrea = _cursor.getString(_cursorIndexOfUreaBoxCubage);
        final String _tmpMax;
        _tmpMax = _cursor.getString(_cursorIndexOfMaxTorque);
        // The constructor takes only the four text fields, so the id is read and set separately on
        // the next lines.
        final CarList _item = new CarList(_tmpCarNumber,_tmpVIN,_tmpUrea,_tmpMax);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are both released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
