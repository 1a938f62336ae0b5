/*
 * Status codes carried in Message.what; FrameHandler's UI handler chooses its action from them.
 */
package com.lanbevex.android.framework.exception;

public class ExceptionConstant {

    public final static int UNSUCCESS = 0;
    public final static int SUCCESS = 1;
    public final static int NO_LOGIN = 2;
    public final static int NO_NET = 3;
    public final static int CANCEL_DIALOG = 99;
    
}
