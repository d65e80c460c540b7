/*
 * Launcher entry that immediately opens SplashActivity and finishes itself, so Back from the
 * splash screen never returns to this blank screen.
 */
package best.photo.apps.makeup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zentenia.appphotoeditor.SplashActivity;

public class StartActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(StartActivity.this, SplashActivity.class));
        finish();
    }
}
