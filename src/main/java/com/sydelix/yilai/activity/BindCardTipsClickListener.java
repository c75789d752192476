/*
 * Click handler for a dialog button on ProductDetailActivity: it closes that dialog, then shows
 * BindCardTipsFragment through the activity's support fragment manager with a fade transition,
 * under the tag "bind_card_tip".
 */
package com.sydelix.yilai.activity;

import android.app.Dialog;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sydelix.yilai.fragment.BindCardTipsFragment;

class BindCardTipsClickListener implements  View.OnClickListener {

    final ProductDetailActivity activity;

    final Dialog dialog;

    BindCardTipsClickListener(ProductDetailActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        BindCardTipsFragment fragment = BindCardTipsFragment.newInstance();
        FragmentTransaction fragmentTransaction = activity
                .getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Adding the transaction to the back stack lets Back remove the fragment again.
        fragmentTransaction.addToBackStack(null);
        fragment.show(fragmentTransaction, "bind_card_tip");
    }
}
