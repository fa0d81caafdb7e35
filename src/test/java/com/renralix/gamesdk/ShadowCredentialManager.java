package com.renralix.gamesdk;

import android.content.Context;
import android.credentials.ClearCredentialStateException;
import android.credentials.ClearCredentialStateRequest;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * The system's credential service (Google sign-in's provider) doesn't run under Robolectric. Its
 * sign-in sheet picks the Google account the setting google.stub.account names ("id" or
 * "id:name") and answers that account's id token; with none set the person closes the sheet, as
 * one with no Google account on the device does (a cancellation). Clearing the sign-in state just
 * succeeds.
 */
@Implements(value = CredentialManager.class, minSdk = 34)
public class ShadowCredentialManager {
    public static final String ACCOUNT_SETTING = "google.stub.account";

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                 Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        String account = System.getProperty(ACCOUNT_SETTING, "");
        if (account.isEmpty()) {
            System.out.println("host> Google sign-in sheet: closed (no Google account; the setting " + ACCOUNT_SETTING + " names one)");
            executor.execute(() -> callback.onError(new GetCredentialException(GetCredentialException.TYPE_USER_CANCELED, "sign-in closed")));
            return;
        }
        String[] parts = account.split(":", 2);
        System.out.println("host> Google sign-in sheet: account " + parts[0]);
        GoogleIdTokenCredential google = new GoogleIdTokenCredential(parts[0], "google-id-token-" + parts[0],
                parts.length > 1 ? parts[1] : parts[0], null, null, null, null);
        executor.execute(() -> callback.onResult(new GetCredentialResponse(new Credential(google.getType(), google.getData()))));
    }

    @Implementation
    protected void clearCredentialState(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                        Executor executor, OutcomeReceiver<Void, ClearCredentialStateException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
