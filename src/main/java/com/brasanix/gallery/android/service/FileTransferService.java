/*
 * Declares downloading a URL into a file and fetching a URL's content as bytes.
 */
package com.brasanix.gallery.android.service;

import java.io.File;

public interface FileTransferService {

    public void downloadFile(String url, File file);

    public byte[] getImageStream(String url);
}
