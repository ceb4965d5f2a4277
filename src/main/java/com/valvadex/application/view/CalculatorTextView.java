/*
 * Auto-fitting text view for calculator amounts that shows numbers grouped with commas and reads
 * them back with the commas removed. Text shown by setString can therefore be parsed again by
 * getDouble.
 */
package com.valvadex.application.view;

import android.content.Context;
import android.util.AttributeSet;

import com.noveogroup.android.log.Log;
import com.valvadex.application.util.Utils;

import me.grantland.widget.AutofitTextView;

public class CalculatorTextView extends AutofitTextView {

    public CalculatorTextView(Context context) {
        super(context);
    }

    public CalculatorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalculatorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getString(){

        return getText().toString().replace(",","");

    }

    public double getDouble(){

        // Throws NumberFormatException on empty or non-numeric text; a trailing dot, as in
        // "1,234.", parses as 1234.0.
        return Double.parseDouble(getText().toString().replace(",",""));
    }

    /**
     * Converts pixels to scaled pixels: 30 px at a scaledDensity of 1.5 is 20 sp.
     */
    private float toSP(float px) {
        return px / getResources().getDisplayMetrics().scaledDensity;
    }

    public void setString(double input){

        Log.e(Utils.decimalFormatCalculator(input));

        setText(Utils.decimalFormatCalculator(input));
    }

    public void setString(String input){

        // Input must be ungrouped digits. Empty text, and any text containing "0.", is shown
        // unchanged, so "10.5" stays as typed. Otherwise "1234.5" becomes "1,234" plus ".5", and
        // "1234." keeps its trailing dot.
        if(input.length() > 0 && !input.equals("0.") && !input.contains("0.")) {

            if (input.indexOf(".") != -1) {

                // Group the integer part, keep the typed fraction as is
                String tmp = Utils.decimalFormatCalculator(Double.valueOf(input.substring(0, input.indexOf("."))));

                String fraction = input.substring(input.indexOf("."));

                setText(tmp+fraction);

            } else {

                setText(Utils.decimalFormatCalculator(Double.parseDouble(input)));
            }

        }else {

            setText(input);
        }

    }
}
