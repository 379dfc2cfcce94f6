/*
 * Edits a Gallery's name and url on a preference screen and writes it to the SQLite repo when the
 * screen finishes. onCreate takes the gallery from the launching intent; without one, it fills
 * both fields with default strings. The change listeners only refresh the summaries with the
 * trimmed text. onPause calls save() when finishing, which creates a Gallery if none came in,
 * copies both fields into it and passes it to insertOrUpdate.
 */
package org.garteza.flasher.library.activity;

import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import org.garteza.flasher.R;
import org.garteza.flasher.library.Gallery;
import org.garteza.flasher.repos.SQLiteFlasherApplicationsRepo;

/**
 * Activity de gestion des propriétés d'une Gallery
 *
 */
public class GalleryDetail extends PreferenceActivity {

	/**
	 * Key of the intent extra holding the gallery to edit; when the extra is absent, the screen
	 * starts a new gallery.
	 */
	public static String GALLERY_INTENT_EXTRA = "gallery";

	/**
	 * Keys passed to findPreference to get the widgets declared in R.xml.gallery_detail.
	 */
	private static String PREFERENCE_NAME = "name";
	private static String PREFERENCE_URL = "url";
	
	// c'est le repo qui s'occupera de la sauvegarde
	private SQLiteFlasherApplicationsRepo repo;

	/**
	 * Stays null for a new gallery until save() creates one.
	 */
	private Gallery gallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.gallery_detail);

		repo = new SQLiteFlasherApplicationsRepo(this);

		gallery = getIntent().getParcelableExtra(GALLERY_INTENT_EXTRA);

		// mise à jour de l'UI
		EditTextPreference name = (EditTextPreference) findPreference(PREFERENCE_NAME);
		if (gallery != null) {
			name.setSummary(gallery.getName());
			name.setText(gallery.getName());
		} else {
			name.setSummary(R.string.gallery_detail_name_default);
			name.setText(getString(R.string.gallery_detail_name_default));
		}
		name.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {				
				String name=((String)newValue).trim();
				preference.setSummary(name);				
				// on permet l'enregistrement du changement
				return true;
			}
		});

		// mise à jour de l'UI
		EditTextPreference url = (EditTextPreference) findPreference(PREFERENCE_URL);
		if (gallery != null) {
			// The field edits the uri's string form; save() turns the text back into a uri with
			// Uri.parse.
			url.setSummary(gallery.getUri().toString());			
			url.setText(gallery.getUri().toString());
		} else {
			url.setSummary(R.string.gallery_detail_url_default);
			url.setText(getResources().getText(R.string.gallery_detail_url_default).toString());
		}
		
		url.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The summary shows the trimmed text, but returning true stores the text as typed;
				// save() trims it again.
				String uriString = ((String)newValue).trim();						
				preference.setSummary(uriString);				
				// on permet l'enregistrement du changement
				return true;
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saves only when the screen is being closed, not when it is merely paused.
		if (this.isFinishing()) {
			Toast.makeText(getBaseContext(), R.string.gallery_detail_saved_message, Toast.LENGTH_SHORT).show();
			save();
		}
	}

	/**
	 * The null check makes the same method serve both a new gallery and an existing one.
	 */
	protected void save() {
		// nouvelle galerie ?
		if (gallery == null) {
			gallery = new Gallery();
		}

		EditTextPreference name = (EditTextPreference) findPreference(PREFERENCE_NAME);
		if (name != null) {
			gallery.setName(name.getText().trim());
		}

		EditTextPreference url = (EditTextPreference) findPreference(PREFERENCE_URL);
		if (url != null) {			
			gallery.setUri(Uri.parse(url.getText().trim()));
		}

		// Both a newly created and an incoming gallery go through insertOrUpdate; the repo decides
		// which of the two operations applies.
		repo.insertOrUpdate(gallery);
	}
}
