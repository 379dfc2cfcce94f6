/*
 * Shows one Application on a preference screen so it can be edited, and writes it to the SQLite
 * repo when the screen finishes. onCreate takes the app from saved state, from the launching
 * intent, or creates a fresh one with a numbered default title. It then fills the widgets from the
 * app's title, file and origin uris, and embedding config. The local SWF is picked through a
 * chooser whose result onActivityResult stores on the app, and onSaveInstanceState parcels the app
 * so that choice survives recreation. onPause calls save() only when finishing, which reads every
 * widget back into the app.
 */
package org.garteza.flasher.library.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.garteza.flasher.R;
import org.garteza.flasher.library.Application;
import org.garteza.flasher.library.EmbeddingConfig;
import org.garteza.flasher.repos.SQLiteFlasherApplicationsRepo;

public class ApplicationDetail extends PreferenceActivity {

	private static final String LOG_TAG = ApplicationDetail.class.getName();

	/**
	 * Passed to startActivityForResult and matched in onActivityResult to recognise the file
	 * chooser's result.
	 */
	private static final int REQUEST_CODE_FILE_CHOOSER = 1;
	
	/**
	 * Key for both the incoming intent extra and the saved-state bundle entry, so onCreate can
	 * read either one the same way.
	 */
	public static String APPLICATION_INTENT_EXTRA = "application";
	
	/**
	 * Keys passed to findPreference to get the widgets declared in R.xml.application_detail.
	 */
	private static String PREFERENCE_TITLE = "title";
	private static String PREFERENCE_LOCALFILE_PATH = "localfile_path";
	private static String PREFERENCE_ORIGINPAGE = "originpage";
		
	private static String PREFERENCE_APPLICATION_CONFIG_WIDTH = "application_config_width";
	private static String PREFERENCE_APPLICATION_CONFIG_HEIGHT = "application_config_height";
	private static String PREFERENCE_APPLICATION_CONFIG_ALLOFULLSCREEN = "application_config_allowfullscreen";
	private static String PREFERENCE_APPLICATION_CONFIG_FULLSCREENONSELECTION = "application_config_fullscreenonselection";
	private static String PREFERENCE_APPLICATION_CONFIG_MENU = "application_config_menu";
	
	
	//c'est le repo qui s'occupera de la sauvegarde
	private SQLiteFlasherApplicationsRepo repo;
	
	/**
	 * The Application being edited; widgets show its values, save() copies widget values back into
	 * it, and the local file uri is set on it directly.
	 */
	private Application app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.application_detail);

		repo=new SQLiteFlasherApplicationsRepo(this);
		
		// Without this extra the screen creates a new Application, with a default title built from
		// the repo's next id. A screen brought back from its saved state takes back its app, with
		// the file chosen before.
		app = getIntent().getParcelableExtra(APPLICATION_INTENT_EXTRA);
		if (savedInstanceState != null) {
			app = savedInstanceState.getParcelable(APPLICATION_INTENT_EXTRA);
		}
		
		// Reached when neither the intent nor the saved state held an app. For example, if
		// getNextId returns 7, the title is the format string filled with 7.
		if (app == null) {
			app = new Application();
			// un titre par défaut prenant en compte un n° unique
			String defaultTitle = getString(R.string.application_detail_title_default,repo.getNextId());
			app.setTitle(defaultTitle);
		}
		
		EditTextPreference title = (EditTextPreference) findPreference(PREFERENCE_TITLE);
		title.setSummary(app.getTitle());
		title.setText(app.getTitle());
		// The summary shows the trimmed text, but returning true stores newValue as typed, so
		// save() trims again when reading it back.
		title.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				String title=((String)newValue).trim();
				preference.setSummary(title);
				
				//on permet l'enregistrement du changement
				return true;
			}
		});
		
		Preference localFilePath = findPreference(PREFERENCE_LOCALFILE_PATH);
		Uri localFileUri = app.getLocalFileUri();
		// A null uri means no file has been chosen yet, so a default string is shown instead.
		if (localFileUri!=null) {
			localFilePath.setSummary(localFileUri.toString());
		} else {
			localFilePath.setSummary(R.string.application_detail_localfile_path_default);
		}
		
		localFilePath.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {			
			public boolean onPreferenceClick(Preference preference) {
				// préparation de l'intent (SWF ONLY !)
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("application/x-shockwave-flash");
				// The chooser wraps the GET_CONTENT intent restricted to the SWF mime type and
				// lets the user pick which app supplies the file.
				Intent chooser = Intent.createChooser(intent, getString(R.string.application_detail_localfile_path_chooser_title));
				
				// Lancement du file chooser
				startActivityForResult(chooser, REQUEST_CODE_FILE_CHOOSER);
				
				// Returning false leaves the click unconsumed, so the preference's default click
				// handling still runs after the chooser is launched.
				return false;
			}
		});

		
		// The origin page is display only: its summary is set here, but it has no listener and
		// save() does not read it back.
		Preference originPage = findPreference(PREFERENCE_ORIGINPAGE);
		Uri originPageUri = app.getOriginPageUri();
		if (originPageUri!=null) {
			originPage.setSummary(originPageUri.toString());
		} else {
			originPage.setSummary(R.string.application_detail_originpage_default);
		}
		
		// Width, height and the three checkboxes are filled from this config; save() writes them
		// back into the app's config.
		EmbeddingConfig config = app.getEmbeddingConfig();
		
		EditTextPreference width = (EditTextPreference) findPreference(PREFERENCE_APPLICATION_CONFIG_WIDTH);
		width.setSummary(config.getWidth());
		width.setText(config.getWidth());
		// Width and height each get their own listener instance, both given the base context used
		// for the error toast.
		width.setOnPreferenceChangeListener(new LenghtOnPreferenceChangeListener(getBaseContext()));
	
		EditTextPreference height = (EditTextPreference) findPreference(PREFERENCE_APPLICATION_CONFIG_HEIGHT);
		height.setSummary(config.getHeight());
		height.setText(config.getHeight());
		height.setOnPreferenceChangeListener(new LenghtOnPreferenceChangeListener(getBaseContext()));
		
		
		// The checkboxes have no listeners; their state is read only in save().
		CheckBoxPreference allowFullscreeen = (CheckBoxPreference) findPreference(PREFERENCE_APPLICATION_CONFIG_ALLOFULLSCREEN);
		allowFullscreeen.setChecked(config.isAllowFullScreen());

		
		CheckBoxPreference fullscreenOnSelection = (CheckBoxPreference) findPreference(PREFERENCE_APPLICATION_CONFIG_FULLSCREENONSELECTION);		
		fullscreenOnSelection.setChecked(config.isFullScreenOnSelection());

		
		CheckBoxPreference menu = (CheckBoxPreference) findPreference(PREFERENCE_APPLICATION_CONFIG_MENU);
		menu.setChecked(config.isMenu());

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are dropped whatever their request code; any other result code goes on
		// to the request-code switch, which handles only the file chooser's code.
		switch (resultCode) {
			case Activity.RESULT_CANCELED:
				break;
			
			default:
				switch (requestCode) {
					case REQUEST_CODE_FILE_CHOOSER:
						//récupération de l'uri vers le SWF local
						Uri uri = data.getData();
						
						//conservation de l'uri
						app.setLocalFileUri(uri);
						
						//mise à jour de l'UI : le summary
						Preference localFilePath = findPreference(PREFERENCE_LOCALFILE_PATH);
						// The uri itself is kept only on app, not in a preference, which is why
						// onSaveInstanceState parcels app.
						localFilePath.setSummary(uri.toString());

						break;
				}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key onCreate reads back first, so a recreated screen keeps the file uri
		// chosen earlier.
		outState.putParcelable(APPLICATION_INTENT_EXTRA, app);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// isFinishing is false when the activity is only paused, such as when it goes to the
		// background or is recreated. The data is therefore written only when the screen is
		// closed, with the toast shown first.
		if (this.isFinishing()) {
			Toast.makeText(getBaseContext(), R.string.application_detail_saved_message, Toast.LENGTH_SHORT).show();
			save();	
		}
	}
	
	/**
	 * Copies the widget values into app and its embedding config, then hands the whole app to the
	 * repo in one insertOrUpdate call.
	 */
	protected void save() {		
		
		EditTextPreference title = (EditTextPreference) findPreference(PREFERENCE_TITLE);
		if (title!=null) {
			app.setTitle(title.getText().trim());
		}
		
		EditTextPreference width = (EditTextPreference) findPreference(PREFERENCE_APPLICATION_CONFIG_WIDTH);
		EmbeddingConfig config = app.getEmbeddingConfig();
		// A null text leaves the config's current width unchanged; the same holds for height
		// below.
		if (width.getText()!=null) {
			config.setWidth(width.getText().trim());
		}
	
		EditTextPreference height = (EditTextPreference) findPreference(PREFERENCE_APPLICATION_CONFIG_HEIGHT);
		if (height.getText()!=null) {
			config.setHeight(height.getText().trim());
		}
		
		CheckBoxPreference allowFullscreeen = (CheckBoxPreference) findPreference(PREFERENCE_APPLICATION_CONFIG_ALLOFULLSCREEN);
		config.setAllowFullScreen(allowFullscreeen.isChecked());
		
		CheckBoxPreference fullscreenOnSelection = (CheckBoxPreference) findPreference(PREFERENCE_APPLICATION_CONFIG_FULLSCREENONSELECTION);
		config.setFullScreenOnSelection(fullscreenOnSelection.isChecked());

		CheckBoxPreference menu = (CheckBoxPreference) findPreference(PREFERENCE_APPLICATION_CONFIG_MENU);
		config.setMenu(menu.isChecked());
		
		repo.insertOrUpdate(app);
	}

	//classe interne mutualisant plusieurs cas (width, height, ...)
	private static final class LenghtOnPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

		/**
		 * Whole-string match via matches(): digits followed by at most one percent sign. For
		 * example, "320" and "50%" pass, while "12px" and "50%%" fail.
		 */
		private static final Pattern pattern=Pattern.compile("\\d*(%)?");

		/**
		 * Context used only to show the invalid-dimension toast.
		 */
		private Context context;
		
		public LenghtOnPreferenceChangeListener(Context context) {
			super();
			this.context = context;
		}

		/**
		 * Trims newValue first. On a match it updates the summary and returns true so the
		 * preference keeps the value; otherwise it shows a toast and returns false, so the
		 * previous text stays. For example, " 80% " trims to "80%" and matches, but the stored
		 * text keeps its spaces until save() trims it.
		 */
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String lenght=(String)newValue;
			boolean enregistre=false;				

			lenght = lenght.trim();
			
			//on contrôle leur format
			Matcher m=pattern.matcher(lenght);
			if (m.matches()) {
				//update du summary
				preference.setSummary(lenght);
				//on doit enregistrer (on ne fait pas d'update du repo !)
				enregistre=true;
			}
			else {
				//message d'erreur
				Toast toast=Toast.makeText(context, R.string.embedding_config_dimension_invalid, Toast.LENGTH_LONG);
				toast.show();
			}

			return enregistre;
		}
	}

}
