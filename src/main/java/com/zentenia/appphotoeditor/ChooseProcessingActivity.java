package com.zentenia.appphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import best.photo.apps.makeup.R;

import com.zentenia.core.Utils;

/**
 * Shows the image of "uris"[0]. Its makeup button reopens the editor on "uris_original" when
 * given, else on "uris", with the "pattern" bundle when given so the look comes back.
 */
public class ChooseProcessingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_processing);

		final Intent intent = getIntent();
		Parcelable[] uris = intent.getParcelableArrayExtra("uris");
		if (uris != null && uris.length > 0) {
			((ImageView) findViewById(R.id.ivImage)).setImageBitmap(
					Utils.getThumbnailFromPath(((Uri) uris[0]).getPath(), 1024, 1024));
		}

		findViewById(R.id.btnMakeup).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Parcelable[] editUris = intent.getParcelableArrayExtra("uris_original");
				if (editUris == null)
					editUris = intent.getParcelableArrayExtra("uris");

				Intent edit = new Intent(ChooseProcessingActivity.this, FacialFeatureActivity.class);
				edit.putExtra(FacialFeatureActivity.INTENT_PARAM_URIS, editUris);
				Bundle pattern = intent.getBundleExtra("pattern");
				if (pattern != null)
					edit.putExtra("pattern", pattern);
				startActivity(edit);
				finish();
			}
		});
	}
}
