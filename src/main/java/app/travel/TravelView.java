/*
 * Defines what the presenter needs from its screen: an application context for loading data, and a
 * way to show the continent list.
 */
package app.travel;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.startup.ContinenteTravel;

public interface TravelView {
    Context getAppContext();

    void showContinentes(List<ContinenteTravel> continentes);
}
