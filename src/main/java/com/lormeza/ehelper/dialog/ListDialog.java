/*
 * Builds a themed dialog that shows a list from a caller-supplied adapter and passes item clicks
 * to a caller-supplied listener. Adapter and listener are stored on the Builder and wired into a
 * freshly inflated ListView each time create runs.
 */
package com.lormeza.ehelper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeza.ehelper.R;

public class ListDialog extends Dialog {

    public ListDialog(Context context, int theme) {
        super(context, theme);
    }

    public ListDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private AdapterView.OnItemClickListener clickListener;
        private ListDialog dialog;
        /**
         * Read only inside create, so it must be set beforehand; setting it later does not change
         * a dialog that was already built.
         */
        private BaseAdapter adapter;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the listener for clicks on list items
         *
         * @param listener
         * @return
         */
        public Builder setClickListener(AdapterView.OnItemClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public Builder setListAdapter(BaseAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public ListDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new ListDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_list_view, null);

            ListView listView = (ListView) layout.findViewById(R.id.listview);
            // A null adapter or listener is passed through unchanged, leaving the list empty or
            // its item clicks unhandled.
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(clickListener);

            // The inflated layout spans the dialog's full width and wraps its height to the list
            // content.
            dialog.addContentView(layout, new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            return dialog;
        }
    }
}
