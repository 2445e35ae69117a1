// Stand-in for the old Google Drive Android API (com.google.android.gms.drive, not served on Maven Central; a sign-in/cloud service):
// the type of a field FrmComm declares and never uses.
package com.google.android.gms.drive;

public class DriveClient {
}
