/*
 * Single-method callback interface that receives no arguments, named onCloseDlg.
 */
package com.lanbevex.android.activity.protocol;

public interface ICloseDlgListener {
	void onCloseDlg();
}
