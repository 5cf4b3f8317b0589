/*
 * Hosts one screen at a time in content_frame and swaps it from the options menu. The upcoming
 * trainings list shows at start and on refresh, and the menu also opens the new-training form, the
 * history and the profile, while settings open as a separate activity. Date and time picker taps
 * land here and are passed to the fragment or dialog that owns them.
 */
package com.jb.labs.trainingcalendar;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Activity principal: muestra los entrenos, el historial, el perfil y el formulario de entreno nuevo
 *
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// al girar el teléfono, el sistema repone el fragment que se mostraba
		if (savedInstanceState == null) {
			mostrarFragment(new AllTrainings());
		}
	}

	/**
	 * replace removes whatever fragment sits in content_frame, so only the new one is shown; every
	 * menu tap builds a fresh fragment, so nothing carries over from the previous instance.
	 */
	private void mostrarFragment(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Refresh and the list item share one path: a new AllTrainings replaces the current
			// one, so the list is loaded again rather than updated in place.
			case R.id.action_refresh:
			case R.id.action_entrenos:
				mostrarFragment(new AllTrainings());
				return true;
			case R.id.action_add:
				mostrarFragment(new NewTrainingFragment());
				return true;
			case R.id.action_historial:
				mostrarFragment(new AllHistTrainings());
				return true;
			case R.id.action_perfil:
				mostrarFragment(new PerfilFragment());
				return true;
			case R.id.action_conf:
				startActivity(new Intent(this, ConfActivity.class));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showDatePickerDialog(View view) {
		// The date picker depends on the current screen: the profile fragment opens its own, and
		// any other screen gets the training form's DatePickerFragment.
		Fragment actual = getFragmentManager().findFragmentById(R.id.content_frame);
		if (actual instanceof PerfilFragment) {
			((PerfilFragment) actual).showDatePickerDialog(view);
		} else {
			new NewTrainingFragment.DatePickerFragment().show(getFragmentManager(), "datePicker");
		}
	}

	/**
	 * Always the training form's time picker, whatever screen is shown.
	 */
	public void showTimePickerDialog(View view) {
		new NewTrainingFragment.TimePickerFragment().show(getFragmentManager(), "timePicker");
	}
}
