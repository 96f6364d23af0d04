/*
 * Stand-in for the support library's CheckBoxPreference, which no registry serves: the
 * framework's CheckBoxPreference, whose view binding goes through onBindViewHolder, so that a
 * framework preference screen shows it. Only the members the app calls.
 */
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the support library's class, this one is a framework Preference.
 */
public class CheckBoxPreference extends android.preference.CheckBoxPreference {
    public CheckBoxPreference(Context context) {
        super(context);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected final void onBindView(View view) {
        onBindViewHolder(new PreferenceViewHolder(view));
    }

    /** Binds the title, summary and checkbox of the preference's row. */
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindView(holder.itemView);
    }
}
