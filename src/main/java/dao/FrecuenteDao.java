package dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.favorites.FavoriteItem;

/**
 * Access to the frecuentes table. Every lookup is scoped by clasificacion (the screen) and sku
 * (the product, empty when the screen has none).
 */
@Dao
public interface FrecuenteDao {

    @Query("SELECT * FROM frecuentes WHERE referencia = :referencia AND clasificacion = :clasificacion AND sku = :sku LIMIT 1")
    FavoriteItem find(String referencia, Integer clasificacion, String sku);

    @Query("SELECT * FROM frecuentes WHERE clasificacion = :clasificacion AND sku = :sku ORDER BY alias")
    List<FavoriteItem> getAll(Integer clasificacion, String sku);

    @Insert
    long insert(FavoriteItem item);

    @Delete
    int delete(FavoriteItem item);
}
