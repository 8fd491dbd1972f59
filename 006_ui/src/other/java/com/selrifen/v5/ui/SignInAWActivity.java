package com.selrifen.v5.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import android.support.annotation.Nullable;

import java.util.List;

public final class SignInAWActivity extends AppCompatActivity {

    private GamotaPreferencesHelper preferenceHelper;
    /**
     * Set only once the wallet intent is actually started. If nothing resolves it, later resumes
     * retry openAW.
     */
    private boolean isOpenWallet = false;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_gamota_activity_sign_in_aw);
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(this);
        setFinishOnTouchOutside(false);
    }

    private void openAW() {
        String walletClientId = preferenceHelper.getClientIdWallet();
        String packageName = getPackageName();
        final String schemaCallback = packageName;
        final int schemeTimestamp = Util.getTimeStamp();
        // The package name appears twice, as app id and as callback scheme, with the timestamp
        // appended after "&".
        final String schemaUrl = "appotapay://oauth_app/" + walletClientId + "/" + packageName + "/user.info/" + schemaCallback + "&" + schemeTimestamp + "?";

        Uri location = Uri.parse(schemaUrl);

        // Create Intent
        Intent walletIntent = new Intent(Intent.ACTION_VIEW, location);

        // Verify it resolves
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(walletIntent, 0);
        // The list is empty when no installed app handles the URI. In that case nothing starts.
        boolean isIntentSafe = activities.size() > 0;

        if (isIntentSafe) {
            isOpenWallet = true;
            startActivity(walletIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent in the following onResume would still return the launching
        // intent and miss the callback URI.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        Uri uri = intent.getData();

        if (uri != null) {
            String scheme = uri.getScheme();
            // check the original scheme whether here is matched
            if (scheme.equals(getPackageName())) {
                String[] separated = uri.toString().split("/");
                String token =  separated[3];
                String status = separated[4];
                // phone carries the same value as token.
                String phone = token;
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.gamota.login.aw");
                // Limits delivery to receivers in this app.
                broadcastIntent.setPackage(getPackageName());
                broadcastIntent.putExtra("token", token);
                broadcastIntent.putExtra("status", status);
                broadcastIntent.putExtra("phone", phone);

                sendBroadcast(broadcastIntent);
                finish();
            }
        } else {
            if (!isOpenWallet) {
                openAW();
            } else {
                Toast.makeText(this, "Đăng nhập ví Appota thất bại", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without sending any broadcast.
        finish();
    }
}
