/*
 * Stand-in for StackAdapter of the loopeer CardStackView library: a small replacement holding
 * only what this app's (unused) GroupCardAdapter and SceneAdapter compile against.
 */
package com.loopeer.cardstack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/** Creates card holders (onCreateView) and fills them with one data item (bindView). */
public abstract class StackAdapter<T> {

    private final LayoutInflater layoutInflater;

    public StackAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public abstract void bindView(T data, int position, CardStackView.ViewHolder holder);

    protected abstract CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType);
}
