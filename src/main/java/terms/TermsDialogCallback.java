package terms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.Registro;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

/**
 * Auto-registration notice shown from Home: it shows the startup data's "registro" text and offers
 * the deposits screen, which the host activity (TermsDialogListener) opens.
 */
public class TermsDialogCallback extends DialogFragment {

    /** The host activity; receives R.layout.fragment_depositos when the deposit button is tapped. */
    public interface TermsDialogListener {
        void onItemClick(int itemId);
    }

    public static TermsDialogCallback newInstance() {
        return new TermsDialogCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_autoregistro, container, false);
        TextView message = view.findViewById(R.id.autoregistro_dialog_mensaje);
        Button acceptButton = view.findViewById(R.id.autoregistro_dialog_btn_aceptar);

        StartUpData data = ((Configuracion) requireContext().getApplicationContext()).getStartUpData();
        Registro registro = data != null && data.getParametros() != null ? data.getParametros().getRegistro() : null;
        message.setText(registro != null && registro.getLabel() != null ? registro.getLabel() : "");

        acceptButton.setOnClickListener(v -> dismiss());
        view.findViewById(R.id.autoregistro_dialog_btn_depositar).setOnClickListener(v -> {
            dismiss();
            if (getActivity() instanceof TermsDialogListener) {
                ((TermsDialogListener) getActivity()).onItemClick(R.layout.fragment_depositos);
            }
        });
        return view;
    }
}
