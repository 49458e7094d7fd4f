package com.pelnenia.utils;

import com.google.gson.Gson;
import com.pelnenia.Trabajosandroid;
import com.pelnenia.constants.AppConstants;
import com.pelnenia.manager.PreferenceManager;
import com.pelnenia.model.Country;
import com.pelnenia.model.CountryResponse;
import com.pelnenia.model.State;

import java.util.ArrayList;
import java.util.List;

/**
 * Países de los selectores, sacados de los que SplashActivity guarda en "countries". Cada llamada
 * devuelve una lista nueva, que el adaptador puede modificar.
 */
public class CountryUtils {

    /**
     * Países donde funciona la búsqueda, en este orden.
     */
    private static final int[] AVAILABLE_COUNTRIES = {AppConstants.K_COUNTRY_ESPANA, AppConstants.K_COUNTRY_MEXICO,
            AppConstants.K_COUNTRY_COLOMBIA, AppConstants.K_COUNTRY_CHILE};

    private static List<Country> getCachedCountries() {
        PreferenceManager preferenceManager = new PreferenceManager(Trabajosandroid.getAppContext());
        CountryResponse countryResponse = new Gson().fromJson(preferenceManager.getStringValue(AppConstants.K_PREFERENCES_KEY_COUNTRIES), CountryResponse.class);
        List<Country> countries = new ArrayList<>();
        if (countryResponse != null && countryResponse.getCountries() != null) {
            countries.addAll(countryResponse.getCountries());
        }
        return countries;
    }

    public static List<Country> getCountries() {
        return getAvailableCountries(getCachedCountries());
    }

    private static List<Country> getAvailableCountries(List<Country> cached) {
        List<Country> countries = new ArrayList<>();
        for (int idCountry : AVAILABLE_COUNTRIES) {
            for (Country country : cached) {
                if (country.getIdcountry() == idCountry) {
                    countries.add(country);
                }
            }
        }
        return countries;
    }

    /**
     * Todos los países, con los disponibles delante.
     */
    public static List<Country> getAllCountries() {
        List<Country> cached = getCachedCountries();
        List<Country> countries = getAvailableCountries(cached);
        for (Country country : cached) {
            if (!countries.contains(country)) {
                countries.add(country);
            }
        }
        return countries;
    }

    /**
     * El país al que pertenece la provincia, o null si no está en ninguno.
     */
    public static Country getStateCountry(State state) {
        for (Country country : getCachedCountries()) {
            if (country.getStates() != null) {
                for (State countryState : country.getStates()) {
                    if (countryState.getIdstate() == state.getIdstate()) {
                        return country;
                    }
                }
            }
        }
        return null;
    }
}
