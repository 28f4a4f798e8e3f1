/*
 * Lays out a minus label, a numeric EditText and a plus label in one row, all built in code. Both
 * buttons read the field through getNumber and write it back through setCurrentNumber, so on each
 * click the typed text is parsed, kept at 1 or more and rewritten. Typing itself is not checked,
 * so callers reading getNumber must handle null.
 */
package com.rennoNix.app.ljbb.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A quantity field between a minus and a plus button; quantities start at 1.
 */
public class NumberButton extends LinearLayout {

    private final EditText numberEt;

    public NumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView minus = button("-");
        numberEt = new EditText(context);
        numberEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        numberEt.setGravity(Gravity.CENTER);
        // Keeps the field at least three characters wide, so short values don't shrink it.
        numberEt.setMinEms(3);
        TextView plus = button("+");
        addView(minus);
        addView(numberEt);
        addView(plus);
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer number = getNumber();
                // Minus never goes below 1: 5 becomes 4, 1 stays 1, and an empty or invalid field
                // resets to 1.
                setCurrentNumber(number == null || number <= 1 ? 1 : number - 1);
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer number = getNumber();
                // Plus on an empty or invalid field gives 1, not 2; otherwise it adds one, so 3
                // becomes 4.
                setCurrentNumber(number == null ? 1 : number + 1);
            }
        });
    }

    private TextView button(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(20);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, 0, pad, 0);
        return tv;
    }

    public void setCurrentNumber(Integer number) {
        numberEt.setText(String.valueOf(number));
        // Moves the cursor after the new text, so further typing continues at the end.
        numberEt.setSelection(numberEt.length());
    }

    /** The typed quantity, or null when it is empty, not a whole number or below 1. */
    public Integer getNumber() {
        try {
            int number = Integer.parseInt(numberEt.getText().toString().trim());
            // Leading zeros are accepted and surrounding spaces are trimmed: " 03 " gives 3. "0"
            // and "-2" give null, and text outside the int range throws and also gives null.
            return number < 1 ? null : number;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
