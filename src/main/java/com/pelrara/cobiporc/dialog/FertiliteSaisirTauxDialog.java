/*
 * Dialog for entering a fertility rate from a date, a count of inseminated sows and a count of
 * pregnant sows, showing the rate as a percentage. The Save button is disabled when the dialog
 * appears. It is enabled only while both counts parse as integers, inseminated is non-zero and
 * pregnant does not exceed it. Saving reads the fields again, wraps them in a
 * FertiliteEntreeSaisieTaux and passes it to FertiliteSaisieTauxViewController.execute. Cancel
 * closes the dialog.
 */
package com.pelrara.cobiporc.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.ViewController.FertiliteSaisieTauxViewController;
import com.pelrara.cobiporc.model.FertiliteEntreeSaisieTaux;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FertiliteSaisirTauxDialog extends DialogFragment {

	/**
	 * Kept as a field so the text watcher can reach the positive button after the dialog is
	 * created.
	 */
	private AlertDialog dialog;

	private TextView input_date;
	private TextView input_nb_tr_ins;
	private TextView input_nb_tr_ple;
	private TextView input_taux;

	private ProgressDialog progressDialog;

	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();

		View view = inflater.inflate(R.layout.fertilite_dialog_saisie_taux, null);

		builder.setTitle("Saisir mon taux").setIcon(R.drawable.icon_57).setView(view)
				.setPositiveButton("Enregistrer", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						saveEntreeTauxFertilite();
					}
				}).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						FertiliteSaisirTauxDialog.this.getDialog().cancel();
					}
				});

		dialog = builder.create();

		// getButton returns null until the dialog has been shown, so the initial disabling happens
		// here.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				button.setEnabled(false);
			}
		});

		input_date = (TextView) view.findViewById(R.id.input_fertilite_date);
		Calendar today = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date date = today.getTime();
		input_date.setText(sdf.format(date));
		input_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// prepare date picker
				Calendar mcurrentDate = Calendar.getInstance();
				// The picker always opens on today's date, not on the date currently in the field.
				int mYear = mcurrentDate.get(Calendar.YEAR);
				int mMonth = mcurrentDate.get(Calendar.MONTH);
				int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth,
									int selectedday) {
								Calendar cal = Calendar.getInstance();
								// Clears the current time before setting the chosen year, month
								// and day. The picker's month is zero-based, like Calendar's.
								cal.setTimeInMillis(0);
								cal.set(selectedyear, selectedmonth, selectedday);
								SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
								Date date = cal.getTime();
								input_date.setText(sdf.format(date));
							}
						}, mYear, mMonth, mDay);
				mDatePicker.setTitle("Sélection de la date du taux");
				mDatePicker.show();
			}
		});

		input_nb_tr_ins = (TextView) view.findViewById(R.id.input_fertilite_nb_truies_inseminees);
		input_nb_tr_ple = (TextView) view.findViewById(R.id.input_fertilite_nb_truies_pleines);
		input_taux = (TextView) view.findViewById(R.id.input_fertilite_taux);

		// One watcher serves both count fields, so editing either one recomputes the rate from
		// both.
		final TextWatcher onchange_nb_truies = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				try {
					int nb_truies_inseminees = Integer.parseInt(input_nb_tr_ins.getText().toString());
					int nb_truies_pleines = Integer.parseInt(input_nb_tr_ple.getText().toString());
					// Checks run in order: too many pregnant sows puts an error on that field,
					// zero inseminated avoids dividing by zero, otherwise the rate is shown.
					// Example: 40 inseminated and 34 pregnant give 34/40*100 = 85.00%, using the
					// default locale's decimal separator.
					if (nb_truies_pleines > nb_truies_inseminees) {
						input_nb_tr_ple.setError(
								"Le nombre de truies pleines doit être inférieur ou égal au nombre de truies inséminées");
						input_taux.setText("");
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					} else if (nb_truies_inseminees == 0) {
						input_taux.setText("");
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					} else {
						double taux = ((double) nb_truies_pleines / (double) nb_truies_inseminees) * 100.0;
						input_taux.setText(String.format("%.2f", taux) + "%");
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					}
				} catch (NumberFormatException e) {
					input_taux.setText("");
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
			}
		};
		input_nb_tr_ins.addTextChangedListener(onchange_nb_truies);
		input_nb_tr_ple.addTextChangedListener(onchange_nb_truies);

		return dialog;
	}

	/**
	 * Runs from the Save button, which the watcher enables only for valid counts. A parse failure
	 * here still returns without saving. The date is passed on as the displayed dd/MM/yyyy text.
	 */
	private void saveEntreeTauxFertilite() {

		int nb_truies_inseminees;
		int nb_truies_pleines;
		String date_mesure;

		try {
			nb_truies_inseminees = Integer.parseInt(input_nb_tr_ins.getText().toString());
			nb_truies_pleines = Integer.parseInt(input_nb_tr_ple.getText().toString());
			date_mesure = input_date.getText().toString();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}

		FertiliteEntreeSaisieTaux entree = new FertiliteEntreeSaisieTaux(nb_truies_inseminees, nb_truies_pleines,
				date_mesure);

		FertiliteSaisieTauxViewController fstvc = new FertiliteSaisieTauxViewController(getActivity());
		fstvc.execute(entree);
	}

}
