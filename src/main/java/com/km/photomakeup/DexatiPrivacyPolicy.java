/*
 * Activity that shows the privacy policy, rendered from an HTML string resource, under a toolbar
 * with an up arrow. An AdHelper ad is shown, when isReady reports one, both on creation and on
 * leaving.
 */
package com.km.photomakeup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.widget.TextView;

public class DexatiPrivacyPolicy extends AppCompatActivity {

    private TextView privacyText;

    @Override
    public void onBackPressed() {
        if(com.dexati.ads.AdHelper.isReady(getApplication())){
            com.dexati.ads.AdHelper.show();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dexati_policy);

        Toolbar toolbar = findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);

        // This cannot be null, because setSupportActionBar just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        privacyText = findViewById(R.id.txt_privacy);
        // Html.fromHtml turns the markup in the string resource into styled spans, so the TextView
        // shows formatting instead of raw tags.
        Spanned spanned = Html.fromHtml(getString(R.string.privacy_html));
        privacyText.setText(spanned);

        if(com.dexati.ads.AdHelper.isReady(getApplication())){
            com.dexati.ads.AdHelper.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            // The up arrow goes through onBackPressed, so leaving by the toolbar gets the same ad
            // check as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
