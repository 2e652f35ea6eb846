/*
 * Lets the user enter or edit a delivery address and returns it to the calling activity as result
 * extras. onCreate fills the legal-status spinner and the city autocomplete from Dependances. It
 * wires a click listener and a text watcher that together keep selectedVille and the postcode
 * field in step with the chosen city, then prefills the fields from the launching intent. The
 * options menu then either cancels, validates and returns RESULT_FIRST_USER with the address, or,
 * after confirmation, returns result code 2 to ask for the address to be erased.
 */
package com.pelrara.cobiporc.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.adapter.StatusJuridiqueAdapter;
import com.pelrara.cobiporc.adapter.VilleAdapter;
import com.pelrara.cobiporc.model.Dependances;

import java.util.Hashtable;

public class CommandeEditAdress extends Activity {

	private EditText nom;
	private EditText adresse;
	private Spinner raisonSociale;
	private EditText cp;
	private AutoCompleteTextView ville;
	/**
	 * Row chosen from the city list. It is null while the typed text does not match a picked city,
	 * and the validate action refuses to return an address in that state.
	 */
	private Hashtable<String,String> selectedVille;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commandereditadress);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		
		raisonSociale = (Spinner) findViewById(R.id.textRaisonSociale);
		cp = (EditText) findViewById(R.id.textCP);
		ville = (AutoCompleteTextView) findViewById(R.id.textVille);
		nom = (EditText) findViewById(R.id.textNom);
		adresse = (EditText) findViewById(R.id.textAdresse);
		
		//remplissage des combobox
		StatusJuridiqueAdapter stjuAdapter = new StatusJuridiqueAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, Dependances.getSTJUR());
		raisonSociale.setAdapter(stjuAdapter);
		
		VilleAdapter villeAdapter = new VilleAdapter(this, android.R.layout.simple_spinner_dropdown_item, 
				Dependances.getVille());
		ville.setAdapter(villeAdapter);
		ville.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	// Order matters: cp is filled and selectedVille assigned before the text is set,
            	// because setText fires the text watcher below. With the new row already stored,
            	// the label matches and the watcher leaves cp alone instead of clearing it.
            	Hashtable<String,String> obj = ((VilleAdapter)ville.getAdapter()).getItem(position);
            	cp.setText(obj.get("CPVILL"));
            	selectedVille = obj;
            	ville.setText(obj.get("LBVILL"));
            }
        });
		ville.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit that makes the text differ from the picked city's LBVILL, ignoring case
				// and surrounding spaces, drops the selection and empties the postcode. Example:
				// picking a city and then deleting one letter clears both.
				if (selectedVille != null) {
					if (!s.toString().trim().toLowerCase().equals(selectedVille.get("LBVILL").trim().toLowerCase())) {
						selectedVille = null;
						cp.setText("");
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		//recuperation des extras
		String raisonSocialeStr = getIntent().getStringExtra("RAISONSOCIALE");
		String nomStr = getIntent().getStringExtra("NOM");
		String adresseStr = getIntent().getStringExtra("ADRESSE");
		String cpStr = getIntent().getStringExtra("CP");
		String villeStr = getIntent().getStringExtra("VILLE");
		
		//affichage des informations
		if (raisonSocialeStr != null) {
			raisonSociale.setSelection(((StatusJuridiqueAdapter)raisonSociale.getAdapter()).getPosition(raisonSocialeStr));
		}
		if (nomStr != null) {
			nom.setText(nomStr);
		}
		if (adresseStr != null) {
			adresse.setText(adresseStr);
		}
		if (cpStr != null) {
			cp.setText(cpStr);
		}
		if (villeStr != null) {
			// With filter false the text is set without opening the suggestion list. selectedVille
			// stays null here, so a prefilled city must be picked again from the list before
			// validation succeeds.
			ville.setText(villeStr, false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.editadress, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	public void effacer(){
		
	}
	
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch(item.getItemId()) {
	        case R.id.annuler:
	        	finish();
	        	break;
	        case R.id.valider:
	        	Hashtable<String,String> stju = (Hashtable<String,String>) raisonSociale.getSelectedItem();
	        	// Validation needs a non-empty CDSTJU code, name and address, plus a city picked
	        	// from the list. cp is not checked on its own because it is filled by the city
	        	// choice.
	        	if (!stju.get("CDSTJU").isEmpty() &&
	        		!nom.getText().toString().isEmpty() &&
	        		!adresse.getText().toString().isEmpty() &&
	        		selectedVille != null &&
	        		!selectedVille.get("LBVILL").isEmpty()){
	        		
	        		Intent intent = new Intent();
	        		intent.putExtra("RAISONSOCIALE", stju.get("CDSTJU"));
	        		intent.putExtra("NOM", nom.getText().toString());
	        		intent.putExtra("ADRESSE1", adresse.getText().toString());
	        		// Only one address line is edited here, so ADRESSE2 is always sent empty.
	        		intent.putExtra("ADRESSE2", "");
	        		intent.putExtra("CP", cp.getText().toString());
	        		intent.putExtra("VILLE", selectedVille.get("LBVILL"));
	        		intent.putExtra("ZONEGEO", selectedVille.get("ZNGEOG"));
	        		setResult(RESULT_FIRST_USER, intent);
	        		finish();
	        	} else {
	        		String message = "Vous n'avez pas remplit tous les champs";
	        		
					Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
					toast.show();
	        	}
	        	break;
	        case R.id.effacer:
	        	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
	        	alertBuilder.setTitle("Confirmation");
	        	alertBuilder.setMessage("Etes-vous sûr de vouloir effacer cette adresse de livraison ?");
	        	
	        	alertBuilder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int id) {
	        			Intent intent = new Intent();
	        			// Result code 2, distinct from RESULT_FIRST_USER, tells the caller to
	        			// erase the address; the intent carries no extras.
	        			setResult(2, intent);
	        			finish();
					}
				});
	        	alertBuilder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					
					}
				});
	        	alertBuilder.setCancelable(false);
	        	AlertDialog alertDialog = alertBuilder.create();
	        	alertDialog.show();
	        	break;
        }
        // Every item is reported as handled, including ids not listed in the switch.
        return true;
    }
	
	/**
	 * Runs each time the menu is prepared and rewraps every item title in a white foreground span
	 * covering the whole title.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // titres des menus en blanc
	    for (int i = 0; i < menu.size(); i++) {
	        MenuItem mi = menu.getItem(i);
	        String title = mi.getTitle().toString();
	        Spannable newTitle = new SpannableString(title);
	        newTitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
	                newTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        mi.setTitle(newTitle);
	    }
	 
	    return true;
	}
}
