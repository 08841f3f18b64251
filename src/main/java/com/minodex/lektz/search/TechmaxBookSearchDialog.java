/*
 * Builds a full-screen, cancelable dialog whose content comes from a search layout. The
 * constructor inflates and attaches that view at once, so the dialog is ready to show as soon as
 * it exists.
 */
package com.minodex.lektz.search;

import minodex.lektzlite.R;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class TechmaxBookSearchDialog extends AlertDialog {

    private Context context;
    private View searchDialog;


    public TechmaxBookSearchDialog(Context context) {
        super(context, R.style.full_screen_dialog);
        this.context = context;
        this.initUI();
    }

    private void initUI() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means any layout_ attributes on the layout's root element
        // are not applied.
        searchDialog = li.inflate(R.layout.dialog_techmax_book_search, null);
        this.setView(searchDialog);
        this.setCancelable(true);

    }

}
