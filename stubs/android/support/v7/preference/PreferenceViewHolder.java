/*
 * Stand-in for the support library's PreferenceViewHolder, which no registry serves: the row view
 * of a preference. Only the members the app calls.
 */
package android.support.v7.preference;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PreferenceViewHolder extends RecyclerView.ViewHolder {
    PreferenceViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Looks up the view on every call; the library caches found views.
     */
    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
