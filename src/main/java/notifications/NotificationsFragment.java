package notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.api.ApiClient;
import app.notices.NoticeAdapter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.notificaciones.Aviso;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;
import mx.com.calvanex.mtcapp.utils.Configuracion;

/**
 * Lists the notices (comunicados) published for this store and chain.
 */
public class NotificationsFragment extends Fragment {

    private ListView noticesList;
    private TextView emptyText;
    private ProgressBar progress;
    private NoticeAdapter adapter;
    private Disposable request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notificaciones, container, false);
        noticesList = view.findViewById(R.id.notificaciones_lista);
        emptyText = view.findViewById(R.id.notificaciones_sin_avisos);
        progress = view.findViewById(R.id.notificaciones_progress);

        adapter = new NoticeAdapter(requireContext(), R.layout.adapter_notificacion);
        noticesList.setAdapter(adapter);
        noticesList.setEmptyView(emptyText);
        emptyText.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notices are being read, so the toolbar badge is cleared.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBadgeVisible(false);
        }
        loadNotices();
    }

    private void loadNotices() {
        try {
            Configuracion configuracion = (Configuracion) requireContext().getApplicationContext();
            Datos datos = configuracion.getStartUpData().getParametros().getDatos();
            progress.setVisibility(View.VISIBLE);
            ApiClient.getInstance().getService()
                    .getNotices(configuracion.getAppId(), datos.getIdTienda(), datos.getIdCadena())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<Aviso>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            request = d;
                        }

                        @Override
                        public void onNext(List<Aviso> avisos) {
                            showNotices(avisos);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showError();
                        }

                        @Override
                        public void onComplete() {
                            progress.setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            showError();
        }
    }

    private void showNotices(List<Aviso> avisos) {
        progress.setVisibility(View.GONE);
        adapter.clear();
        if (avisos != null) {
            adapter.addAll(avisos);
        }
        emptyText.setText("No hay avisos.");
    }

    private void showError() {
        progress.setVisibility(View.GONE);
        adapter.clear();
        emptyText.setText(getString(R.string.error_generico));
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        if (request != null) {
            request.dispose();
        }
        super.onDestroyView();
    }
}
