// Stand-in for the NanoHTTPD copy's temp file (not in the sources): a file the server writes a request body to.
package org.wx.share.nanohttpd.protocols.http.tempfiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A new empty file in the given directory, deleted again by delete.
 */
public class DefaultTempFile implements ITempFile {

    private final File file;
    private final OutputStream stream;

    public DefaultTempFile(File tempdir) throws IOException {
        file = File.createTempFile("NanoHTTPD-", "", tempdir);
        stream = new FileOutputStream(file);
    }

    @Override
    public OutputStream open() {
        return stream;
    }

    @Override
    public void delete() throws IOException {
        stream.close();
        if (!file.delete()) {
            throw new IOException("could not delete temporary file: " + file.getAbsolutePath());
        }
    }

    @Override
    public String getName() {
        return file.getAbsolutePath();
    }
}
