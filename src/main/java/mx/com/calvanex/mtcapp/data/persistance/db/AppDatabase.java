package mx.com.calvanex.mtcapp.data.persistance.db;

import androidx.room.RoomDatabase;

import dao.FrecuenteDao;

/**
 * Room supplies the concrete subclass, AppDatabase_Impl, and getFrecuenteDao hands out one shared
 * DAO.
 */
public abstract class AppDatabase extends RoomDatabase {

    public abstract FrecuenteDao getFrecuenteDao();
}
