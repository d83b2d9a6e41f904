package app.favorites;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.room.Room;

import com.google.android.material.textfield.TextInputEditText;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.persistance.db.AppDatabase;

/**
 * Saves the given reference under an alias for one screen (clasificacion) and product (sku). The
 * target fragment hears onFavoriteSaved(reference, 0) when the reference is stored (or was stored
 * already) and a non-zero code when it could not be saved.
 */
public class NewFavoriteDialog extends DialogFragment {

    public interface NewFavoriteListener {
        void onFavoriteSaved(String reference, Integer result);
    }

    private Context appContext;
    private int classification;
    private String reference;
    private String sku;

    private TextInputEditText aliasInput;

    /** The fragment manager's form, used when it rebuilds the dialog from its arguments. */
    public NewFavoriteDialog() {
    }

    public NewFavoriteDialog(Context context, int classification, String reference, String sku) {
        Bundle arguments = new Bundle();
        arguments.putInt("classification", classification);
        arguments.putString("reference", reference == null ? "" : reference);
        arguments.putString("sku", sku == null ? "" : sku);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = requireContext().getApplicationContext();
        classification = requireArguments().getInt("classification");
        reference = requireArguments().getString("reference");
        sku = requireArguments().getString("sku");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_frecuentes_nuevo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView referenceView = view.findViewById(R.id.frecuentes_nuevo_txt_referencia);
        aliasInput = view.findViewById(R.id.frecuentes_nuevo_editText_alias);
        Button saveButton = view.findViewById(R.id.frecuentes_nuevo_btn_guardar);
        Button cancelButton = view.findViewById(R.id.frecuentes_nuevo_btn_cancelar);

        referenceView.setText(reference);
        saveButton.setOnClickListener(v -> save());
        cancelButton.setOnClickListener(v -> dismiss());
    }

    private void save() {
        String alias = String.valueOf(aliasInput.getText()).trim();
        int result = store(alias.isEmpty() ? reference : alias);
        Fragment target = getTargetFragment();
        dismiss();
        if (target instanceof NewFavoriteListener && target.isAdded()) {
            ((NewFavoriteListener) target).onFavoriteSaved(reference, result);
        }
    }

    /**
     * Returns 0 when the reference is in the table afterwards, -1 otherwise.
     */
    private int store(String alias) {
        if (reference.isEmpty()) {
            return -1;
        }
        AppDatabase database = Room.databaseBuilder(appContext, AppDatabase.class, "db-app").allowMainThreadQueries().build();
        try {
            if (database.getFrecuenteDao().find(reference, classification, sku) == null) {
                database.getFrecuenteDao().insert(new FavoriteItem(reference, alias, classification, sku));
            }
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            database.close();
        }
    }
}
