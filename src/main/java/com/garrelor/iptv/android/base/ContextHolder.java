/*
 * Base for classes that keep a Context given at construction for subclasses to use.
 */
package com.garrelor.iptv.android.base;

import android.content.Context;

public abstract class ContextHolder {

    protected Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
