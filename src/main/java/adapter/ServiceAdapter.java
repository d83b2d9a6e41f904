package adapter;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mx.com.calvanex.mtcapp.data.model.startup.ClasificacionTienda;

/**
 * Check list of the services and products a store can offer. Each row starts ticked as its
 * seleccionado says and writes every change back into the item.
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {

    private final List clasificaciones;

    public ServiceAdapter(List clasificaciones) {
        this.clasificaciones = clasificaciones != null ? clasificaciones : new ArrayList();
    }

    /**
     * Ids of the ticked items, in list order.
     */
    public List<Integer> getSeleccionados() {
        List<Integer> seleccionados = new ArrayList<>();
        for (Object objeto : clasificaciones) {
            ClasificacionTienda clasificacion = (ClasificacionTienda) objeto;
            if (Boolean.TRUE.equals(clasificacion.getSeleccionado())) {
                seleccionados.add(clasificacion.getId());
            }
        }
        return seleccionados;
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckBox checkBox = new CheckBox(parent.getContext());
        checkBox.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ServiceViewHolder(checkBox);
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        ClasificacionTienda clasificacion = (ClasificacionTienda) clasificaciones.get(position);
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(clasificacion.getDescripcion());
        holder.checkBox.setChecked(Boolean.TRUE.equals(clasificacion.getSeleccionado()));
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> clasificacion.setSeleccionado(checked));
    }

    @Override
    public int getItemCount() {
        return clasificaciones.size();
    }

    static class ServiceViewHolder extends RecyclerView.ViewHolder {

        final CheckBox checkBox;

        ServiceViewHolder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}
