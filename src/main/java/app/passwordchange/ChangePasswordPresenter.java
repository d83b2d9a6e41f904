/*
 * Does the password-change work for a PasswordChangeView. The constructor takes the configuration
 * from the view's context and the API service from the ApiClient singleton. loadCashiers pushes
 * the cashier list from the stored startup data straight to the view, and changePassword sends the
 * signed payload. The request runs on the IO scheduler, and its result is delivered on the Android
 * main thread. There each outcome first hides the progress indicator and then reports success or
 * an error.
 */
package app.passwordchange;

import android.content.Context;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import app.api.ApiClient;
import app.api.ApiService;
import io.reactivex.schedulers.Schedulers;

import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class ChangePasswordPresenter
{
    private Configuracion configuration;
    private ApiService api;
    private PasswordChangeView view;

    /**
     * Stores the view and initializes the API and configuration collaborators.
     */
    public ChangePasswordPresenter(PasswordChangeView view)
    {
        this.view = view;
        // The view must already supply a context when this constructor runs, and the cast requires
        // that context to be a Configuracion.
        this.configuration = (Configuracion) getContext();
        this.api = ApiClient.getInstance().getService();
    }

    /**
     * Loads the cashier list from the startup response.
     */
    public void loadCashiers()
    {
        // This is synchronous: the view receives the list before loadCashiers returns, and no
        // request is made.
        view.showUsers(configuration.getStartUpData().getParametros().getCajeros().getCajero());
    }

    /**
     * Returns the app context through the view.
     */
    public Context getContext()
    {
        return view.getContext();
    }

    /**
     * Sends the password change request and publishes response/error callbacks.
     */
    public void changePassword(String data)
    {
        // The data string is the already signed payload built by ChangePasswordFlow.
        api.changePassword(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map((v) -> (GenericResponse) v)
                        .subscribe(new Observer() {
                            @Override
                            public void onComplete()
                            {
                            }
                            @Override
                            public void onSubscribe(Disposable disposable)
                            {
                            }
                            @Override
                            public void onError(Throwable error)
                            {
                                // Every failure, whether from the network or from the cast in map,
                                // ends in this same fixed message.
                                view.hideProgress();
                                view.showError("Ha ocurrido un error al cambiar su contraseña.");
                            }
                            @Override
                            public void onNext(Object item)
                            {
                                view.hideProgress();
                                GenericResponse genericResponse = (GenericResponse)item;
                                // A null item is reported with the same message as a request
                                // failure.
                                if (genericResponse != null)
                                {
                                    view.onPasswordChanged(genericResponse);
                                }
                                else
                                {
                                    view.showError("Ha ocurrido un error al cambiar su contraseña.");
                                }
                            }
                        });
    }
}
