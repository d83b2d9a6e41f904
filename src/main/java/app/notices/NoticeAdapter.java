/*
 * Renders each Aviso as a list row filled with its title, message, name, phone and email.
 */
package app.notices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.notificaciones.Aviso;

public class NoticeAdapter extends ArrayAdapter{
	/**
	 * This layout is inflated for every new row and must contain the five notificacion_ TextViews
	 * looked up below.
	 */
	private int layoutResource;

	public NoticeAdapter(Context context, int layoutResource){
		super(context, layoutResource);
		this.layoutResource = layoutResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Context context = parent.getContext();

		// The cast means the adapter must hold only Aviso objects.
		Aviso aviso = (Aviso) getItem(position);

		// A recycled row is reused as it is. Only a fresh row is inflated, with a null root, so
		// its root layout attributes are not resolved against the list.
		if (convertView == null){
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(layoutResource, null);
		}

		TextView titulo      = (TextView) convertView.findViewById(R.id.notificacion_titulo);
		TextView mensaje     = (TextView) convertView.findViewById(R.id.notificacion_mensaje);
		TextView departamento= (TextView) convertView.findViewById(R.id.notificacion_departamento);
		TextView telefono    = (TextView) convertView.findViewById(R.id.notificacion_telefono);
		TextView correo      = (TextView) convertView.findViewById(R.id.notificacion_correo);

		titulo.setText(aviso.getTitulo());
		mensaje.setText(aviso.getMensaje());
		departamento.setText(aviso.getNombre());
		telefono.setText(aviso.getTelefono());
		correo.setText(aviso.getEmail());

		return convertView;
	}
}
