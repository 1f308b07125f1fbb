/*
 * Data layer for injections: it reads saved parts and writes injection records through
 * DataBaseHelper. insertInjection updates a record that falls on the same day as the new one, and
 * inserts only when that day has no records.
 */
package com.pelletix.acrotracker.injection;

import android.content.ContentValues;
import android.content.Context;

import com.pelletix.acrotracker.database.DataBaseHelper;
import com.pelletix.acrotracker.entity.Injections;

import java.util.ArrayList;
import java.util.List;

class InjectionBL {

	private final DataBaseHelper dbManager;

	public InjectionBL(Context context) {
		dbManager = new DataBaseHelper(context);
	}

	public List<SelectedPartInfo> getPreviouslySelectedParts() {
		return dbManager.getInjections();
	}

	public void insertInjection(ContentValues values) {

		// "Date" is expected as dd/MM/yyyy HH:mm; only the day part is kept, and it is used to
		// fetch that day's records.
		String injectionsDate = DateUtils.convertDateFormat(values.getAsString("Date"), "dd/MM/yyyy HH:mm", "dd/MM/yyyy");

		ArrayList<Injections> injectionsList = dbManager.fetchInjectionsDataForDay(injectionsDate);

		if (injectionsList != null && injectionsList.size() > 0) {

			for (int i = 0; i < injectionsList.size(); i++) {

				Injections injections = injectionsList.get(i);

				String injectionDate_db = DateUtils.convertDateFormat(injections.getInjectionsDate(), "dd/MM/yyyy HH:mm", "dd/MM/yyyy");

				// substring(0, 10) cuts a dd/MM/yyyy HH:mm string to its dd/MM/yyyy part, the same
				// form as injectionDate_db; the first matching record is updated and the loop
				// stops.
				if (injectionDate_db.equalsIgnoreCase(values.getAsString("Date").substring(0, 10))) {

					dbManager.updateInjection(values, injections.getId());
					break;
				}

			}

		} else {
			dbManager.insertInjection(values);
		}

	}
}
