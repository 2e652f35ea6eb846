/*
 * Second ordering screen, editing in place the Commande passed under "COMMANDE". Tapping a line
 * opens a number dialog that sets its quantity. The address button starts CommandeEditAdress and
 * onActivityResult applies its answer. valider merges the lines, stores and sends the order, then
 * shows the return button. The adapter wraps the order's line list, so each edit only needs a
 * notifyDataSetChanged.
 */
package com.pelrara.cobiporc.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.ViewController.CommandeStep4ViewController;
import com.pelrara.cobiporc.adapter.LigneCommandeListAdapter;
import com.pelrara.cobiporc.model.Commande;
import com.pelrara.cobiporc.model.LigneCommande;

/**
 * Second ordering step: the quantities, the comment and the delivery address of the Commande
 * received under "COMMANDE". Valider stores the order and sends it.
 */
public class CommanderStep2 extends Activity {

	private Commande commande;
	private ListView lignes;
	private EditText commentaire;
	private TextView adresseLivraison;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commanderstep2);

		lignes = (ListView) findViewById(R.id.listViewLignes);
		commentaire = (EditText) findViewById(R.id.commentaire);
		adresseLivraison = (TextView) findViewById(R.id.adresseLivraison);

		// The launching screen must supply a Commande under this key, because the next line reads
		// it without a null check.
		commande = (Commande) getIntent().getSerializableExtra("COMMANDE");
		// Une nouvelle commande reçoit les produits du client, à quantité 0
		if (commande.getNumCde() == null)
			commande.addProduitsClient();

		lignes.setAdapter(new LigneCommandeListAdapter(this, commande.getLignesCommandes()));
		lignes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				demanderQuantite((LigneCommande) parent.getItemAtPosition(position));
			}
		});
		commentaire.setText(commande.getCommentaire());
		adresseLivraison.setText(CommanderStep1.adresseDeLivraison(commande));
	}

	private void demanderQuantite(final LigneCommande ligne) {
		final EditText quantite = new EditText(this);
		quantite.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The dialog opens on the current quantity.
		quantite.setText("" + ligne.getQte());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ligne.getProduitLibelle());
		builder.setView(quantite);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The field only takes digits, but a value past the int range, such as
					// 99999999999, fails to parse and sets the quantity to 0.
					ligne.setQte(Integer.parseInt(quantite.getText().toString()));
				} catch (NumberFormatException e) {
					ligne.setQte(0);
				}
				((LigneCommandeListAdapter) lignes.getAdapter()).notifyDataSetChanged();
			}
		});
		// Cancelling leaves the quantity as it was.
		builder.setNegativeButton("Annuler", null);
		builder.create().show();
	}

	public void modifierAdresse(View v) {
		Intent intent = new Intent(this, CommandeEditAdress.class);
		intent.putExtra("RAISONSOCIALE", commande.getRaisonSociale());
		intent.putExtra("NOM", commande.getNom());
		intent.putExtra("ADRESSE", commande.getAdresse1());
		intent.putExtra("CP", commande.getCp());
		intent.putExtra("VILLE", commande.getVille());
		// Request code 1 is passed, but onActivityResult decides on the result code alone.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_FIRST_USER (1) carries an edited address, which is copied field by field. A
		// result code of 2 clears it, and any other code, such as a cancel, leaves it unchanged.
		if (resultCode == RESULT_FIRST_USER) {
			commande.setRaisonSociale(data.getStringExtra("RAISONSOCIALE"));
			commande.setNom(data.getStringExtra("NOM"));
			commande.setAdresse1(data.getStringExtra("ADRESSE1"));
			commande.setAdresse2(data.getStringExtra("ADRESSE2"));
			commande.setCp(data.getStringExtra("CP"));
			commande.setVille(data.getStringExtra("VILLE"));
			commande.setZoneGeo(data.getStringExtra("ZONEGEO"));
		} else if (resultCode == 2) {
			commande.clearAdresse();
		}
		// Refreshed in every case, so the label always matches the order.
		adresseLivraison.setText(CommanderStep1.adresseDeLivraison(commande));
	}

	public void valider(View v) {
		// The button is disabled first, so a second tap cannot store and send the order twice.
		v.setEnabled(false);
		commande.setCommentaire(commentaire.getText().toString());
		// Lines for the same product are added up and lines left at 0 are dropped before storing,
		// as CommandeRulesTest checks.
		commande.fusionnerMemeLignes();
		commande.save();
		// The adapter is rebuilt so the list shows the merged lines.
		lignes.setAdapter(new LigneCommandeListAdapter(this, commande.getLignesCommandes()));
		new CommandeStep4ViewController(this, (TextView) findViewById(R.id.infoCommande)).execute();
		findViewById(R.id.retourHistorique).setVisibility(View.VISIBLE);
	}

	public void retourHistorique(View v) {
		Intent intent = new Intent(this, HistoriqueCommande.class);
		// If HistoriqueCommande is already on the back stack, the screens above it are closed.
		// finish also removes this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
