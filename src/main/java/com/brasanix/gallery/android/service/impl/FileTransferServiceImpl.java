/*
 * Forwards downloads and byte fetches to HttpClientUtil, supplying the Context given at
 * construction.
 */
package com.brasanix.gallery.android.service.impl;

import android.content.Context;

import com.brasanix.gallery.android.api.util.HttpClientUtil;
import com.brasanix.gallery.android.service.FileTransferService;

import java.io.File;

public class FileTransferServiceImpl implements FileTransferService {

    private Context context;

    public FileTransferServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void downloadFile(String url, File file) {
        HttpClientUtil.downloadFile(url, file, context);
    }

    @Override
    public byte[] getImageStream(String imgUrl) {

        // The parameter is named imgUrl here but is the interface's url; the bytes come back
        // exactly as HttpClientUtil returns them.
        return HttpClientUtil.getFileInByte(imgUrl, context);
    }

}
