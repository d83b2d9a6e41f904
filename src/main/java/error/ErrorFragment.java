/*
 * Shows the details of a failed transaction and offers two actions. onCreate reads a
 * TransactionData from the fragment arguments, onCreateView fills four text views from it, and the
 * buttons either open the phone dialer for support or go back through the host activity.
 */
package error;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.extradata.TransactionData;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;

public class ErrorFragment extends Fragment{

    private TransactionData transactionData;

    private TextView numberView;
    private TextView referenceView;
    private TextView descriptionView;
    private TextView operationTypeView;


    private Button homeButton;
    private Button callButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        // Arguments holding a TransactionData under the key TransactionData must be set before the
        // fragment is created, because onCreateView reads it without null checks.
        transactionData = bundle.getParcelable("TransactionData");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_error, container, false);

        callButton = view.findViewById(R.id.error_btn_llamar_ejecutivo);
        homeButton = view.findViewById(R.id.error_ir_inicio);


        numberView = view.findViewById(R.id.error_id_numero);
        referenceView = view.findViewById(R.id.error_txtView_referencia_txt);
        descriptionView = view.findViewById(R.id.error_txtView_descripcion_txt);
        operationTypeView = view.findViewById(R.id.error_tipo_operacion);

        String fragmentErrorTitulo = getString(R.string.error_fragment_titulo_error);
        // The title string carries a {numero} placeholder, which is replaced by the transaction
        // code.
        fragmentErrorTitulo = fragmentErrorTitulo.replace("{numero}", transactionData.getCodigo());
        numberView.setText(fragmentErrorTitulo);
        referenceView.setText(transactionData.getReferencia());
        descriptionView.setText(transactionData.getDescripcion());
        operationTypeView.setText(transactionData.getTipoOperacion());


        callButton.setOnClickListener(view1 -> onCallExecutiveClicked(view1));
        homeButton.setOnClickListener(view1 -> onHomeClicked(view1));

        return view;
    }

    private void onCallExecutiveClicked(View view){
        callSupport();
    }

    private void onHomeClicked(View view){
        goBack();
    }

    /**
     * The host is cast to MainActivity; if that cast or the back call fails, the error is ignored
     * and nothing happens.
     */
    public void goBack(){
        try{
            ((MainActivity)getActivity()).onBackPressed();
        }
        catch (Exception e){

        }

    }


    public void callSupport(){
        try {
            // ACTION_DIAL only opens the dialer with the number filled in. No call is placed, and
            // no call permission is needed.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:5550000000"));
            startActivity(callIntent);
        }
        catch (Exception e) {
            // Shown when no activity can handle the dial request or starting it fails.
            Toast.makeText(getContext(),"No se pudo completar la solicitud.",Toast.LENGTH_SHORT).show();
        }

    }
}
