package app.favorites;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One saved reference (phone number, bill reference, ...) of the frecuentes table. clasificacion
 * tells the screen it belongs to and sku the product, empty when the screen has none.
 */
@Entity(tableName = "frecuentes")
public class FavoriteItem {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int id;

    @NonNull
    @ColumnInfo(name = "referencia")
    private String reference = "";

    @NonNull
    @ColumnInfo(name = "alias")
    private String alias = "";

    @ColumnInfo(name = "clasificacion")
    private int classification;

    @NonNull
    @ColumnInfo(name = "sku")
    private String sku = "";

    public FavoriteItem() {
    }

    @Ignore
    public FavoriteItem(@NonNull String reference, @NonNull String alias, int classification, @NonNull String sku) {
        this.reference = reference;
        this.alias = alias;
        this.classification = classification;
        this.sku = sku;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @NonNull
    public String getReference() {
        return reference;
    }

    public void setReference(@NonNull String reference) {
        this.reference = reference;
    }

    @NonNull
    public String getAlias() {
        return alias;
    }

    public void setAlias(@NonNull String alias) {
        this.alias = alias;
    }

    public int getClassification() {
        return classification;
    }

    public void setClassification(int classification) {
        this.classification = classification;
    }

    @NonNull
    public String getSku() {
        return sku;
    }

    public void setSku(@NonNull String sku) {
        this.sku = sku;
    }
}
