package com.tapsdk.antiaddictionui.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the module's dialogs: reads the arguments, inflates the layout, then binds its views.
 * Not cancelable, so that each dialog ends through one of its own buttons and reports it.
 */
public abstract class AbsBaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        handleArgumentsData();
        View viewRoot = inflater.inflate(layoutResId(), container, false);
        initView(viewRoot);
        return viewRoot;
    }

    public abstract int layoutResId();

    public abstract void initView(View viewRoot);

    public abstract void handleArgumentsData();
}
