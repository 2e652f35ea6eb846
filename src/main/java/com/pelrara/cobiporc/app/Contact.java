/*
 * Fills the contact screen once, on creation, with the sales contact's name, phone and mail and
 * the cooperative's address, town, phone and site, all read from ContactViewController.
 */
package com.pelrara.cobiporc.app;

import android.os.Bundle;
import android.widget.TextView;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.ViewController.ContactViewController;

/**
 * Contact: the client's sales contact and the cooperative's own address.
 */
public class Contact extends NavDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.contact);
        // Unlike the controllers of the other screens, this one is not executed: its getters are
        // read synchronously.
        ContactViewController contact = new ContactViewController();
        ((TextView) findViewById(R.id.contactCommercial)).setText(contact.commercial());
        ((TextView) findViewById(R.id.contactTelCommercial)).setText(contact.numeroCommercial());
        ((TextView) findViewById(R.id.contactMailCommercial)).setText(contact.emailCommercial());
        ((TextView) findViewById(R.id.contactAdresse)).setText(contact.commandeAdresse());
        ((TextView) findViewById(R.id.contactVille)).setText(contact.commandeVille());
        ((TextView) findViewById(R.id.contactTel)).setText(contact.commandePhone());
        ((TextView) findViewById(R.id.contactSite)).setText(contact.commandeSite());
    }
}
