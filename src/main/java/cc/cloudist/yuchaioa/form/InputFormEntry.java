/*
 * Form row with a label and a text field whose typed text is copied back into value while the row
 * is editable. The row view is built once and cached. Settings such as hint and editable therefore
 * only take effect if set before the first getView call.
 */
package cc.cloudist.yuchaioa.form;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;

public class InputFormEntry extends FormEntry {

    /**
     * Shown only when non-empty, and only if set before the view is first built.
     */
    public String hint;

    public InputFormEntry(String name, String val) {
        super(name, val);
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        // Returning the cached row keeps typed text across list rebinds and avoids adding a second
        // TextWatcher.
        if (view != null) return view;
        view = inflater.inflate(R.layout.item_form_input, parent, false);
        final TextView viewKey = ButterKnife.findById(view, R.id.key);
        final EditText viewVal = ButterKnife.findById(view, R.id.value);
        viewKey.setText(String.format("%s：", name));
        if (!TextUtils.isEmpty(hint)) {
            viewVal.setHint(hint);
        }
        viewVal.setText(value);
        // Clearing the key listener stops typing while the existing value stays displayed.
        if (!editable) {
            viewVal.setKeyListener(null);
        } else {
            viewVal.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps value equal to the field's text after every edit, so code reading the
                    // entry sees the current input without touching the view.
                    value = viewVal.getText().toString();
                }
            });
        }
        return view;
    }
}
