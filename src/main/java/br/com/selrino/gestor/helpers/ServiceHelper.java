/*
 * Keeps the service list of one service order in step with edits and applies the establishment's
 * service-only rule to that order. The list starts as the order's own list and onStart()
 * re-applies it. addOrRemoveServiceBehavior() replaces it on each change and writes it back to the
 * same order object.
 */
package br.com.selrino.gestor.helpers;

import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.model.EstablishmentSetting;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;

import java.util.ArrayList;
import java.util.List;

public class ServiceHelper {

    private DatabaseHelper mDbHelper;
    private ServiceOrder mServiceOrder;
    private List<Service> mServiceOrderServices;
    private EstablishmentSetting mEstablishmentSetting;

    public ServiceHelper(DatabaseHelper databaseHelper, ServiceOrder serviceOrder,
                         EstablishmentSetting establishmentSetting) {
        this.mDbHelper = databaseHelper;
        this.mServiceOrder = serviceOrder;
        this.mEstablishmentSetting = establishmentSetting;
        // A null order starts with an empty list.
        mServiceOrderServices = (serviceOrder != null) ? serviceOrder.getServicesList() : new ArrayList<>();
    }

    public void onStart() {
        addOrRemoveServiceBehavior(mServiceOrderServices);
    }

    public List<Service> getServiceOrderServices() {
        return this.mServiceOrderServices;
    }

    /**
     * Sorted by description in ascending order; any error yields an empty list.
     */
    public List<Service> getEstablishmentServices() {
        List<Service> services = new ArrayList<>();
        try {
            services = mDbHelper
                    .getServiceDao()
                    .queryBuilder()
                    .orderBy("description", true)
                    .query();

        } catch (Exception ex) {
        }
        return services;
    }

    public ServiceOrder addOrRemoveServiceBehavior(List<Service> newServicesList) {
        this.mServiceOrderServices = newServicesList;
        mServiceOrder.setServicesList(this.mServiceOrderServices);

        // With the service-only setting on, a non-empty list marks the order as service only; an
        // empty list does not clear that flag.
        if (mEstablishmentSetting.getServiceOnly()) {
            if (this.mServiceOrderServices.size() > 0 && !mServiceOrder.isOnlyService()) {
                mServiceOrder.setOnlyService(1);
            }
        }

        return mServiceOrder;
    }
}
