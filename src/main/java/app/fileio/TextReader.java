package app.fileio;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Reads the whole content of a file as text.
 */
interface TextReader {
    String readText(File file) throws FileNotFoundException;
}
