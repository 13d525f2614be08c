/*
 * Frame shared by the phone, account and quick pages: a scrolling column built in code, the isLogin
 * argument that picks login or register wording, and helpers that add ClearEditText fields and
 * controls whose taps come back to the page's onClick.
 */
package com.zenrotor.sdkmaster.ui.view.newloginview.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrotor.sdkmaster.ui.view.newloginview.ClearEditText;
import com.zenrotor.sdkmaster.utils.MetricUtil;

abstract class PageFragment extends Fragment implements View.OnClickListener {

    static final int PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private static final String IS_LOGIN = "isLogin";

    protected boolean isLogin;
    private LinearLayout column;

    static <T extends PageFragment> T withLogin(T fragment, boolean isLogin) {
        Bundle args = new Bundle();
        args.putBoolean(IS_LOGIN, isLogin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isLogin = requireArguments().getBoolean(IS_LOGIN);
        column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = MetricUtil.getDip(getContext(), 12f);
        column.setPadding(padding, 0, padding, padding);
        build();
        ScrollView page = new ScrollView(getContext());
        page.addView(column);
        return page;
    }

    /**
     * Adds the page's fields and controls, top to bottom.
     */
    protected abstract void build();

    protected ClearEditText field(String hint, int inputType) {
        ClearEditText field = new ClearEditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        column.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return field;
    }

    /**
     * A button, or a text link when button is false.
     */
    protected TextView control(String text, boolean button) {
        TextView control = button ? new Button(getContext()) : new TextView(getContext());
        control.setText(text);
        control.setPadding(0, MetricUtil.getDip(getContext(), 6f), 0, 0);
        control.setOnClickListener(this);
        column.addView(control, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return control;
    }

    static String text(EditText field) {
        return field.getText().toString();
    }
}
