/*
 * Immutable record of a file's creation time, size, name and path, each set once by the
 * constructor.
 */
package app.fileio;

class FileInfo {
    public final long createdAt;
    public final long size;
    public final String name;
    public final String path;

    public FileInfo(long createdAt, long size, String name, String path) {
        this.createdAt = createdAt;
        this.size = size;
        this.name = name;
        this.path = path;
    }

}
