/*
 * Creates temp files in the JVM's default temporary directory and remembers each one, so that
 * clear() can delete them all at once. The directory is resolved once in the constructor and
 * created if it is absent.
 */
package org.wx.share.nanohttpd.protocols.http.tempfiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.wx.share.nanohttpd.protocols.http.NanoHTTPD;

/**
 * 默认临时文件管理器
 */
public class DefaultTempFileManager implements ITempFileManager {
    private final File tmpdir;
    private final List<ITempFile> tempFiles;

    public DefaultTempFileManager() {
        this.tmpdir = new File(System.getProperty("java.io.tmpdir"));
        if (!tmpdir.exists()) {
            tmpdir.mkdirs();
        }
        tempFiles = new ArrayList<ITempFile>();
    }

    @Override
    public void clear() {
        for (ITempFile file : tempFiles) {
            try {
                // A failed delete is only logged and the loop goes on. The list is emptied
                // afterwards in every case, so a file that could not be deleted is no longer
                // tracked.
                file.delete();
            } catch (Exception ignored) {
                NanoHTTPD.LOG.log(Level.WARNING, "could not delete file ", ignored);
            }
        }
        tempFiles.clear();
    }

    @Override
    public ITempFile createTempFile(String hint) throws Exception {
        DefaultTempFile tempFile = new DefaultTempFile(this.tmpdir);
        // Every file handed out is recorded here; clear() is the only place that removes entries.
        tempFiles.add(tempFile);
        return tempFile;
    }
}
