/*
 * Shows the client's name, address, postal code and town, phones, zone and payment method, each
 * read from a Client created on the spot. The fields are filled only once, on creation, so a
 * changed profile shows only when the screen is created again.
 */
package com.pelrara.cobiporc.app;

import android.os.Bundle;
import android.widget.TextView;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.model.Client;

/**
 * My information: the stored client profile.
 */
public class Information extends NavDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.information);
        Client client = new Client();
        ((TextView) findViewById(R.id.infoNom)).setText(client.fullName());
        ((TextView) findViewById(R.id.infoAdresse)).setText(client.adresseDuClient());
        ((TextView) findViewById(R.id.infoVille)).setText(client.codePostalDuClient() + " " + client.villeDuClient());
        ((TextView) findViewById(R.id.infoTelephones)).setText(client.numerosTelephoneDuClient());
        ((TextView) findViewById(R.id.infoZone)).setText(client.zoneGeoClient());
        ((TextView) findViewById(R.id.infoReglement)).setText(client.modeReglementDuClient());
    }
}
