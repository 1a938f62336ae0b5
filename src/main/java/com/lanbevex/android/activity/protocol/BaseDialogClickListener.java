/*
 * Both methods receive the clicked button view; after performConfirm the dialog stays open until
 * the listener closes it.
 */
package com.lanbevex.android.activity.protocol;

import android.view.View;

/**
 * Button callback of ProtocolBaseDialog: performConfirm for the agree button, performCancel for
 * the refuse button (the dialog is cancelled right after performCancel returns).
 */
public interface BaseDialogClickListener {
    void performConfirm(View view);

    void performCancel(View view);
}
