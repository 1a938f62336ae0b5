/*
 * Builds its frame in onCreate: it inflates dialog_protocol_base, sets the title, installs the
 * constructor body, lets initViews add to it, and then wires the two buttons. Listeners may be set
 * before or after show, because the buttons read clickListener at click time and cancel reads
 * closeDlgListener when it runs.
 */
package com.lanbevex.android.activity.protocol;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanbevex.android.R;

/**
 * Dialog frame with a title, a body and the agree / refuse buttons (layout dialog_protocol_base).
 * The body is the view given to the constructor, or the one a subclass installs in initViews
 * through setDialogContent. Agree only calls the click listener, so the owner decides when to
 * close. Refuse calls the listener and then cancels the dialog, as the back key does; every
 * cancel is reported to the close listener.
 */
public abstract class ProtocolBaseDialog extends Dialog {
    protected Context context;
    private String title;
    /**
     * May be null; the frame then starts empty until initViews or setDialogContent fills it.
     */
    private View body;
    /**
     * Set only in onCreate, so setDialogContent must not be called before the dialog is created.
     */
    private FrameLayout contentLayout;
    private BaseDialogClickListener clickListener;
    private ICloseDlgListener closeDlgListener;

    public ProtocolBaseDialog(Context context, String title, View body) {
        super(context, R.style.dialog);
        this.context = context;
        this.title = title;
        this.body = body;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_protocol_base);
        // Only the buttons and the back key close it, so a stray touch cannot count as a refusal.
        setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.tv_protocol_title)).setText(title);
        contentLayout = (FrameLayout) findViewById(R.id.fl_protocol_content);
        if (body != null) {
            setDialogContent(body);
        }
        // initViews runs after the constructor body is added, so a subclass that calls
        // setDialogContent replaces that body.
        initViews();

        findViewById(R.id.btn_protocol_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.performConfirm(v);
                }
            }
        });
        findViewById(R.id.btn_protocol_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.performCancel(v);
                }
                // cancel runs even without a click listener, so refuse always closes the dialog
                // and reaches closeDlgListener.
                cancel();
            }
        });
    }

    /**
     * Lets a subclass install its body; called from onCreate after the frame is inflated.
     */
    protected abstract void initViews();

    protected void setDialogContent(View view) {
        // A view can have only one parent and addView throws otherwise, so a view still attached
        // elsewhere is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // One body at a time: earlier content is removed first.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    public void setOnclickListener(BaseDialogClickListener listener) {
        clickListener = listener;
    }

    public void setCloseDlgListener(ICloseDlgListener listener) {
        closeDlgListener = listener;
    }

    @Override
    public void cancel() {
        // Reached from the refuse button and from the back key; the close listener runs after the
        // dialog has been cancelled.
        super.cancel();
        if (closeDlgListener != null) {
            closeDlgListener.onCloseDlg();
        }
    }
}
