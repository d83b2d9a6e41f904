/*
 * Pager adapter with one page per layout id whose card views report clicks through a listener.
 * instantiateItem wires cards by position: page 0 has four cards and page 2 has two. Page 1 shows
 * the bets card only when the module list holds id 15 or 2018. The view for page 1 is kept, so
 * showSimOptions can later reveal its Sim and Esim cards for provider 1. The listener must be set
 * before any card is clicked.
 */
package app.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.Modulo;

public class ModuloPagerAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * One layout per page; the page count is its length, and positions 0 to 2 expect the card ids
     * wired in instantiateItem.
     */
    private int[] layoutIds;
    private List<Modulo> modulos;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Set by the caller; onClick calls it directly, so it must be assigned before a card is
     * tapped.
     */
    public OnModuloClickListener listener;
    /**
     * Page 1's view, null until the pager instantiates that page.
     */
    private View currentView;

    public ModuloPagerAdapter(Context context, int[] layoutIds, List<Modulo> modulos) {
        this.context = context;
        this.layoutIds = layoutIds;
        this.modulos= modulos;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed in is the view itself, because isViewFromObject compares by identity.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {

        return layoutIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Not attached on inflate; it is added to the container explicitly on the next line.
        View view= inflater.inflate(layoutIds[position], container, false);
        container.addView(view);
        if(position == 0){
            view.findViewById(R.id.cViewModuloTae).setOnClickListener(this);
            view.findViewById(R.id.cViewModuloServicios).setOnClickListener(this);
            view.findViewById(R.id.cViewModuloPrepago).setOnClickListener(this);
            view.findViewById(R.id.cViewModuloPin).setOnClickListener(this);
        }else if (position == 1){
            // Hidden by default and shown again inside the loop only when a matching module id is
            // present.
            view.findViewById(R.id.cViewModuloApuestas).setVisibility(View.GONE);
            for (Modulo m: modulos) {
                // This listener is set inside the loop, so the RI card is wired only when modulos
                // has at least one entry.
                view.findViewById(R.id.cViewModuloRI).setOnClickListener(this);
                if(m.getIdModulo() == 15 || m.getIdModulo() == 2018){
                    view.findViewById(R.id.cViewModuloApuestas).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.cViewModuloApuestas).setOnClickListener(this);
                }
            }

            view.findViewById(R.id.cViewModuloPagosEfectivo).setOnClickListener(this);
            view.findViewById(R.id.cViewModuloEsim).setOnClickListener(this);
        }else if (position ==2){
            view.findViewById(R.id.cViewModuloCobros).setOnClickListener(this);
            view.findViewById(R.id.cViewModuloTravel).setOnClickListener(this);
        }
        // The page holding the Sim and Esim cards is kept for showSimOptions; the pager may
        // instantiate a neighbour after it.
        if (position == 1) currentView = view;
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public interface OnModuloClickListener{
        void onModuloSelected(int moduloId);
    }

    @Override
    public void onClick(View view) {
        // Each view registered with this listener is a CardView, and the card's resource id is
        // what the listener receives.
        CardView v = (CardView) view;
        listener.onModuloSelected(v.getId());
    }


    /**
     * Only provider id 1 changes anything: modules 18 or 2021 show the Esim card, and 19 or 2022
     * show the Sim card. If page 1 has not been built, currentView is null and the resulting
     * exception is caught, leaving the pager unchanged.
     */
    public void showSimOptions(int idProveedor) {
        try {

            for (Modulo m: modulos) {

                if(idProveedor == 1){
                    if(m.getIdModulo() == 18 || m.getIdModulo() == 2021) {
                        currentView.findViewById(R.id.cViewModuloEsim).setVisibility(View.VISIBLE);
                        currentView.findViewById(R.id.cViewModuloEsim).setOnClickListener(this);
                    }
                    if(m.getIdModulo() == 19 || m.getIdModulo() == 2022){
                        currentView.findViewById(R.id.cViewModuloSim).setVisibility(View.VISIBLE);
                        currentView.findViewById(R.id.cViewModuloSim).setOnClickListener(this);
                    }
                }
            }
        }catch (Exception ex){

        }
    }
}
