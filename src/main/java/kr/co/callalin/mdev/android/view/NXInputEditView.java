/*
 * An EditText that, in every constructor, attaches one TextWatcher forwarding onTextChanged to
 * whatever NPTextChangedListener is set at that moment; the before and after callbacks are not
 * passed on. Because the watcher reads the field on each change, the listener can be set or
 * swapped at any time after construction, as NXPNexonLoginView does.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field that reports each change of its text to one NPTextChangedListener.
 */
public class NXInputEditView extends EditText {

    private NPTextChangedListener textChangedListener;

    public interface NPTextChangedListener {
        /**
         * Same arguments as TextWatcher.onTextChanged: count characters starting at start have
         * replaced before old ones.
         */
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public NXInputEditView(Context context) {
        super(context);
        init();
    }

    public NXInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NXInputEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With no listener set, changes are dropped, not queued.
                if(textChangedListener != null) {
                    textChangedListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Replaces the listener set before; null stops the reports.
     */
    public void setTextChangedListener(NPTextChangedListener listener) {
        this.textChangedListener = listener;
    }
}
