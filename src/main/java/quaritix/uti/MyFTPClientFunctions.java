package quaritix.uti;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Wrapper over a single Apache Commons Net FTPClient. All other methods use mFTPClient, so
 * ftpConnect must run first. Errors are logged and turned into false or null return values.
 */
public class MyFTPClientFunctions {

    private static final String TAG = "MyFTPClientFunctions";

    public FTPClient mFTPClient = null;

    /**
     * Connects and logs in to the FTP server in binary, passive mode.
     *
     * @return the login result, false if the connection failed.
     */
    public boolean ftpConnect(String host, String username, String password, int port) {
        try {
            // Each call replaces the client; a previous connection is not closed here.
            mFTPClient = new FTPClient();
            // connecting to the host
            mFTPClient.connect(host, port);
            // A positive completion is a 2xx reply. Login is attempted only after one.
            if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
                // now check the reply code, if positive mean connection success
                boolean status = mFTPClient.login(username, password);
                // Set even when login fails. Binary type keeps files byte-for-byte, and passive
                // mode makes the client open the data connections.
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                mFTPClient.enterLocalPassiveMode();
                return status;
            }
            disconnectQuietly();
        } catch (Exception e) {
            Log.d(TAG, "Error: could not connect to host " + host);
            disconnectQuietly();
        }
        return false;
    }

    /**
     * Method to disconnect from ftp server.
     *
     * @return if true means disconnected otherwise not.
     */
    public boolean ftpDisconnect() {
        try {
            // If logout throws, the connection is still closed and false is returned.
            mFTPClient.logout();
            mFTPClient.disconnect();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Error occurred while disconnecting from ftp server.");
            disconnectQuietly();
        }
        return false;
    }

    private void disconnectQuietly() {
        try {
            if (mFTPClient != null && mFTPClient.isConnected()) {
                mFTPClient.disconnect();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Get the current working directory
     *
     * @return current working directory
     */
    public String ftpGetCurrentWorkingDirectory() {
        String workingDir = null;
        try {
            workingDir = mFTPClient.printWorkingDirectory();
            return workingDir;
        } catch (Exception e) {
            Log.d(TAG, "Error: could not get current working directory.");
        }
        return workingDir;
    }

    /**
     * Changes the working directory.
     *
     * @return if true means changed directory otherwise not.
     */
    public boolean ftpChangeDirectory(String newDir) {
        try {
            return this.mFTPClient.changeWorkingDirectory(newDir);
        } catch (Exception e) {
            Log.d(TAG, "Error: could not change directory to " + newDir);
        }
        return false;
    }

    /**
     * Method to list all the files in ftp server.
     *
     * @return string array of file names
     */
    public String[] ftpPrintFilesList(String dir_path) {

        String[] fileList = null;
        try {
            // The result has one slot per entry in listing order. Directories are prefixed, e.g.
            // {"a.txt", "Directory :: img"}. Returns null on error.
            FTPFile[] ftpFiles = mFTPClient.listFiles(dir_path);
            int length = ftpFiles.length;
            fileList = new String[length];
            for (int i = 0; i < length; i++) {

                String fileName = ftpFiles[i].getName();
                boolean isFile = ftpFiles[i].isFile();

                if (isFile) {
                    fileList[i] = fileName;
                    Log.i(TAG, "File : " + fileName);
                } else {
                    fileList[i] = "Directory :: " + fileName;
                    Log.i(TAG, "Directory : " + fileName);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * Method to create a new directory at FTP server.
     *
     * @return if true means created new directory otherwise not.
     */
    public boolean ftpMakeDirectory(String new_dir_path) {
        try {
            return mFTPClient.makeDirectory(new_dir_path);
        } catch (Exception e) {
            Log.d(TAG, "Error: could not create new directory named "
                    + new_dir_path);
        }
        return false;
    }

    /**
     * Method to remove directory at FTP server.
     *
     * @return if true means removed directory otherwise not.
     */
    public boolean ftpRemoveDirectory(String dir_path) {
        try {
            return mFTPClient.removeDirectory(dir_path);
        } catch (Exception e) {
            Log.d(TAG, "Error: could not remove directory named " + dir_path);
        }
        return false;
    }

    /**
     * Method to remove file at FTP server.
     *
     * @return if true means removed file otherwise not.
     */
    public boolean ftpRemoveFile(String filePath) {
        try {
            return mFTPClient.deleteFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Method to rename file and/or directory at FTP server.
     *
     * @return if true means renamed file and/or directory otherwise not.
     */
    public boolean ftpRenameFile(String from, String to) {
        try {
            return mFTPClient.rename(from, to);
        } catch (Exception e) {
            Log.d(TAG, "Could not rename file: " + from + " to: " + to);
        }
        return false;
    }

    /**
     * Method to download a file from FTP server.
     *
     * @param srFilePath path of file at FTP server.
     * @param desFilePath local path where the file will be stored.
     * @return true if file has downloaded successfully, false otherwise.
     */
    public boolean ftpDownload(String srFilePath, String desFilePath) {
        boolean status = false;

        try {
            // The local file is created or truncated before the transfer starts, so a failed
            // download can leave an empty or partial file.
            FileOutputStream desFileStream = new FileOutputStream(desFilePath);
            // A negative server reply returns false without throwing.
            try {
                status = mFTPClient.retrieveFile(srFilePath, desFileStream);
            } finally {
                desFileStream.close();
            }

            return status;
        } catch (Exception e) {
            Log.d(TAG, "download failed");
        }

        return status;
    }

    /**
     * Method to upload the file to FTP server.
     *
     * @param sourceFileUri source path of file which to be uploaded.
     * @param ftpFileName   you can give any name to uploading file to store at FTP server
     * @param fileDirectory not used.
     */
    public boolean ftpUpload(String sourceFileUri,
                          String ftpFileName, String fileDirectory, Context context) {
        boolean status = false;
        try {
            FileInputStream srcFileStream = new FileInputStream(
                    sourceFileUri);
            // ftpFileName is resolved against the server's current working directory, e.g. the one
            // set by ftpChangeDirectory.
            try {
                status = mFTPClient.storeFile(ftpFileName, srcFileStream);
            } finally {
                srcFileStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "upload failed: " + e);
        }
        return status;
    }
}
