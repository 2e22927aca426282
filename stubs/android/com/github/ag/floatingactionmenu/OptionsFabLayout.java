// Stand-in for the OptionsFabLayout of the floating action menu library, which no registry here
// serves: a main button and one mini button per item of the menu that the layout names in its
// "menu" attribute, hidden until the menu opens. Only the members that the app calls.
package com.github.ag.floatingactionmenu;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class OptionsFabLayout extends LinearLayout {
    private final Button mainFab;
    private final List<Button> miniFabs = new ArrayList<>();
    private OnClickListener mainFabListener;
    private OnMiniFabSelectedListener miniFabListener;
    private boolean open;

    /** Told which mini button was tapped. */
    public interface OnMiniFabSelectedListener {
        void onMiniFabSelected(MenuItem item);
    }

    public OptionsFabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        MenuBuilder menu = new MenuBuilder(context);
        new MenuInflater(context).inflate(attrs.getAttributeResourceValue(null, "menu", 0), menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            Button miniFab = new Button(context);
            miniFab.setId(item.getItemId());
            miniFab.setText(item.getTitle());
            miniFab.setTextColor(Color.WHITE);
            miniFab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (miniFabListener != null)
                        miniFabListener.onMiniFabSelected(item);
                }
            });
            miniFabs.add(miniFab);
            addView(miniFab);
        }
        mainFab = new Button(context);
        mainFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!open)
                    setOpen(true);
                else if (mainFabListener != null)
                    mainFabListener.onClick(v);
            }
        });
        addView(mainFab);
        setOpen(false);
    }

    private void setOpen(boolean open) {
        this.open = open;
        mainFab.setText(open ? "Close" : "Menu");
        for (Button miniFab : miniFabs)
            miniFab.setVisibility(open ? VISIBLE : GONE);
    }

    /** Colour resources for the mini buttons, in the order of the menu's items. */
    public void setMiniFabsColors(int... colorResIds) {
        for (int i = 0; i < colorResIds.length && i < miniFabs.size(); i++)
            miniFabs.get(i).setBackgroundColor(ContextCompat.getColor(getContext(), colorResIds[i]));
    }

    public void setMainFabOnClickListener(OnClickListener listener) {
        mainFabListener = listener;
    }

    public void setMiniFabSelectedListener(OnMiniFabSelectedListener listener) {
        miniFabListener = listener;
    }

    public boolean isOptionsMenuOpened() {
        return open;
    }

    public void closeOptionsMenu() {
        setOpen(false);
    }
}
