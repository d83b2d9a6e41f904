package app.ui.store;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Producto;

/**
 * Grid of the virtual store's products: image, description and price of each. The images are
 * loaded with Glide for the activity, so loading stops with it.
 */
public class ProductoAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList productos;
    private final Activity activity;
    private final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));

    public ProductoAdapter(Context context, ArrayList productos, Activity activity) {
        this.context = context;
        this.productos = productos;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return productos == null ? 0 : productos.size();
    }

    @Override
    public Object getItem(int position) {
        return productos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((Producto) productos.get(position)).getIdCatalogoTiendaVirtual();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(activity).inflate(R.layout.tienda_virtual_item_producto, parent, false);
        }
        Producto producto = (Producto) getItem(position);

        TextView descripcion = v.findViewById(R.id.tienda_virtual_item_descripcion);
        TextView precio = v.findViewById(R.id.tienda_virtual_item_precio);
        ImageView imagen = v.findViewById(R.id.tienda_virtual_item_imagen);

        descripcion.setText(producto.getDescripcion());
        precio.setText(currencyFormat.format(producto.getPCompra()));
        if (producto.getLigaImagen() != null && !producto.getLigaImagen().isEmpty()) {
            Glide.with(activity).load(producto.getLigaImagen()).into(imagen);
        } else {
            Glide.with(activity).clear(imagen);
            imagen.setImageDrawable(null);
        }
        return v;
    }
}
