package app.favorites;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.room.Room;

import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.persistance.db.AppDatabase;

/**
 * Lists the saved references of one screen (clasificacion) and product (sku). Picking one hands it
 * to the target fragment and closes; the delete button removes it from the table and tells the
 * target, which clears its field when it shows that reference.
 */
public class FavoritesDialog extends DialogFragment {

    public interface FavoritesListener {
        void onFavoriteSelected(FavoriteItem favorite);
        void onFavoriteDeleted(FavoriteItem favorite);
    }

    private Context appContext;
    private int classification;
    private String sku;

    private AppDatabase database;
    private ListView listView;
    private TextView emptyView;

    /** The fragment manager's form, used when it rebuilds the dialog from its arguments. */
    public FavoritesDialog() {
    }

    public FavoritesDialog(Context context, int classification, String sku) {
        Bundle arguments = new Bundle();
        arguments.putInt("classification", classification);
        arguments.putString("sku", sku == null ? "" : sku);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = requireContext().getApplicationContext();
        classification = requireArguments().getInt("classification");
        sku = requireArguments().getString("sku");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_frecuentes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        database = Room.databaseBuilder(appContext, AppDatabase.class, "db-app").allowMainThreadQueries().build();

        listView = view.findViewById(R.id.frecuentes_list);
        emptyView = view.findViewById(R.id.frecuentes_txt_vacio);
        Button closeButton = view.findViewById(R.id.frecuentes_btn_cerrar);
        closeButton.setOnClickListener(v -> dismiss());

        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            FavoriteItem item = (FavoriteItem) parent.getItemAtPosition(position);
            FavoritesListener listener = getListener();
            dismiss();
            if (listener != null) {
                listener.onFavoriteSelected(item);
            }
        });
        loadFavorites();
    }

    private void loadFavorites() {
        List<FavoriteItem> items = database.getFrecuenteDao().getAll(classification, sku);
        listView.setAdapter(new FavoriteAdapter(requireContext(), items));
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void deleteFavorite(FavoriteItem item) {
        database.getFrecuenteDao().delete(item);
        loadFavorites();
        FavoritesListener listener = getListener();
        if (listener != null) {
            listener.onFavoriteDeleted(item);
        }
    }

    private FavoritesListener getListener() {
        Fragment target = getTargetFragment();
        return target instanceof FavoritesListener && target.isAdded() ? (FavoritesListener) target : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private class FavoriteAdapter extends ArrayAdapter<FavoriteItem> {

        FavoriteAdapter(Context context, List<FavoriteItem> items) {
            super(context, R.layout.adapter_frecuente, items);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.adapter_frecuente, parent, false);
            FavoriteItem item = getItem(position);
            ((TextView) row.findViewById(R.id.frecuente_txt_alias)).setText(item.getAlias());
            ((TextView) row.findViewById(R.id.frecuente_txt_referencia)).setText(item.getReference());
            ImageButton deleteButton = row.findViewById(R.id.frecuente_btn_eliminar);
            deleteButton.setOnClickListener(v -> deleteFavorite(item));
            return row;
        }
    }
}
