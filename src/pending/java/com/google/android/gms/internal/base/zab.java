/*
 * Acts as a Binder stub whose single onTransact entry point sends each call down a path chosen by
 * the class id fixed at construction. Codes up to 0xFFFFFF first have their interface token
 * checked, while higher codes are offered to Binder first. Ids 0, 1 and 2 hand the raw parcels to
 * zaa, zba and zza, and any other id uses a built-in table. That table reads a Status and one
 * typed result for codes 1 to 15, and enforceNoDataAvail rejects leftover bytes before the result
 * is acted on.
 */
package com.google.android.gms.internal.base;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.identitycredentials.ClearCreationOptionsResponse;
import com.google.android.gms.identitycredentials.ClearCredentialStateResponse;
import com.google.android.gms.identitycredentials.ClearExportResponse;
import com.google.android.gms.identitycredentials.ClearRegistryResponse;
import com.google.android.gms.identitycredentials.CreateCredentialHandle;
import com.google.android.gms.identitycredentials.CreateCredentialResponse;
import com.google.android.gms.identitycredentials.CredentialTransferCapabilities;
import com.google.android.gms.identitycredentials.ExportCredentialsToDeviceSetupResponse;
import com.google.android.gms.identitycredentials.ImportCredentialsForDeviceSetupResponse;
import com.google.android.gms.identitycredentials.PendingGetCredentialHandle;
import com.google.android.gms.identitycredentials.PendingImportCredentialsHandle;
import com.google.android.gms.identitycredentials.RegisterCreationOptionsResponse;
import com.google.android.gms.identitycredentials.RegisterExportResponse;
import com.google.android.gms.identitycredentials.RegistrationResponse;
import com.google.android.gms.identitycredentials.SignalCredentialStateResponse;
import com.google.android.gms.identitycredentials.internal.InternalIdentityCredentialClient$getCredential$1$callback$1;
import com.google.android.gms.internal.identity_credentials.zzc;

import io.sentry.android.core.ActivityLifecycleIntegration$$ExternalSyntheticLambda2;

import kotlin.math.MathKt;

/**
 * Subclasses must implement both zaa and zba even when their id routes elsewhere, since both are
 * abstract; zza is optional and by default declines every code.
 */
public abstract class zab extends Binder implements IInterface {
    // Selects which of the merged stub implementations handles transactions.
    public final int $r8$classId;

    /**
     * Every id, including ids other than 1 and 2, registers this object under the given descriptor
     * with attachInterface. queryLocalInterface on that descriptor then returns this instance, and
     * the descriptor is what onTransact checks incoming tokens against.
     */
    public zab(String interfaceDescriptor, int classId) {
        this.$r8$classId = classId;
        switch (classId) {
            case 1:
                attachInterface(this, interfaceDescriptor);
                return;
            case 2:
                attachInterface(this, interfaceDescriptor);
                return;
            default:
                attachInterface(this, interfaceDescriptor);
                return;
        }
    }

    /**
     * Fixes the id at 3, which selects the built-in status-and-result table in onTransact; unlike
     * the other constructor, this one attaches no descriptor.
     */
    public zab() {
        super();
        this.$r8$classId = 3;
    }

    /**
     * Returns this object for every id, since the stub is itself the Binder handed to other
     * processes.
     */
    @Override
    public final IBinder asBinder() {
        int i = this.$r8$classId;
        return this;
    }

    /**
     * Returns true when a code is consumed and false to tell Binder the code is unknown. The
     * built-in table path never writes to reply, so its callers receive an empty reply.
     */
    @Override
    public final boolean onTransact(int transactionId, Parcel request, Parcel reply, int flags) throws RemoteException {
        int i = this.$r8$classId;
        // Codes above 0xFFFFFF are system transactions handled by Binder itself.
        if (transactionId <= 16777215) {
            // Reads the caller's interface token and throws SecurityException if it differs from
            // the attached descriptor, so a parcel built for another interface is rejected before
            // any field is read. Example: code 3 is at most 16777215, so it is checked here and
            // then routed by id.
            request.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(transactionId, request, reply, flags)) {
            return true;
        }
        // The id is final, so the path chosen at construction holds for the object's whole life.
        switch (i) {
            // Ids 0, 1 and 2 pass on the request as it stands, just past the token when one was
            // checked. The subclass handler then owns all further reading and any reply writing.
            case 0:
                return zaa(transactionId, request, reply);
            case 1:
                return zba(transactionId, request, reply);
            case 2:
                return zza(transactionId, request, reply);
            default:
                // Each handled code reads exactly two values in a fixed order, a Status and then
                // one code-specific object, both through zzc.zza with the matching CREATOR;
                // swapping the reads would misread the bytes.
                switch (transactionId) {
                    case 1:
                        Status status = (Status) zzc.zza(request, Status.CREATOR);
                        PendingGetCredentialHandle handle = (PendingGetCredentialHandle) zzc.zza(request, PendingGetCredentialHandle.CREATOR);
                        // Runs after both reads and before the result is used, so a parcel with
                        // trailing bytes fails here and nothing is delivered.
                        enforceNoDataAvail(request);
                        // getClass serves as a null check: a null Status throws
                        // NullPointerException before anything is delivered. The second value is
                        // not checked here.
                        status.getClass();
                        // The cast requires that any instance receiving code 1 on this path is an
                        // InternalIdentityCredentialClient$getCredential$1$callback$1; otherwise
                        // ClassCastException is thrown. Its completion source is passed to
                        // MathKt.setResultOrApiException along with the status and handle.
                        MathKt.setResultOrApiException(status, handle, ((InternalIdentityCredentialClient$getCredential$1$callback$1) this).$completionSource);
                        return true;
                    case 2:
                        Status status2 = (Status) zzc.zza(request, Status.CREATOR);
                        RegistrationResponse response2 = (RegistrationResponse) zzc.zza(request, RegistrationResponse.CREATOR);
                        enforceNoDataAvail(request);
                        status2.getClass();
                        // Codes 2 to 6, 8 and 11 to 15 each end with this same call, then break to
                        // the shared return of true.
                        ActivityLifecycleIntegration$$ExternalSyntheticLambda2.m$1();
                        break;
                    case 3:
                        Status status3 = (Status) zzc.zza(request, Status.CREATOR);
                        ClearRegistryResponse response3 = (ClearRegistryResponse) zzc.zza(request, ClearRegistryResponse.CREATOR);
                        enforceNoDataAvail(request);
                        status3.getClass();
                        ActivityLifecycleIntegration$$ExternalSyntheticLambda2.m$1();
                        break;
                    case 4:
                        Status status4 = (Status) zzc.zza(request, Status.CREATOR);
                        PendingImportCredentialsHandle response4 = (PendingImportCredentialsHandle) zzc.zza(request, PendingImportCredentialsHandle.CREATOR);
                        enforceNoDataAvail(request);
                        status4.getClass();
                        ActivityLifecycleIntegration$$ExternalSyntheticLambda2.m$1();
                        break;
                    case 5:
                        Status status5 = (Status) zzc.zza(request, Status.CREATOR);
                        RegisterExportResponse response5 = (RegisterExportResponse) zzc.zza(request, RegisterExportResponse.CREATOR);
                        enforceNoDataAvail(request);
                        status5.getClass();
                        ActivityLifecycleIntegration$$ExternalSyntheticLambda2.m$1();
                        break;
                    case 6:
                        Status status6 = (Status) zzc.zza(request, Status.CREATOR);
                        CreateCredentialResponse response6 = (CreateCredentialResponse) zzc.zza(request, CreateCredentialResponse.CREATOR);
                        enforceNoDataAvail(request);
                        status6.getClass();
                        ActivityLifecycleIntegration$$ExternalSyntheticLambda2.m$1();
                        break;
                    case 7:
                        Status status7 = (Status) zzc.zza(request, Status.CREATOR);
                        CreateCredentialHandle response7 = (CreateCredentialHandle) zzc.zza(request, CreateCredentialHandle.CREATOR);
                        enforceNoDataAvail(request);
                        status7.getClass();
                        // Codes 7, 9 and 10 still read and check the whole parcel first. A
                        // malformed one therefore fails with the parcel or null error, and only a
                        // well-formed one reaches this UnsupportedOperationException.
                        throw new UnsupportedOperationException();
                    case 8:
                        Status status8 = (Status) zzc.zza(request, Status.CREATOR);
                        RegisterCreationOptionsResponse response8 = (RegisterCreationOptionsResponse) zzc.zza(request, RegisterCreationOptionsResponse.CREATOR);
                        enforceNoDataAvail(request);
                        status8.getClass();
                        ActivityLifecycleIntegration$$ExternalSyntheticLambda2.m$1();
                        break;
                    case 9:
                        Status status9 = (Status) zzc.zza(request, Status.CREATOR);
                        ClearCredentialStateResponse response9 = (ClearCredentialStateResponse) zzc.zza(request, ClearCredentialStateResponse.CREATOR);
                        enforceNoDataAvail(request);
                        status9.getClass();
                        throw new UnsupportedOperationException();
                    case 10:
                        Status status10 = (Status) zzc.zza(request, Status.CREATOR);
                        SignalCredentialStateResponse response10 = (SignalCredentialStateResponse) zzc.zza(request, SignalCredentialStateResponse.CREATOR);
                        enforceNoDataAvail(request);
                        status10.getClass();
                        throw new UnsupportedOperationException();
                    case 11:
                        Status status11 = (Status) zzc.zza(request, Status.CREATOR);
                        ClearExportResponse response11 = (ClearExportResponse) zzc.zza(request, ClearExportResponse.CREATOR);
                        enforceNoDataAvail(request);
                        status11.getClass();
                        ActivityLifecycleIntegration$$ExternalSyntheticLambda2.m$1();
                        break;
                    case 12:
                        Status status12 = (Status) zzc.zza(request, Status.CREATOR);
                        ImportCredentialsForDeviceSetupResponse response12 = (ImportCredentialsForDeviceSetupResponse) zzc.zza(request, ImportCredentialsForDeviceSetupResponse.CREATOR);
                        enforceNoDataAvail(request);
                        status12.getClass();
                        ActivityLifecycleIntegration$$ExternalSyntheticLambda2.m$1();
                        break;
                    case 13:
                        Status status13 = (Status) zzc.zza(request, Status.CREATOR);
                        ExportCredentialsToDeviceSetupResponse response13 = (ExportCredentialsToDeviceSetupResponse) zzc.zza(request, ExportCredentialsToDeviceSetupResponse.CREATOR);
                        enforceNoDataAvail(request);
                        status13.getClass();
                        ActivityLifecycleIntegration$$ExternalSyntheticLambda2.m$1();
                        break;
                    case 14:
                        Status status14 = (Status) zzc.zza(request, Status.CREATOR);
                        CredentialTransferCapabilities response14 = (CredentialTransferCapabilities) zzc.zza(request, CredentialTransferCapabilities.CREATOR);
                        enforceNoDataAvail(request);
                        status14.getClass();
                        ActivityLifecycleIntegration$$ExternalSyntheticLambda2.m$1();
                        break;
                    case 15:
                        Status status15 = (Status) zzc.zza(request, Status.CREATOR);
                        ClearCreationOptionsResponse response15 = (ClearCreationOptionsResponse) zzc.zza(request, ClearCreationOptionsResponse.CREATOR);
                        enforceNoDataAvail(request);
                        status15.getClass();
                        ActivityLifecycleIntegration$$ExternalSyntheticLambda2.m$1();
                        break;
                    default:
                        // Any code outside 1 to 15, including 0 and negative values, is declined
                        // here with false and no field is read.
                        return false;
                }
                // Reached only through a break, after the Status has passed its null check and the
                // parcel was fully consumed.
                return true;
        }
    }

    /**
     * dataAvail counts the bytes between the read position and the end of the data, so it is 0
     * when the reads matched the parcel exactly. Example: if a caller appends one extra int, 4
     * bytes remain and this throws BadParcelableException whose message ends with unread size: 4.
     */
    public static void enforceNoDataAvail(Parcel parcel) {
        int i = zzc.$r8$clinit;
        int dataAvail = parcel.dataAvail();
        if (dataAvail <= 0) {
            return;
        }
        // The count is placed in the message so a failure shows how many bytes were left over.
        String valueOf = String.valueOf(dataAvail);
        throw new BadParcelableException("Parcel data not fully consumed, unread size: "
                .concat(String.valueOf(valueOf)));
    }

    /**
     * Handler for id 2; unless a subclass overrides it, every code sent to that id is reported as
     * unhandled.
     */
    public boolean zza(int transactionId, Parcel parcel, Parcel reply) {
        return false;
    }

    /**
     * Handler for id 0; it receives the request after any token check and should return true only
     * for codes it consumes.
     */
    public abstract boolean zaa(int transactionId, Parcel request, Parcel reply);

    /**
     * Handler for id 1, with the same contract as zaa.
     */
    public abstract boolean zba(int transactionId, Parcel request, Parcel reply);
}
