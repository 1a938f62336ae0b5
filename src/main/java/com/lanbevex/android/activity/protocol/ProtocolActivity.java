/*
 * Works in two phases that share the protocolDialog and checkBox fields. onCreate either shows the
 * dialog or, when consent is already stored, goes straight to the permission step. agree checks
 * the box, dismisses the dialog and starts that same step. Both an already complete permission set
 * and onRequestPermissionsResult end in goOn, which opens SplashActivity2 and finishes.
 */
package com.lanbevex.android.activity.protocol;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.lanbevex.android.R;
import com.lanbevex.android.activity.center.InstructionsActivity;
import com.lanbevex.android.activity.main.SplashActivity2;
import com.lanbevex.android.utils.PermissionUtil;
import com.lanbevex.android.utils.SharedInfoService;
import com.lanbevex.android.utils.ToastyUtils;

/**
 * Consent and permission gate that SplashActivity2 opens when the user agreement is not accepted
 * or a permission is missing. It shows ProtocolDialog until the user agrees (the dialog stores the
 * check box as the consent) or refuses (the screen finishes and the app leaves). After consent it
 * asks for the missing permissions and then hands on to the splash with an intent without an
 * action, which the splash lets through without checking again.
 */
public class ProtocolActivity extends AppCompatActivity {
    /**
     * The request code matched in onRequestPermissionsResult; results under any other code are
     * ignored there.
     */
    private static final int REQUEST_PERMISSIONS = 10184;

    /**
     * Kept so agree can dismiss the dialog and onDestroy can close it if it is still showing.
     */
    private ProtocolDialog protocolDialog;
    /**
     * Set in showProtocolDialog; agree reads it and can only be reached from that dialog, so it is
     * never read before it is set.
     */
    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

        // With consent already stored only the permissions are missing, so they are asked again.
        if (SharedInfoService.getInstance(this).getIsAgreeProtocol()) {
            requestPermissionsAndGoOn();
        } else {
            showProtocolDialog();
        }
    }

    private void showProtocolDialog() {
        // Inflated without a parent; ProtocolBaseDialog.setDialogContent later adds it to its
        // content frame.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_protocol_content, null);
        checkBox = (CheckBox) contentView.findViewById(R.id.prompt_check_box);
        // Both links open InstructionsActivity above this screen, with type protocol or privacy,
        // and leave the dialog in place.
        contentView.findViewById(R.id.tv_protocol_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstructions("protocol");
            }
        });
        contentView.findViewById(R.id.tv_protocol_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstructions("privacy");
            }
        });

        protocolDialog = new ProtocolDialog(this, "用户协议和隐私政策", contentView);
        protocolDialog.setCallback(new ProtocolDialog.ProtocalDialogCallback() {
            @Override
            public void okCallback(boolean isCheck) {
                agree();
            }

            @Override
            public void cancelCallback() {
                finish();
            }
        });
        // Refusing (button or back key) leaves the app without consent.
        protocolDialog.setCloseDlgListener(new ICloseDlgListener() {
            @Override
            public void onCloseDlg() {
                finish();
            }
        });
        protocolDialog.show();
    }

    /**
     * The type extra tells InstructionsActivity which text to open; this screen stays underneath.
     */
    private void openInstructions(String type) {
        Intent intent = new Intent(this, InstructionsActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * ProtocolDialog has already stored the check box as the consent; only a checked box goes on.
     */
    private void agree() {
        // An unchecked box keeps the dialog open with a warning, so the user can check it and
        // press agree again.
        if (!checkBox.isChecked()) {
            ToastyUtils.toastWarnTop("请先阅读并勾选同意《用户协议》和《隐私政策》");
            return;
        }
        protocolDialog.dismiss();
        requestPermissionsAndGoOn();
    }

    private void requestPermissionsAndGoOn() {
        // When every permission in PermissionUtil.PERMISSIONS is already held, the system prompt
        // is skipped.
        if (PermissionUtil.verifyPermissions(this, PermissionUtil.PERMISSIONS)) {
            goOn();
        } else {
            ActivityCompat.requestPermissions(this, PermissionUtil.PERMISSIONS, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The app goes on with what was granted; each feature asks again for what it needs.
        if (requestCode == REQUEST_PERMISSIONS) {
            goOn();
        }
    }

    private void goOn() {
        // The intent names only the target class, so it carries no action; finish keeps this gate
        // off the back stack.
        startActivity(new Intent(this, SplashActivity2.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity goes, so its window is not
        // leaked.
        if (protocolDialog != null && protocolDialog.isShowing()) {
            protocolDialog.dismiss();
        }
        super.onDestroy();
    }
}
