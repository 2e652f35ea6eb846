/*
 * First ordering step: chooses the departure date and departure code of a new or existing order,
 * shows the delivery address, and passes the order on to CommanderStep2. The order arrives as the
 * serializable COMMANDE extra or is created empty. checkDate and updateMessageErreur then validate
 * the date and code and record the outcome in dateAvailable and erreurCodeDepart. These two flags,
 * together with dateLivraison and the spinner selection, are the state that suivant reads before
 * moving on. A background thread checks the server on start and reports offline status on the UI
 * thread, and orders flagged as system ones are shown read-only.
 */
package com.pelrara.cobiporc.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.ViewController.CommandeViewController;
import com.pelrara.cobiporc.adapter.CodeDepartAdapter;
import com.pelrara.cobiporc.model.Client;
import com.pelrara.cobiporc.model.Commande;
import com.pelrara.cobiporc.model.Dependances;
import com.pelrara.cobiporc.tools.MyTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class CommanderStep1 extends FragmentActivity {
	
	private TextView infoDate;
	private TextView infoCodeDepart;
	private Button dateDepart;
	private EditText adresseLivraison;
	private Spinner codeDepart;
	
	private String erreurMsgCodeDepart;
	/**
	 * True while the chosen date and code fail the CommandeViewController check or no date is set.
	 * suivant only proceeds when it is false and dateAvailable is true.
	 */
	private boolean erreurCodeDepart;
	private boolean dateAvailable;
	/**
	 * Selected date, truncated to midnight by checkDate. It is read by commandeExists, the date
	 * picker and the delete-menu time check.
	 */
	private Date dateLivraison;
	
	private Commande commande;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commanderstep1);
        overridePendingTransition(android.R.anim.slide_out_right, android.R.anim.slide_out_right);

		adresseLivraison = (EditText) findViewById(R.id.adresseLivraison);
		dateDepart = (Button) findViewById(R.id.dateDepart);
		codeDepart = (Spinner) findViewById(R.id.CodedeDepart);
		infoDate = (TextView) findViewById(R.id.textViewInfoDate);
		infoCodeDepart = (TextView) findViewById(R.id.textViewInfoCodeDepart);
		
		erreurCodeDepart = false;
		
		CodeDepartAdapter adapter = new CodeDepartAdapter(this,
                R.layout.spinner_code_depart, Dependances.getCodesDepart());
		codeDepart.setAdapter(adapter);
		codeDepart.setSelection(0);
		// Every code change revalidates both messages, since the duplicate-order test and the date
		// check both depend on the selected code.
		codeDepart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				updateMessageErreur();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		commande = (Commande) getIntent().getSerializableExtra("COMMANDE");		
		
		if (commande != null) {
			dateDepart.setText(commande.getDateDepart());
			// Restores the saved code. The stored date text is parsed with the same dd/MM/yyyy
			// pattern that suivant uses when it writes it.
			codeDepart.setSelection(((CodeDepartAdapter)codeDepart.getAdapter()).getPosition(commande.getCodeDepart()));
			
			Date date = null;
			try {
				date = new SimpleDateFormat("dd/MM/yyyy").parse(commande.getDateDepart());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			checkDate(date);
		}
		else {
			// nouvelle commande, on va recuperer le code depart par defaut
			commande = new Commande();
			// A fresh Commande may already hold a default code. The spinner only moves when that
			// code is non-empty; otherwise it stays on the first entry.
			if (commande.getCodeDepart() != null && !commande.getCodeDepart().isEmpty())
				codeDepart.setSelection(((CodeDepartAdapter)codeDepart.getAdapter()).
						getPosition(commande.getCodeDepart()));
			
			choisirDatePlusProche();
		}
		
		adresseSelected();
		
        // Some very simple code to check for connectivity
        Thread t = new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Runs on a worker thread so the server check does not block the UI. The dialog is
                // posted back with runOnUiThread because views may only be touched from the main
                // thread.
                boolean connected = MyTools.serverIsOnline();
                
                if (!connected){
                    Log.v("cobiporc", "Server is not Online");
                    
                    runOnUiThread(new Runnable() {
                		
                		@Override
                		public void run() {
                			 afficheMessageHorsLigne();
                		}
                	
                	});
                }
                else {
                	Log.v("cobiporc", "Server is Online");
                }
            }
            
        });
        
        t.start();
        
        /*
         *  si la commande a ete enregistree par le systeme,
         *  on la passe en lecture seule, on ne peut pas forcer
         */
        if (commande.isSystem()) {
        	dateDepart.setEnabled(false);
        	codeDepart.setEnabled(false);
        }
	}
	
	public void afficheMessageHorsLigne() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Hors Ligne");
		builder.setMessage("Vous n'êtes pas connecté à internet, votre commande sera prise en compte seulement lorsque vous synchroniserez vos commandes.");

		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.setCancelable(false);
	}
	
	public void choisirDatePlusProche() {
		// Starts from the current moment; checkDate then truncates it to midnight and flags it if
		// it is a weekend, a closed day or already ordered.
		Calendar c = Calendar.getInstance();
		
		Date date = c.getTime();
		
		dateLivraison = c.getTime();
		
		checkDate(date);
		// updateMessageErreur runs checkDate again and adds the departure-code check, so both
		// messages reflect today's date before the button shows it.
		updateMessageErreur();
		dateDepart.setText(new SimpleDateFormat("dd/MM/yyyy").format(dateLivraison));
	}
	
	public void checkDate(Date date) {
		// The argument itself is stored and truncated, so the caller's Date object is changed too,
		// and the yyyy-MM-dd text below uses the same day. dateLivraison must be set before
		// commandeExists runs, because that method reads it.
		dateLivraison = date;
		dateLivraison.setHours(0);
		dateLivraison.setMinutes(0);
		dateLivraison.setSeconds(0);
		
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int day = c.get(Calendar.DAY_OF_WEEK);
		
		// Example: a Saturday fails inWeek, and a weekday that Dependances reports closed fails
		// available; either case gives the weekend or closed message. An existing order with the
		// same date and code takes precedence in the message shown.
		Boolean inWeek = ((day != Calendar.SUNDAY) && (day != Calendar.SATURDAY));
		Boolean available = Dependances.dateAvailable(new SimpleDateFormat("yyyy-MM-dd").format(date));
		Boolean commandeExists = commandeExists();
		
		if( inWeek && available && !commandeExists) {
			dateAvailable = true;
			infoDate.setTextColor(Color.parseColor("#00720A"));
			infoDate.setText("La date sélectionnée est valide");
		} else {
            dateAvailable = false;
            infoDate.setTextColor(Color.parseColor("#C90000"));
            
            String s = commandeExists ?
            		"Une commande existe avec la même date et le meme code départ." :
            		"La date saisie est un samedi, un dimanche ou un jour fermé dans le calendrier COBIPORC.";
            infoDate.setText(s);
        }
	}
	
	/**
	 * verifie si une commande existe avec la meme date et le meme code depart
	 */
	public Boolean commandeExists() {
		// Uses the currently selected code, so the result changes when the spinner moves. The
		// order's own number is passed along with the date and CDDEPA.
		Hashtable<String,String> depart = (Hashtable<String,String>)codeDepart.getSelectedItem();
		return Commande.commandeExists(commande.getNumCde(), dateLivraison, depart.get("CDDEPA"));
	}
	
	/**
	 * Update message d'erreur sur la date et code depart
	 */
	public void updateMessageErreur() {
		if (dateLivraison != null)
		{
			// Redoes the date check first so both messages use the current date and selection.
			this.checkDate(dateLivraison);
			
			Hashtable<String,String> depart = (Hashtable<String,String>) codeDepart.getSelectedItem();
			
			erreurMsgCodeDepart = CommandeViewController.
					checkDateValide(dateLivraison,Integer.parseInt(depart.get("CDDEPA")), commande.getTransport());
			
			if (erreurMsgCodeDepart.equals("")){
				infoCodeDepart.setTextColor(Color.parseColor("#00720A"));
				infoCodeDepart.setText("Date de livraison disponible");
        		erreurCodeDepart = false;
			} else {
				infoCodeDepart.setTextColor(Color.parseColor("#C90000"));
				infoCodeDepart.setText(erreurMsgCodeDepart);
        		erreurCodeDepart = true;
			}
		} else {
			// Without a date the code check cannot run, so moving on stays blocked.
			erreurCodeDepart = true;
		}
	}
	
	public void showDatePickerDialog(View v) {
	    DatePickerFragment newFragment = DatePickerFragment.getInstance(this, dateLivraison);
	    newFragment.show(getFragmentManager(), "datePicker");
	}
	
	public void suivant(View v){
		
		final Button btnSuivant = (Button) v;
		// Darkens the button for one second as press feedback. The check runs on the UI thread
		// afterwards, so it sees the flags set by any selection made in the meantime.
		btnSuivant.getBackground().setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);

		// Very simple code to sleep for 1 second
		// During which time it will show the button in a different colour (darkened)
		Thread t = new Thread(new Runnable() {
		
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
				
					@Override
					public void run() {
						btnSuivant.getBackground().clearColorFilter();
						// Only now are the chosen code and date written into the order, in the
						// same dd/MM/yyyy form that onCreate parses back.
						if ((!erreurCodeDepart) && dateAvailable) {
							Hashtable<String, String> depart = (Hashtable<String, String>) codeDepart.getSelectedItem();
							commande.setCodeDepart(depart.get("CDDEPA"));
							commande.setDateDepart(
									new SimpleDateFormat("dd/MM/yyyy").format(dateLivraison));
							
							Intent intent = new Intent (getApplicationContext(),CommanderStep2.class);
							intent.putExtra("COMMANDE", commande);
							startActivity(intent);
						} else {
							// A dd/MM/yyyy date is exactly 10 characters, so longer button text is
							// not a date set by this screen and the missing-date message is shown.
							if (dateDepart.getText().length() > 10) {
								infoDate.setTextColor(Color.parseColor("#C90000"));
								infoDate.setText("Vous devez choisir une date de départ");
							}
							
							Toast toast = Toast.makeText(
									getApplicationContext(),
									"Une erreur est présente, veuillez vérifier les champs",
									Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				
				});
			}
		
		});

		t.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// && binds tighter than ||, so the screen stays for request 1 with result data, or for
		// request 2 with or without data. For example, request 1 returning null data finishes it.
		if (requestCode == 1 && data != null || requestCode == 2) {
			//L'utilisateur n'a pas abort
		} else {
			finish();
		}
	}
	
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch(item.getItemId()) {
	        case R.id.annuler:
	        	finish();
	        	break;
	        case R.id.supprimer:
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Confirmation");
				builder.setMessage("Etes-vous sûr de vouloir supprimer cette commande ? Cette action est irréversible.");
				
				builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	// Deletes the stored order by number, then opens the history list.
				    	StoreManager.deleteCommande(commande.getNumCde());
				    	
				    	Intent intent = new Intent(getApplicationContext(),HistoriqueCommande.class);
				        startActivity(intent);
				    }
				});
				
				 builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				    }
				});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				alertDialog.setCancelable(false);
	        	
	        	break;
        }
		return super.onMenuItemSelected(featureId, item);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		
		boolean canDel = false;
		
		// A number means a saved order, which gets the menu with deletion; a new order gets the
		// plain menu.
		if (commande.getNumCde() != null) {
			inflater.inflate(R.menu.editcommandestep1, menu);
			
			//On regarde si la date est la même que ce jour, sinon on laisse le menu supprimer
			Date now = new Date();
			now.setHours(0);
			now.setMinutes(0);
			now.setSeconds(0);
			
			// One day is added, so deletion stays possible until the end of the delivery day. With
			// delivery at midnight of day D, 15:00 on D gives -15 h + 24 h = 9 h > 0; at 01:00 on
			// D+1 it gives -1 h and the item is hidden.
			long diff = dateLivraison.getTime() - (new Date()).getTime() + DateUtils.DAY_IN_MILLIS;
			// Deletion needs both the order's own permission flag and the time window computed
			// above.
			canDel = commande.isCanDelete() && diff > 0;
			
			MenuItem item = menu.findItem(R.id.supprimer);
			item.setVisible(canDel);
		}
		else {
			inflater.inflate(R.menu.commandestep1, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super so that it applies to the closing transition.
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_in_left );
	}
	
	public Button getButton(){
		return dateDepart;
	}
	
	/**
	 * Affiche l'adresse de livraison de la commande
	 */
	private void adresseSelected() {
		adresseLivraison.setText(adresseDeLivraison(commande));
	}

	/**
	 * Adresse de livraison d'une commande, shown by both ordering steps
	 */
	static String adresseDeLivraison(Commande commande) {
		String adresseStr;
        
		// When the client address applies, the order's own address fields are cleared and the text
		// is built from Client instead, so the order is changed as a side effect.
		if (commande.shouldUseClientAdresse()) {
			commande.clearAdresse();
			
			Client c = new Client();
			adresseStr = c.fullName() + "\r\n" + c.adresseDuClient() + "\r\n" + c.codePostalDuClient() + " " + c.villeDuClient();
		} else {
			adresseStr = Dependances.lbstjuForCode(commande.getRaisonSociale()) + " - " + commande.getNom() + "\r\n";
			// Lines are joined with CRLF. trim drops the line break when Adresse2 is empty: "A" +
			// CRLF + "" trims to "A".
			adresseStr += (commande.getAdresse1() + "\r\n" + commande.getAdresse2()).trim() + "\r\n";
			adresseStr += commande.getCp() + " " + commande.getVille();
		}
		
		return adresseStr;
	}
}
