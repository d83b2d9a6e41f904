package app.travel;

import java.util.List;

/**
 * Supplies the travel continents to TravelPresenter. StartUpLoader reads them from the stored
 * startup data.
 */
public interface TravelListSource {
    List getItems();
}
