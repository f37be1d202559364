package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * A phone field: the digits typed fill the mask "(XXX) XXX–XX–XX", and the slots still empty
 * show '●'. With no digits the field is empty.
 */
public class MaskedEditTextOTF extends EditTextOTF {
    private static final String MASK = "(###) ###–##–##";
    private static final int DIGITS = 10;
    private boolean formatting;

    public MaskedEditTextOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                formatting = true;
                String raw = digitsOf(s);
                StringBuilder masked = new StringBuilder();
                int cursor = 0;
                if (!raw.isEmpty()) {
                    int digit = 0;
                    for (char c : MASK.toCharArray()) {
                        if (c == '#') {
                            masked.append(digit < raw.length() ? raw.charAt(digit) : '●');
                            if (digit++ < raw.length()) cursor = masked.length();
                        } else {
                            masked.append(c);
                        }
                    }
                }
                // The phone key listener filters input and would drop the mask's dashes.
                InputFilter[] filters = s.getFilters();
                s.setFilters(new InputFilter[0]);
                s.replace(0, s.length(), masked);
                s.setFilters(filters);
                setSelection(cursor);
                formatting = false;
            }
        });
    }

    /**
     * The digits typed, without the mask.
     */
    public String getRawText() {
        return digitsOf(getText());
    }

    private static String digitsOf(CharSequence text) {
        String digits = text == null ? "" : text.toString().replaceAll("\\D", "");
        return digits.length() > DIGITS ? digits.substring(0, DIGITS) : digits;
    }
}
