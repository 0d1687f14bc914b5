/*
 * Click callback that also passes the object owning the tapped view.
 */
package com.obterex.sdk.role_management.interfaces;

import android.view.View;

public interface FPClickListener<T> {
    void onClick(T source, View view);
}
