/*
 * Binds and toggles the price and product-name widgets of a product form between an editable mode
 * and a read-only label mode. showhidePricing picks the mode from a length and an edit flag and
 * falls back to hide when the length is not positive. setContent fills the read-only mode from a
 * ShareObj, using getPrice to format the price text. setSpinCurr selects and shows the currency
 * spinner.
 */
package com.renvifen.ui.view;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvifen.db.model.ShareObj;
import com.renvifen.helpers.utils.DecimalDigitsInputFilter;
import com.renvifen.mapchat.R;

public class PrdView {
    public TextView lblPrice1,lblPrice2;
    public TextView lblPname1,lblPname2;
    public View conPrice,conPname;
    public EditText txtPrice,txtPname;
    public TextView lblDesc;
    public Spinner spinCurr;
    public PrdView(View view){
        txtPrice = view.findViewById(R.id.txtPrice);
        txtPname = view.findViewById(R.id.txtPname);
        conPrice = view.findViewById(R.id.conPrice);
        lblPrice1 = view.findViewById(R.id.lblPrice1);
        lblPrice2 = view.findViewById(R.id.lblPrice2);
        conPname = view.findViewById(R.id.conPname);
        lblPname1 = view.findViewById(R.id.lblPname1);
        lblPname2 = view.findViewById(R.id.lblPname2);
        lblDesc = view.findViewById(R.id.lblDesc);
        spinCurr = view.findViewById(R.id.spinCurr);
        // The price field accepts input only through a DecimalDigitsInputFilter built with 8 and
        // 2.
        txtPrice.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(8,2)});
    }

    /**
     * When len is 0 or negative, hide runs and the edit flag is ignored. Neither mode here changes
     * spinCurr's visibility.
     */
    public void showhidePricing(int len,boolean edit){
        if(len>0){
            conPrice.setVisibility(View.VISIBLE);
            conPname.setVisibility(View.VISIBLE);
            if(edit){
                txtPrice.setVisibility(View.VISIBLE);
                txtPname.setVisibility(View.VISIBLE);
                lblPrice2.setVisibility(View.GONE);
                lblPname2.setVisibility(View.GONE);
                lblPrice1.setVisibility(View.GONE);
                lblPname1.setVisibility(View.GONE);
                lblDesc.setVisibility(View.GONE);
            }else{
                txtPrice.setVisibility(View.GONE);
                txtPname.setVisibility(View.GONE);
                lblPrice2.setVisibility(View.VISIBLE);
                lblPname2.setVisibility(View.VISIBLE);
                lblPrice1.setVisibility(View.VISIBLE);
                lblPname1.setVisibility(View.VISIBLE);
                lblDesc.setVisibility(View.VISIBLE);
            }
        }else{
            hide();
        }
    }

    public void hide(){
        lblDesc.setVisibility(View.GONE);
        conPrice.setVisibility(View.GONE);
        conPname.setVisibility(View.GONE);
    }

    /**
     * Shows labels only and hides both edit fields and the currency spinner, so the currency
     * appears only inside the formatted price text.
     */
    public void setContent(ShareObj s){
        txtPrice.setVisibility(View.GONE);
        spinCurr.setVisibility(View.GONE);
        conPrice.setVisibility(View.VISIBLE);
        lblPrice2.setVisibility(View.VISIBLE);
        lblPrice1.setVisibility(View.VISIBLE);
        lblPrice2.setText(getPrice(s));
        txtPname.setVisibility(View.GONE);
        conPname.setVisibility(View.VISIBLE);
        lblPname2.setVisibility(View.VISIBLE);
        lblPname1.setVisibility(View.VISIBLE);
        lblPname2.setText(s.pname);
    }

    /**
     * Returns "" when pricetx is empty even if a currency code is set. Otherwise a non-empty code
     * is prefixed with a space: "USD" and "12.50" give "USD 12.50", and an empty code gives
     * "12.50".
     */
    public static String getPrice(ShareObj s){
        String str = "";
        if(!TextUtils.isEmpty(s.pricetx)){
            str=(TextUtils.isEmpty(s.currCode)?"":s.currCode+" ")+s.pricetx;
        }
        return str;
    }

    /**
     * Needs an adapter already set on spinCurr. getPosition matches curr against the adapter items
     * and returns -1 when none matches.
     */
    public void setSpinCurr(String curr){
        ArrayAdapter<CharSequence> adapter = (ArrayAdapter)spinCurr.getAdapter();
        int pos = adapter.getPosition(curr);
        spinCurr.setSelection(pos);
        spinCurr.setVisibility(View.VISIBLE);
    }


}
