/*
 * Implements the abstract database for Room. createOpenHelper builds a SQLite open helper whose
 * RoomOpenHelper delegate creates, drops, opens and validates the `frecuentes` table and
 * room_master_table. createInvalidationTracker watches only `frecuentes`, and getFrecuenteDao
 * lazily builds one DAO bound to this instance. Opening goes through
 * configuration.sqliteOpenHelperFactory, and RoomOpenHelper calls the delegate hooks at the
 * matching points. clearAllTables deletes every row in a transaction and then checkpoints and
 * vacuums the file.
 */
package mx.com.calvanex.mtcapp.data.persistance.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.FrecuenteDao;
import dao.FrecuenteDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so the double-checked lazy creation in getFrecuenteDao hands other threads a fully
  // constructed DAO.
  private volatile FrecuenteDao _frecuenteDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 must match the @Database version. RoomOpenHelper compares the two
    // hash strings passed after the delegate with the hash stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column definitions must agree exactly with the expected TableInfo built in
        // onValidateSchema, or validation fails the next time the database opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `frecuentes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `referencia` TEXT NOT NULL, `alias` TEXT NOT NULL, `clasificacion` INTEGER NOT NULL, `sku` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single hash row, even if this runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd338ea2dab25b39fd883842b3eac5dba')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only `frecuentes` is dropped. Each registered callback then gets onDestructiveMigration
        // with the same database.
        _db.execSQL("DROP TABLE IF EXISTS `frecuentes`");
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
        // The database reference is stored before the invalidation tracker is initialized and
        // before callbacks run, so both see the opened database.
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
        // Each Column gives name, type, not-null flag, primary-key position (1 for id, 0 for the
        // rest) and no default value. The expected table also has no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsFrecuentes = new HashMap<String, TableInfo.Column>(5);
        _columnsFrecuentes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrecuentes.put("referencia", new TableInfo.Column("referencia", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrecuentes.put("alias", new TableInfo.Column("alias", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrecuentes.put("clasificacion", new TableInfo.Column("clasificacion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFrecuentes.put("sku", new TableInfo.Column("sku", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFrecuentes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFrecuentes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFrecuentes = new TableInfo("frecuentes", _columnsFrecuentes, _foreignKeysFrecuentes, _indicesFrecuentes);
        final TableInfo _existingFrecuentes = TableInfo.read(_db, "frecuentes");
        // Any difference between the expected table and the one read from disk, whether in
        // columns, foreign keys or indices, returns a failed result carrying both descriptions,
        // and the open does not go ahead.
        if (! _infoFrecuentes.equals(_existingFrecuentes)) {
          return new RoomOpenHelper.ValidationResult(false, "frecuentes(mx.com.calvanex.mtcapp.data.persistance.frecuente.ReferenciaFrecuente).\n"
                  + " Expected:\n" + _infoFrecuentes + "\n"
                  + " Found:\n" + _existingFrecuentes);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d338ea2dab25b39fd883842b3eac5dba", "85554cae1154b1e8948215b273dc494e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables and no views, the tracker reports changes to `frecuentes` alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "frecuentes");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `frecuentes`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally, so a failed DELETE is rolled back rather than left open.
      super.endTransaction();
      // A full WAL checkpoint writes the deletions into the main database file before it is
      // compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it runs only when no outer transaction is
      // still active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO class to the type converters it declares it needs.
    _typeConvertersMap.put(FrecuenteDao.class, FrecuenteDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs exist, so an empty set is returned.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns an empty list; version 1 has no auto-migrations.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public FrecuenteDao getFrecuenteDao() {
    // Fast path without locking. The synchronized re-check below ensures that at most one
    // FrecuenteDao_Impl is created.
    if (_frecuenteDao != null) {
      return _frecuenteDao;
    } else {
      synchronized(this) {
        if(_frecuenteDao == null) {
          _frecuenteDao = new FrecuenteDao_Impl(this);
        }
        return _frecuenteDao;
      }
    }
  }
}
