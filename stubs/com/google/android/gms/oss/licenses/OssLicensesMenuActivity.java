// Stand-in for the unserved library com.google.android.gms:play-services-oss-licenses: a screen that
// lists the names of the open-source libraries the app is built with.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class OssLicensesMenuActivity extends Activity {
	/**
	 * A fixed list, unlike the library, which reads license data generated at build time.
	 */
	static final String[] LIBRARIES = {
		"AndroidX AppCompat", "AndroidX Core", "AndroidX Fragment", "AndroidX RecyclerView",
		"AndroidX ConstraintLayout", "Material Components for Android", "Google Play services",
		"Facebook SDK for Android", "AppAuth for Android", "Koin", "OkHttp", "Gson", "RxJava",
		"Bolts Tasks", "Kotlin Coroutines", "Guava", "Android Image Cropper", "AppsFlyer SDK",
		"Play In-App Review"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Open source licenses");
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LIBRARIES));
		setContentView(list);
	}
}
