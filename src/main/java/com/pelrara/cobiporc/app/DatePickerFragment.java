/*
 * Dialog used by CommanderStep1 to pick a date. It opens on the step's current date, or on today
 * when there is none. After a pick it asks the step to check the date, refreshes its error message
 * and writes the date on its button as dd/MM/yyyy.
 */
package com.pelrara.cobiporc.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date picker of CommanderStep1. The chosen date is checked by the step and shown on its date
 * button as dd/MM/yyyy, as choisirDatePlusProche does.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private CommanderStep1 step1;
	private Date date;

	public static DatePickerFragment getInstance(CommanderStep1 step1, Date date) {
		DatePickerFragment fragment = new DatePickerFragment();
		fragment.step1 = step1;
		// Both fields are set directly by the factory, not passed as fragment arguments.
		fragment.date = date;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		if (date != null)
			c.setTime(date);
		// Calendar months run from 0, which is what DatePickerDialog expects.
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// Only the date changes; the hour and minutes stay those of the moment of the pick.
		c.set(year, month, day);
		Date choisie = c.getTime();
		step1.checkDate(choisie);
		// Runs after checkDate so the message reflects the new date. The button shows the picked
		// date whatever the check decides.
		step1.updateMessageErreur();
		step1.getButton().setText(new SimpleDateFormat("dd/MM/yyyy").format(choisie));
	}
}
