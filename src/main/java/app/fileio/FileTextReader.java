/*
 * Reads a whole file into a String by opening a buffered stream on its path and handing it to
 * IoUtils.readAll. The finally block hands the stream to closeQuietly whether reading returns or
 * throws.
 */
package app.fileio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import util.IoUtils;

class FileTextReader implements TextReader {

    @Override
    public String readText(File file) throws FileNotFoundException {
        return readFile(file.getPath());
    }

    private static String readFile(String path) throws FileNotFoundException {
        BufferedInputStream buf = null;
        try {
            buf = new BufferedInputStream(new FileInputStream(path));
            return IoUtils.readAll(buf);
        } finally {
            IoUtils.closeQuietly(buf);
        }
    }
}
