/*
 * Declares a Room database at schema version 1 with FavoriteItem as its only entity, and exposes
 * FrecuenteDao through one abstract getter.
 */
package mx.com.calvanex.mtcapp.data.persistance.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.favorites.FavoriteItem;

import dao.FrecuenteDao;

@Database(entities = {FavoriteItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract FrecuenteDao getFrecuenteDao();
}
