// Stand-in for the old Google Drive Android API (com.google.android.gms.drive, not served on Maven Central; a sign-in/cloud service):
// the Drive file scope the sign-in options ask for, built from the served scope string.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.DriveScopes;

public final class Drive {
    public static final Scope SCOPE_FILE = new Scope(DriveScopes.DRIVE_FILE);

    private Drive() {
    }
}
