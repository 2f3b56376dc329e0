/*
 * A bottom sheet form where the user picks a reason from a spinner and sets up to four switches,
 * then submits. Callers pass the send callback to the constructor and set Me, UID and TID with the
 * chained setters before showing the sheet; a positive TID reveals cb1 and cb4. onCreateView
 * builds the form, and enableSubmit keeps the submit button in step with the choices. On submit
 * all fields are packed as JSON into a "soc_ugc " command handed to chSend.
 */
package com.renvifen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.renvifen.helpers.Debugger;
import com.renvifen.mapchat.R;
import com.renvifen.models.Interface.IVoid_Str;
import com.renvifen.ui.adapter.AdapterCustArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DialogUGCBottom extends BottomSheetDialogFragment {
    private Context context;
    private Resources res;
    private Debugger d;

    private Spinner ddlReason;
    private SwitchCompat cb1;
    private SwitchCompat cb2;
    private SwitchCompat cb3;
    private SwitchCompat cb4;
    private Button btnSubmit;
    private long UID;
    private long Me;
    private long TID;
    IVoid_Str chSend;

    /**
     * Each entry is a string resource name resolved by getStringByIdName; position 0 is the
     * placeholder that enableSubmit treats as no reason chosen.
     */
    private static final String[] reasons = new String[]{
            "PleaseSelect", "Spam", "Violence", "HateSpeech", "Terrorist",
            "Harassment", "Sexually",
            "ChildEXP", "Impersonation", "ConfidentialInformation",
            "IllegalActivities", "CopyrightInfringement", "OtherViolation"
    };

    public DialogUGCBottom(IVoid_Str chSend) {
        this.chSend = chSend;
    }

    /**
     * The framework re-creates the sheet with this one (rotation, process death); it has no chSend
     * or IDs then, so onCreateView closes it.
     */
    public DialogUGCBottom() {
    }

    /**
     * The resource is found by name at runtime, so renaming a reasons entry or its string resource
     * breaks the lookup; onCreateView sets res and context before calling this.
     */
    public String getStringByIdName(final String idName) {
        return res.getString(res.getIdentifier(idName, "string", context.getPackageName()));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // On show the sheet is forced to STATE_EXPANDED, so the whole form is visible rather than
        // only the peek height.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        d = new Debugger(getContext(), this.getClass().getName());
        d.log("onCreateView");
        // dismissAllowingStateLoss only schedules the dismissal; the view is still built and
        // returned below.
        if (chSend == null)
            dismissAllowingStateLoss();
        context = super.getContext();
        res = getResources();
        View view = inflater.inflate(R.layout.fragment_ugc, container, false);

        ddlReason = view.findViewById(R.id.ddl_ugc_reason);
        // The spinner shows localized strings, and submit sends getSelectedItem().toString(), so
        // the reason in the payload is the localized text, not the reasons key.
        List<CharSequence> collect = Arrays.stream(reasons).map(s -> getStringByIdName(s)).collect(Collectors.toList());
        AdapterCustArray aa = new AdapterCustArray(context, R.layout.simple_spinner_item, collect);
        ddlReason.setAdapter(aa);

        cb1 = view.findViewById(R.id.cb_ugc_post);
        cb4 = view.findViewById(R.id.cb_block_post);
        cb2 = view.findViewById(R.id.cb_ugc_user);
        cb3 = view.findViewById(R.id.cb_ugc_block);
        // Only a positive TID shows cb1 and cb4 and attaches their listeners; with TID 0 they keep
        // their layout visibility and never trigger enableSubmit.
        if (TID > 0) {
            cb1.setVisibility(View.VISIBLE);
            cb1.setOnCheckedChangeListener((buttonView, isChecked) -> {
                enableSubmit();
            });
            cb4.setVisibility(View.VISIBLE);
            cb4.setOnCheckedChangeListener((buttonView, isChecked) -> {
                enableSubmit();
            });
        }
        cb2.setVisibility(View.VISIBLE);
        cb2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            enableSubmit();
        });
        // cb3 is not made visible here, so its visibility comes from the layout.
        cb3.setOnCheckedChangeListener((buttonView, isChecked) -> {
            enableSubmit();
        });
        // A change of reason re-checks the button, because cb1 and cb2 need a reason past the
        // placeholder.
        ddlReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                enableSubmit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                enableSubmit();
            }
        });

        EditText edt = view.findViewById(R.id.txt_ugc_desc);
        btnSubmit = view.findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(v -> {
            d.log("onSubmit");
            view.findViewById(R.id.progressBarHolder).setVisibility(View.VISIBLE);

            Map<String, Object> prop = new HashMap<>();
            prop.put("ME", Me);
            prop.put("UID", UID);
            prop.put("TID", TID);
            // A switch is sent as "1" when on and as an empty string when off.
            prop.put("cb1", cb1.isChecked() ? "1" : "");
            prop.put("cb2", cb2.isChecked() ? "1" : "");
            prop.put("cb3", cb3.isChecked() ? "1" : "");
            prop.put("cb4", cb4.isChecked() ? "1" : "");
            prop.put("reason", ddlReason.getSelectedItem().toString());
            prop.put("desc", edt.getText().toString());

            Gson gson = new Gson();
            String json = gson.toJson(prop);
            // Example: ME 5, UID 7, TID 0 with only cb2 on sends "soc_ugc " followed by a JSON
            // object with "ME":5, "UID":7, "TID":0, "cb2":"1", the other cb keys empty, plus
            // reason and desc; HashMap fixes no key order.
            chSend.call("soc_ugc " + json);
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        d.log("onDestroy");
    }

    /**
     * If cb1 or cb2 is on, a reason past the placeholder is required; otherwise cb3 or cb4 alone
     * enables submit. Example: only cb2 on at position 0 stays disabled, and choosing the second
     * entry (position 1) enables it.
     */
    private void enableSubmit() {
        if (cb1.isChecked() || cb2.isChecked()) {
            btnSubmit.setEnabled(ddlReason.getSelectedItemPosition() > 0);
        } else
            btnSubmit.setEnabled(cb3.isChecked() || cb4.isChecked());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Makes the status bar translucent and transparent over the sheet; any failure is only
            // printed.
            requireDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            requireDialog().getWindow().setStatusBarColor(requireContext().getColor(android.R.color.transparent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The setters return this so they chain after the constructor; they must run before
     * onCreateView, which reads TID to decide what to show.
     */
    public DialogUGCBottom setUID(long UID) {
        this.UID = UID;
        return this;
    }

    public DialogUGCBottom setTID(long TID) {
        this.TID = TID;
        return this;
    }

    public DialogUGCBottom setMe(long Me) {
        this.Me = Me;
        return this;
    }
}
