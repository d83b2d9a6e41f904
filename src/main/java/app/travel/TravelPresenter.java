/*
 * Links a TravelView to a StartUpLoader. It acts as the loader's ContextProvider by forwarding to
 * the view's application context. loadContinentes passes the loader's items straight to the view.
 */
package app.travel;

import android.content.Context;

public class TravelPresenter implements ContextProvider {
    private TravelView view;
    private TravelListSource source;
    public TravelPresenter(TravelView view){
        this.view = view;
        // The view is assigned first because StartUpLoader's constructor calls getContext, which
        // reads view, right away.
        this.source = new StartUpLoader(this);
    }
    @Override
    public Context getContext(){
        return view.getAppContext();
    }
    public void loadContinentes(){
        this.view.showContinentes(this.source.getItems());
    }
}
