/*
 * Lists the user-installed apps with their labels and icons, lets the user filter and tick them,
 * then copies the chosen apps' APK files into an appshare folder on external storage and offers
 * them through a multi-file share chooser. onCreate builds the list and wires up the button and
 * the search box. A button click gathers the ticked labels into appcontainer and starts a worker
 * thread that runs createBackup. createBackup matches launcher activities against those labels,
 * copies each APK, drops the labels whose copy failed, and then returns to the UI thread to build
 * the share intent from what remains.
 */
package com.norravio.appshare;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends Activity {

	ResolveInfo info1 = null;
	ApplicationInfo infoapp = null;
	Planet pp;
	/**
	 * Launcher activities queried in onCreate; createBackup walks them to find each selected app's
	 * APK path.
	 */
	List<ResolveInfo> pkglist;
	String file_name1 = null;
	List<PackageInfo> pkw = null;
	private ArrayList<Planet> planets;
	private Planet[] planetsp;
	private Planet[] planetss;
	private Button backupButton;
	private ArrayAdapter<Planet> listAdapter;
	private ListView mainListView;
	/**
	 * Labels of the ticked apps, rebuilt on each button click and read first by the worker thread
	 * and then by the share step.
	 */
	ArrayList<String> appcontainer;
	EditText search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mainListView = findViewById(R.id.listView1);
		backupButton = findViewById(R.id.imageButton2);
		search = findViewById(R.id.inputSearch);

		mainListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		try {
			PackageManager pm = getPackageManager();

			Intent i = new Intent(Intent.ACTION_MAIN, null);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			pkglist = pm.queryIntentActivities(i, 0);
			pkw = pm.getInstalledPackages(0);
			// count the non-system packages to size the array
			int c = -1, ic = 0;
			for (int i2 = 0; i2 < pkw.size(); i2++) {
				PackageInfo pks = pkw.get(i2);
				if ((pks.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
					c++;

			}
			// c starts at -1, so c + 1 is the exact count of non-system packages; with three such
			// packages c ends at 2 and the array has three slots.
			planetss = new Planet[c + 1];

			for (int i1 = 0; i1 < pkw.size(); i1++) {
				PackageInfo pks = pkw.get(i1);

				// This must be the same flag test as the counting loop, or ic would overrun the
				// array or leave slots null.
				if ((pks.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					file_name1 = pks.applicationInfo.loadLabel(
							getPackageManager()).toString();

					Drawable icon = pks.applicationInfo
							.loadIcon(getPackageManager());

					planetss[ic] = new Planet(file_name1, icon);
					ic++;

				}
			}

			final ArrayList<Planet> planetList = new ArrayList<Planet>();
			// The adapter shows this list, and the click handler scans the same list for checked
			// entries.
			planetList.addAll(Arrays.asList(planetss));

			// Set our custom array adapter as the ListView's adapter.
			listAdapter = new PlanetArrayAdapter(this, planetList);
			mainListView.setAdapter(listAdapter);

			backupButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Toast.makeText(getApplicationContext(),
							"app selected", Toast.LENGTH_SHORT).show();
					//add onclick backup listener which will copy files into
					//another folder
					StringBuffer responseText = new StringBuffer();
					responseText.append("The following were selected...\n");

					// A fresh list on each click, so earlier selections do not carry over into the
					// next backup.
					appcontainer = new ArrayList<String>();
					for (int i = 0; i < planetList.size(); i++) {
						Planet planet = planetList.get(i);
						if (planet.isChecked()) {
							responseText.append("\n" + planet.getName());
							appcontainer.add(planet.getName());
						}

					}

					Toast.makeText(getApplicationContext(), responseText,
							Toast.LENGTH_SHORT).show();
					// The copy runs off the main thread so that large APKs don't freeze the screen.
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Runs on the worker thread; createBackup posts its UI work back
							// itself.
							createBackup();
						}
					}).start();
				}
			});

		} catch (Exception e) {
		}
		
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering goes through the adapter's own filter, so the visible rows change
				// while planetList keeps every entry.
				listAdapter.getFilter().filter(s);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.About:
			// The About entry opens a plain dialog built from the about layout.
			Dialog dialog=new Dialog(MainActivity.this);
			dialog.setContentView(R.layout.about);
			dialog.show();
		
			return true;
			
			default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * For each launcher activity whose label was selected, copies its APK to appshare/<label>.apk
	 * on external storage, then shares the surviving copies.
	 */
	private void createBackup() {
		
		for (ResolveInfo ri : pkglist) {
			String file_name = null;
			try {
				file_name = ri.loadLabel(getPackageManager()).toString();
				// Selection is matched by label text, because appcontainer holds names rather than
				// package identifiers.
				if (appcontainer.contains(file_name)) {
					
					File f1 = new File(
							ri.activityInfo.applicationInfo.publicSourceDir);
					File f2 = new File(Environment
							.getExternalStorageDirectory().toString()
							+ "/appshare");
					// mkdirs does nothing when the folder already exists, so repeated backups
					// reuse it.
					f2.mkdirs();
					// The share step rebuilds this same path from the label to find the copy.
					File f21 = new File(f2.getPath() + "/" + file_name + ".apk");
					f21.createNewFile();
					try (InputStream in = new FileInputStream(f1);
							OutputStream out = new FileOutputStream(f21)) {

						byte[] buf = new byte[1024];
						int len;
						// read returns -1 at end of file, which ends the loop; each pass writes
						// only the len bytes actually read.
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
						out.flush();
					}
				}
			} catch (Exception e) {
				// An app whose APK was not copied is not offered for sending.
				appcontainer.remove(file_name);
			}
		}
		
		// The share chooser and the toasts belong to the main thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// getDefaultAdapter returns null on devices without Bluetooth; in that case only a
				// toast is shown and nothing is sent.
				BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

				if (bluetooth != null) {

					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
					shareIntent.setType("application/vnd.android.package-archive");
					final String sdcard_path = Environment
							.getExternalStorageDirectory().toString();
					ArrayList<Uri> uris = new ArrayList<Uri>();
					for(String sendFile:appcontainer)
					{
						// One URI per remaining label, built with the same appshare/<label>.apk
						// pattern used for the copy.
						uris.add(Uri.fromFile(new File(sdcard_path + "/appshare/" + sendFile + ".apk")));
					}
					Toast.makeText(getApplicationContext(),
							"sending files", Toast.LENGTH_SHORT).show();
					
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					final String header="Send files via";
					// The chooser lets the user pick the sending app; the title is the header
					// text.
					startActivity(Intent.createChooser(shareIntent, header));
				} else
					Toast.makeText(getApplicationContext(), "Bluetooth not supported",
							Toast.LENGTH_SHORT).show();
			}
		});

	}

}
