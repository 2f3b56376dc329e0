/*
 * Drives a three-tab selector strip plus two lazily built category spinner adapters for a product
 * list screen. The constructor binds the tab views and hides the strip until a caller shows it.
 * set_shop records the chosen tab in a static field shared by every instance and recolours the
 * tabs, and type2 reads that field back. getCatAdapter builds both adapters on its first call and
 * reuses them after that.
 */
package com.renvifen.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvifen.constants.Colors;
import com.renvifen.db.model.ShareObj;
import com.renvifen.mapchat.R;

/**
 * Holds view references for the tab strip; callers reach the public fields directly.
 */
public class PrdList {
    public View conTabShop;
    /**
     * txtTab0 and udlTab0 are bound to the txtTab3 and udlTab3 ids, so index 0 means that third
     * layout tab.
     */
    public TextView txtTab1,txtTab2,txtTab0;
    public View udlTab1,udlTab2,udlTab0;
    private Context context;
    public ArrayAdapter<CharSequence> spincata,spincatb;
    /**
     * Static, so the selected tab outlives any one PrdList and is shared by all of them.
     */
    public static int _shop =0,_last=1;

    public PrdList(View view, Context context){
        this.context = context;
        conTabShop = view.findViewById(R.id.conTabShop);
        txtTab1 = conTabShop.findViewById(R.id.txtTab1);
        txtTab2 = conTabShop.findViewById(R.id.txtTab2);
        txtTab0 = conTabShop.findViewById(R.id.txtTab3);
        udlTab1 = conTabShop.findViewById(R.id.udlTab1);
        udlTab2 = conTabShop.findViewById(R.id.udlTab2);
        udlTab0 = conTabShop.findViewById(R.id.udlTab3);
        // The strip starts hidden, so a caller has to make conTabShop visible itself.
        conTabShop.setVisibility(View.GONE);
    }

    /**
     * Both adapters are built on the first call whatever type is passed. Later calls return the
     * cached ones, so changes to the category B array after that are not picked up. Type 0 gives
     * the resource-backed list and any other value gives the ShareObj list.
     */
    public ArrayAdapter<CharSequence> getCatAdapter(int type){
        if(spincata==null) {
            spincata = new ArrayAdapter<CharSequence>(context,android.R.layout.simple_spinner_item,
                    context.getResources().getTextArray(R.array.Post_Categorya));
            spincata.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        if(spincatb==null) {
            String[] catBArray = ShareObj.getCatBArray(context);
            spincatb = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item,catBArray);
            spincatb.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        return (type==0)?spincata:spincatb;
    }

    /**
     * Exactly one tab is green with its underline shown, and the other two are black with
     * underlines INVISIBLE, which keeps their layout space. Values 0 and 1 select their own tab,
     * and any other value, such as 2 or 5, selects tab 2.
     */
    public void set_shop(int value){
        _shop = value;
        if(value==0) {
            txtTab0.setTextColor(Colors.green_009933);
            udlTab0.setVisibility(View.VISIBLE);
            txtTab1.setTextColor(Color.BLACK);
            udlTab1.setVisibility(View.INVISIBLE);
            txtTab2.setTextColor(Color.BLACK);
            udlTab2.setVisibility(View.INVISIBLE);
        }else if(value==1) {
            txtTab1.setTextColor(Colors.green_009933);
            udlTab1.setVisibility(View.VISIBLE);
            txtTab2.setTextColor(Color.BLACK);
            udlTab2.setVisibility(View.INVISIBLE);
            txtTab0.setTextColor(Color.BLACK);
            udlTab0.setVisibility(View.INVISIBLE);
        }else{
            txtTab2.setTextColor(Colors.green_009933);
            udlTab2.setVisibility(View.VISIBLE);
            txtTab1.setTextColor(Color.BLACK);
            udlTab1.setVisibility(View.INVISIBLE);
            txtTab0.setTextColor(Color.BLACK);
            udlTab0.setVisibility(View.INVISIBLE);
        }
    }

    public int type2(){return _shop;}


}
