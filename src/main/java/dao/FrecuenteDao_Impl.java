package dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.lang.Class;
import java.lang.Integer;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.favorites.FavoriteItem;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FrecuenteDao_Impl implements FrecuenteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FavoriteItem> __insertionAdapterOfFavoriteItem;

  private final EntityDeletionOrUpdateAdapter<FavoriteItem> __deletionAdapterOfFavoriteItem;

  public FrecuenteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavoriteItem = new EntityInsertionAdapter<FavoriteItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets SQLite assign the id of a row that was never stored (id 0).
        return "INSERT OR ABORT INTO `frecuentes` (`id`,`referencia`,`alias`,`clasificacion`,`sku`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteItem value) {
        stmt.bindLong(1, value.getId());
        if (value.getReference() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReference());
        }
        if (value.getAlias() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAlias());
        }
        stmt.bindLong(4, value.getClassification());
        if (value.getSku() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSku());
        }
      }
    };
    this.__deletionAdapterOfFavoriteItem = new EntityDeletionOrUpdateAdapter<FavoriteItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `frecuentes` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteItem value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public long insert(final FavoriteItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFavoriteItem.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final FavoriteItem item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfFavoriteItem.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FavoriteItem find(final String referencia, final Integer clasificacion, final String sku) {
    final String _sql = "SELECT * FROM frecuentes WHERE referencia = ? AND clasificacion = ? AND sku = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (referencia == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, referencia);
    }
    _argIndex = 2;
    if (clasificacion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, clasificacion);
    }
    _argIndex = 3;
    if (sku == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sku);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final FavoriteItem _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverterFavoriteItem(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FavoriteItem> getAll(final Integer clasificacion, final String sku) {
    final String _sql = "SELECT * FROM frecuentes WHERE clasificacion = ? AND sku = ? ORDER BY alias";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (clasificacion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, clasificacion);
    }
    _argIndex = 2;
    if (sku == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sku);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<FavoriteItem> _result = new ArrayList<FavoriteItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavoriteItem _item;
        _item = __entityCursorConverterFavoriteItem(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private FavoriteItem __entityCursorConverterFavoriteItem(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "referencia");
    final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
    final int _cursorIndexOfClassification = CursorUtil.getColumnIndexOrThrow(_cursor, "clasificacion");
    final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
    final FavoriteItem _entity;
    _entity = new FavoriteItem();
    final int _tmpId;
    _tmpId = _cursor.getInt(_cursorIndexOfId);
    _entity.setId(_tmpId);
    final String _tmpReference;
    if (_cursor.isNull(_cursorIndexOfReference)) {
      _tmpReference = null;
    } else {
      _tmpReference = _cursor.getString(_cursorIndexOfReference);
    }
    _entity.setReference(_tmpReference);
    final String _tmpAlias;
    if (_cursor.isNull(_cursorIndexOfAlias)) {
      _tmpAlias = null;
    } else {
      _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
    }
    _entity.setAlias(_tmpAlias);
    final int _tmpClassification;
    _tmpClassification = _cursor.getInt(_cursorIndexOfClassification);
    _entity.setClassification(_tmpClassification);
    final String _tmpSku;
    if (_cursor.isNull(_cursorIndexOfSku)) {
      _tmpSku = null;
    } else {
      _tmpSku = _cursor.getString(_cursorIndexOfSku);
    }
    _entity.setSku(_tmpSku);
    return _entity;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
