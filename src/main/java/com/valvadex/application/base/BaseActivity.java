/*
 * Base for the app's activities: it switches the toolbar between a plain title and an
 * EditTextSpinner, closes the screen on the home arrow, and wraps the base context with
 * Calligraphy for its fonts.
 */
package com.valvadex.application.base;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvadex.application.R;
import com.valvadex.application.view.EditTextSpinner;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    /**
     * The title and the spinner share the toolbar, so showing one hides the other. Both are looked
     * up on each call, so the layout must contain R.id.tv_title and R.id.edt_spinner.
     */
    public void setToolbarTitle(String title) {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        EditTextSpinner editTextSpinner = findViewById(R.id.edt_spinner);
        editTextSpinner.setVisibility(View.GONE);
    }

    public void setToolbarSpinner() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.GONE);
        EditTextSpinner editTextSpinner = findViewById(R.id.edt_spinner);
        editTextSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Also makes the spinner visible, but unlike setToolbarSpinner it leaves the title as it is.
     */
    public EditTextSpinner getToolbarSpinner() {
        EditTextSpinner editTextSpinner = findViewById(R.id.edt_spinner);
        editTextSpinner.setVisibility(View.VISIBLE);
        return editTextSpinner;
    }

    /**
     * The home arrow closes the screen. MainActivity's drawer toggle takes the arrow before this.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped here, before the activity uses it, so that views inflated later
        // go through Calligraphy.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
