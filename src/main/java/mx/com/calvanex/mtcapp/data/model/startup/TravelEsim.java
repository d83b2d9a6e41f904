/*
 * Travel eSIM section holding the continents list; Gson builds the concrete ArrayList declared
 * here.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TravelEsim {

    @SerializedName("continentes")
    private ArrayList<ContinenteTravel> continentes;
    public ArrayList getContinentes(){return continentes;}


    /**
     * No-argument constructor used by Gson to instantiate the object.
     */
    public TravelEsim() {
    }
}
