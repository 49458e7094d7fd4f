package com.pelnenia.listener.response;

import android.content.Context;

public abstract class PopulationResponseListener<PopulationResponse> extends GenericVolleyStringResponseListener<PopulationResponse> {
    Context context;

    public PopulationResponseListener(Class<PopulationResponse> typeParameterClass, Context context) {
        super(typeParameterClass);
        this.context = context;
    }

    public void callBack(PopulationResponse population) {

        if(population == null) {
            onPopulationError(getResponseError());
        }
        else {
            onPopulationSuccessfull(population);
        }
    }

    public abstract void onPopulationSuccessfull(PopulationResponse populations);
    public abstract void onPopulationError(ResponseError responseError);
}
